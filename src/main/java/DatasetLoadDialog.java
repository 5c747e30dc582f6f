import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * <P>A dialog window which asks the server to load a new dataset
 * from the given data URLs.</P>
 */
public class DatasetLoadDialog extends Dialog implements
ActionListener {
    
    /**
     * Cleared when OK starts a load and set again by FetchThread when it ends, so that OK
     * and Cancel presses are ignored during a load.
     */
    private volatile boolean active;
    
    /**
     * Only FetchThread sets this, and only from the server's status reply. Cancel leaves it false.
     */
    private boolean success;
    
    private String datasetName;
    
    private Frame parent;
    
    private boolean needTinFile;
    
    private Choice dataFormat;
    
    /**
     *  <P>Parameters for the dataset</P>
     */
    private TextField nameField,
                      dataField,
                      tinField,
                      chpField;
    
    private Button okButton;
    
    private Button cancelButton;
    
    private Authoriser auth;
    
    /**
     *  <P>Parent object ID for the dataset</P>
     */
    private ObjectID project;
    
    /**
     * <P>Create the dataset load dialog. Must have a project.</P>
     *
     * @param parent The parent frame
     * @param auth The authorisation
     * @param project The object ID for the parent project
     */
    public DatasetLoadDialog(  Frame parent, Authoriser auth, ObjectID project)  {
        
        // The dialog is modal, so show() blocks the caller until dispose(). DatasetsList.load
        // relies on this and reads succeeded() only after show() returns.
        super(parent, true);
        this.parent = parent;
        this.auth = auth;
        this.project = project;
        success = false;
        setResizable(true);
        makeGUI();
    }
    
    /**
     *  <P>Set up the load dialog window</P>
     */
    private void makeGUI() {
        
        // Window setup
        
        setTitle("Load Dataset");
        setLayout(new BorderLayout());
        
        // Fill the data format selection list
        
        Panel formatPanel = new Panel();
        formatPanel.add(new Label("Data type : "));
        dataFormat = new Choice();
        dataFormat.add("Simple");
        dataFormat.add("ASCII");
        dataFormat.add("Binary");
        dataFormat.add("CDF");
        formatPanel.add(dataFormat);
        // A programmatic select does not fire an ItemEvent. The TIN/BIN and CHP fields are
        // therefore disabled by hand below to match "Simple".
        dataFormat.select(0);
        add(formatPanel, "North");
        
        // Listen to the data format selection list
        // and handle enabling/disabling the tin/bin field
        
        dataFormat.addItemListener(new ItemListener() {
            
            public void itemStateChanged(ItemEvent event) {
                
                // tinField and chpField are only created further down in makeGUI. This listener
                // runs on user selection, after they exist. Only ASCII and Binary need a TIN/BIN
                // URL.
                needTinFile = dataFormat.getSelectedItem().
                equals("ASCII") || dataFormat.
                getSelectedItem().
                equals("Binary");
                tinField.setEnabled(needTinFile);
                
                // Every format except Simple can take a .chp file
                
                boolean needChpFile = !(dataFormat.
                getSelectedItem().
                equals("Simple"));
                chpField.setEnabled(needChpFile);
            }
        });
        
        // Get the name for this dataset
        // and a url from which to get the data etc.
        
        Panel urlPanel = new Panel();
        
        // Grid for this area
        
        GridBagLayout layout = new GridBagLayout();
        urlPanel.setLayout(layout);
        
        // Dataset name
        
        Label nameLabel = new Label("Dataset name :",
        Label.LEFT);
        // The first two arguments give column and row. Labels go in column 0 and fields in column
        // 1, one row each for name, data, TIN/BIN and CHP.
        layout.setConstraints(nameLabel, Sedat.makeGridCons(0,
        0,
        1,
        1,
        0,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(nameLabel);
        
        nameField = new TextField(40);
        layout.setConstraints(nameField, Sedat.makeGridCons(1,
        0,
        1,
        1,
        100,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(nameField);
        
        // URL from which to fetch the data files
        
        Label dataLabel = new Label("Data URL :",
        Label.LEFT);
        layout.setConstraints(dataLabel, Sedat.makeGridCons(0,
        1,
        1,
        1,
        0,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(dataLabel);
        
        dataField = new TextField(40);
        layout.setConstraints(dataField, Sedat.makeGridCons(1,
        1,
        1,
        1,
        100,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(dataField);
        
        // Field for the .tin/.bin file
        
        Label tinLabel = new Label("TIN/BIN URL :",
        Label.LEFT);
        layout.setConstraints(tinLabel, Sedat.makeGridCons(0,
        2,
        1,
        1,
        0,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(tinLabel);
        
        tinField = new TextField(40);
        tinField.setEnabled(false);
        layout.setConstraints(tinField, Sedat.makeGridCons(1,
        2,
        1,
        1,
        100,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(tinField);
        
        // Field for the .chp file
        
        Label chpLabel = new Label("CHP URL :",
        Label.LEFT);
        layout.setConstraints(chpLabel, Sedat.makeGridCons(0,
        3,
        1,
        1,
        0,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(chpLabel);
        
        chpField = new TextField(40);
        chpField.setEnabled(false);
        layout.setConstraints(chpField, Sedat.makeGridCons(1,
        3,
        1,
        1,
        100,
        100,
        GridBagConstraints.NONE,
        GridBagConstraints.WEST,
        0,
        0,
        0,
        0,
        0,
        0));
        urlPanel.add(chpField);
        
        // Add data info area to panel
        
        add(urlPanel, "Center");
        
        // OK or Cancel
        
        Panel buttonPanel = new Panel();
        okButton = new Button("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        
        add(buttonPanel, "South");
        
        // Buttons are only honoured once the whole window has been built.
        active = true;
        
        // Set the colours of everything
        
        Sedat.setColors(this);
        
        // Size to fit etc.
        
        pack();
    }
    
    /**
     *  <P>Handle OK and Cancel buttons</P>
     */
    public void actionPerformed(ActionEvent e) {
        
        // Only Cancel sets this. After OK the dialog stays open, and FetchThread disposes it only
        // when the server reports success, so a failed load can be corrected and retried.
        boolean finished = false;
        
        // Ignore actions while the processing is
        // taking place.
        
        if(!active) {
            // Reached while a FetchThread is still running.
            return;
        }
        
        // Check what the buttons did
        
        Object source = e.getSource();
        
        if(source == okButton) {
            
            // Read and check the fields
            
            format = dataFormat.getSelectedItem();
            
            // Trimmed, so a name or URL of only spaces counts as empty.
            datasetName = nameField.getText().trim();
            
            dataurl = dataField.getText().trim();
            
            // Both fields are read and sent even when disabled, whatever text they hold.
            tinurl = tinField.getText().trim();
            chpurl = chpField.getText().trim();
            
            // Handle error messages
            
            if(datasetName.equals("")) {
                new Alert(this, "The dataset name must be given.");
                return;
            }
            
            if(dataurl.equals("")) {
                new Alert(this, "An URL from which to fetch the data " +
                "must be given.");
                
                return;
            }
            
            // Check tin/bin
            
            if(format.equals("ASCII") && tinurl.equals("")) {
                new Alert(this, "An URL from which to fetch the TIN " +
                "file must be given.");
                
                return;
            }
            
            if(format.equals("Binary") && tinurl.equals("")) {
                new Alert(this, "An URL from which to fetch the BIN " +
                "file must be given.");
                
                return;
            }
            
            // Ignore further button presses while loading. Cleared here, before the thread
            // starts, so a second quick OK cannot start another load.
            
            active = false;
            
            // Tell the server to load the dataset
            
            FetchThread fetchThread = new FetchThread(this);
            // The request runs off the event thread, so this handler returns at once and the
            // window keeps repainting.
            fetchThread.start();
        } else {
            finished = true;
        }
        
        // Get rid of "me"
        
        if(finished) {
            dispose();
        }
    }
    
    /**
     * Set in actionPerformed before FetchThread starts, which then reads them.
     */
    private String format;
    
    private String dataurl;
    
    private String tinurl;
    
    private String chpurl;
    
    /**
     * Static nested class, so it reaches the dialog's private fields only through the reference it
     * is given.
     */
    static class FetchThread extends Thread  {
        
        private final DatasetLoadDialog dialog;
        
        FetchThread(DatasetLoadDialog dialog)  {
            
            this.dialog = dialog;
        }
        
        public void run()  {
            
            // Set up a "pending" window
            
            Pending pending = new Pending(dialog.parent,
            "loading new dataset ...");
            
            // Send the new dataset description and let the
            // server do the work
            
            Hashtable data = new Hashtable(8);
            // The parent project is identified by type, name and owner. DatasetsList.deleteItem
            // sends a dataset and its parent the same way.
            data.put("project.type", dialog.project.getTypeString());
            data.put("project.name", dialog.project.getName());
            data.put("project.owner", dialog.project.getOwner());
            
            data.put("name", dialog.datasetName);
            data.put("format", dialog.format);
            data.put("dataurl", dialog.dataurl);
            data.put("tinurl", dialog.tinurl);
            data.put("chpurl", dialog.chpurl);
            
            // Send it off
            
            try  {
                
                CGIDataHandler handler =
                new CGIDataHandler(new URL(SedatProperties.get("02-D-LD")
                ),
                "datasetLoad",
                dialog.auth);
                
                // Send the data and read the CGI result
                
                handler.sendData(data);
                // The server reply replaces the request table.
                data = handler.readData();
                // The pending window is disposed on both the reply path and the IOException path.
                pending.dispose();
                
                // Handle the status return
                
                dialog.success =
                CGIDataHandler.statusOK(dialog.parent, data);
                // On a failed status the dialog stays open for another attempt.
                if(dialog.success) {
                    dialog.dispose();
                }
            } catch(IOException ex) {
                
                pending.dispose();
                new Alert(dialog.parent, "Connection to server failed.\n"+ex);
            }
            
            // Reset the "active" flag now the processing
            // has finished
            
            dialog.active = true;
        }
    }
    
    /**
     * <P>See whether loading was OK.</P>
     *
     * @return Load success flag
     */
    public boolean succeeded() {
        // Stays false until the server confirms a load, and after Cancel.
        return success;
    }
    
} /* class DatasetLoadDialog */
