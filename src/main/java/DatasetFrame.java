import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A <code>Frame</code> displays details of the specified <code>Dataset</code>.
 * The details include a description of the contents of the dataset,
 * the number of records in the dataset, the variables in the dataset
 * and the users registered with the dataset.
 */

public class DatasetFrame extends Frame implements WindowListener, ListListener {
    /**
     * Contains details required to reauthorise the requesting user.
     */
    private Authoriser auth;
    /**
     * Contains fully specified name (type, name, owner) of dataset.
     */
    private ObjectID theDataset;
    /**
     * Contains fully specified name (type, name, owner) of project dataset belongs to.
     */
    private ObjectID theProject;
    /**
     * Contains a description of the dataset.  The description is editable
     * by its owner.
     */
    private TextArea descriptionArea = null;
    /**
     * Number of records in the dataset.
     */
    private TextField numField = null;
    /**
     * The set of variables contained in the dataset.
     */
    private List variablesList = null;
    /**
     * The names of the users who are registered with the dataset.
     */
    private UsersList usersList = null;
    /**
     * The DatasetFrame's MenuBar.
     */
    private MenuBar menuBar = null;
    /**
     * The user menu.
     */
    private Menu usersMenu = null;
    /**
     * The frame for listing the dataset's data.
     */
    private DatasetListFrame dlf = null;
    /**
     * True when any changes have been made to the frame's contents.
     */
    private boolean modified = false;
    /**
     * The number of records in the dataset.
     */
    private int numents = -1;
    /**
     * The originally loaded description of the dataset.
     */
    private String originalDescription = "";

    /**
     * Constructor that makes a <code>DatasetFrame</code> for the dataset
     * identified by <i>theDataset</i> that belongs to the project identified by
     * <i>theProject</i>.
     */
    public DatasetFrame(ObjectID theDataset, ObjectID theProject, Authoriser auth) {
        // Fields are set before makeGUI because it reads theDataset and auth for the title, the
        // UsersList and the help menu.
        this.theDataset = theDataset;
        this.theProject = theProject;
        this.auth = auth;

        setResizable(true);
        setSize(new Dimension(300, 250));
        setResizable(true);
        addWindowListener(this);
        // makeGUI must run before fetchData, because fetchData calls usersList.refresh() and
        // OpenThread writes into descriptionArea, numField and variablesList, which are null until
        // makeGUI creates them.
        makeGUI();
        fetchData(auth);
    }

    /**
     * Initialises the GUI for the <code>DatasetFrame</code>.
     */
    private void makeGUI() {
        setTitle("DATASET : " + theDataset.getOwnerAndName()
                 + " | " + auth.getConnection());

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);

        Label label = new Label("Dataset Description");
        layout.setConstraints(label, Sedat.makeGridCons(0, 0, 1, 1, 100, 0,
                                  GridBagConstraints.BOTH, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        add(label);

        // Starts read-only with the empty originalDescription; OpenThread turns editing on only
        // for the dataset's owner once the fetch succeeds.
        descriptionArea = new TextArea(originalDescription, 4, 80);
        descriptionArea.setEditable(false);
        // Spans three columns so it sits above the information, variables and users columns (gridx
        // 0 to 2) of row 3.
        layout.setConstraints(descriptionArea, Sedat.makeGridCons(0, 1, 3, 1,
                                  100, 100, GridBagConstraints.BOTH,
                                  GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0));
        add(descriptionArea);

        label = new Label("Information");
        layout.setConstraints(label, Sedat.makeGridCons(0, 2, 1, 1, 100, 0,
                                  GridBagConstraints.BOTH, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        add(label);

        GridBagLayout infoLayout = new GridBagLayout();
        Panel infoPanel = new Panel(infoLayout);
        Label infoLabel = new Label("Records:");
        infoLayout.setConstraints(infoLabel, Sedat.makeGridCons(0, 0, 1, 1, 100, 0,
                                  GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        infoPanel.add(infoLabel);
        numField = new TextField(6);
        numField.setEditable(false);
        infoLayout.setConstraints(numField, Sedat.makeGridCons(1, 0, 1, 1, 100, 0,
                                  GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST,
                                  0, 0, 0, 0, 0, 0));
        infoPanel.add(numField);
        // weighty 100 with HORIZONTAL fill and NORTH anchor lets the row take extra height while
        // the panel itself stays at the top.
        layout.setConstraints(infoPanel, Sedat.makeGridCons(0, 3, 1, 1, 100, 100,
                                  GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
                                  0, 0, 0, 0, 0, 0));
        add(infoPanel);

        label = new Label("Variables");
        layout.setConstraints(label, Sedat.makeGridCons(1, 2, 1, 1, 100, 0,
                                  GridBagConstraints.BOTH, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        add(label);
        variablesList = new List(5, false);
        layout.setConstraints(variablesList, Sedat.makeGridCons(1, 3, 1, 1, 100, 100,
                                  GridBagConstraints.BOTH, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        add(variablesList);

        label = new Label("Users");
        layout.setConstraints(label, Sedat.makeGridCons(2, 2, 1, 1, 100, 0,
                                  GridBagConstraints.BOTH, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        add(label);
        usersList = new UsersList(5, false, theDataset, theProject, auth);
        layout.setConstraints(usersList, Sedat.makeGridCons(2, 3, 1, 1, 100, 100,
                                  GridBagConstraints.BOTH, GridBagConstraints.WEST,
                                  0, 0, 0, 0, 0, 0));
        add(usersList);
        // Registering here lets every user-list change set modified through listChanged, so
        // closeFrame prompts for it.
        usersList.addListListener(this);

        /*
         * Make the menus.
         */
        usersMenu = usersList.getMenu();

        Menu menu = new Menu("Dataset");
        MenuItem item = new MenuItem("Save");
        item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveDetails(false);
                }
            });
        menu.add(item);

        item = new MenuItem("List");
        item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    /*
                     * Make the list window if it doesn't yet exist.  Otherwise, a pre-existing
                     * window is shown again.
                     */
                    if (dlf == null) {
                        // Built once, from the variable names and numents at the first click, and
                        // reused afterwards. If chosen before the fetch completes, it gets numents
                        // -1 and no variables, and keeps them.
                        dlf = new DatasetListFrame(theDataset, variablesList.getItems(), numents, auth);
                    }
                    dlf.show();
                }
            });
        menu.add(item);
                
        item = new MenuItem("Close");
        item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeFrame();
                }
            });
        menu.add(item);

        menuBar = new MenuBar();
        menuBar.add(menu);
        menuBar.add(usersMenu);
        HelpItem windowHelp = new HelpItem("help.window.dataset", "Dataset Window");
        HelpItem[] helpItems;
        // Only datasets owned by "SYSTEM" get a second, per-dataset help entry; a dataset named
        // "census" gets the key "help.dataset.census".
        if (theDataset.getOwner().equals("SYSTEM")) {
            helpItems = new HelpItem[2];
            helpItems[0] = windowHelp;
            helpItems[1] = new HelpItem("help.dataset." + theDataset.getName(),
                                        theDataset.getName());
        } else {
            helpItems = new HelpItem[1];
            helpItems[0] = windowHelp;
        }
        SedatHelpMenu sedatHelpMenu;
        sedatHelpMenu = new SedatHelpMenu(helpItems, auth);
        menuBar.setHelpMenu(sedatHelpMenu);

        setMenuBar(menuBar);

        Sedat.setColors(this);

        // pack() resizes the frame to its preferred size, replacing the 300 x 250 set in the
        // constructor.
        pack();
    }

    public void windowClosing(WindowEvent e) {
        // An AWT Frame does nothing on its own when its close box is used; routing through
        // closeFrame gives the save prompt and disposes both windows.
        closeFrame();
    }

    public void windowOpened(WindowEvent e) {}
    
    public void windowIconified(WindowEvent e) {}
    
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowActivated(WindowEvent e) {}
    
    public void windowDeactivated(WindowEvent e) {}

    /**
     * Ensure that the dataset list window closes with this window.
     * If the current dataset is modified, ensure that the user is aware
     * of the fact, and given the option to save the dataset.
     */
    public void closeFrame() {
        boolean reallyDispose = true;
        // Unsaved work is either a user-list change flagged by listChanged or description text
        // that differs from the last fetched or saved description.
        modified = modified || !originalDescription.equals(descriptionArea.getText());
        if (modified) {
            String message = "'" + theDataset.getOwnerAndName() + "' has been modified.  Save it?";
            OKCancelDialog dialog = new OKCancelDialog(this, message);
            if (dialog.isAccepted()) {
                // The save runs on its own thread, which closes the window once the server has
                // stored the dataset. A failed save leaves it open with its changes.
                saveDetails(true);
                reallyDispose = false;
            } else {
                // Declining the save asks once more; cancelling this second dialog keeps the
                // window open with its changes.
                dialog = new OKCancelDialog(this, "Close dataset window?");
                if (!dialog.isAccepted()) {
                    reallyDispose = false;
                }
            }
        }

        if (reallyDispose) {
            // The lister window is only hidden when closed, so it is disposed here along with this
            // frame.
            if (dlf != null) {
                dlf.dispose();
            }
            dispose();
        }
    }

    /**
     * Separate thread to concurrently attempt a dataset save.
     */
    static class SaveThread extends Thread {
        private final DatasetFrame frame;
        boolean dispose;

        SaveThread(DatasetFrame frame) {
            this.frame = frame;
            dispose = false;
        }

        public void run() {
            /*
             * Output details.
             */
            Hashtable data = new Hashtable(4);
            data.put("dataset.type", frame.theDataset.getTypeString());
            data.put("dataset.name", frame.theDataset.getName());
            data.put("dataset.owner", frame.theDataset.getOwner());
            String description = frame.descriptionArea.getText();
            data.put("description", description);
            /*
             * Open a data transfer to the server.
             */
            try {
                CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-D-Sa")),
                                                      "datasetSave",
                                                      frame.auth);
                h.sendData(data);
                data = h.readData();
                if (CGIDataHandler.statusOK(frame, data)) {
                    frame.modified = false;        // Must set *after* saving details.
                    // The text sent becomes the baseline closeFrame compares the text against.
                    frame.originalDescription = description;
                    if (dispose) {
                        frame.closeFrame();
                    }
                }
            } catch (IOException e) {
                new Alert(frame, "$Id: DatasetFrame.java,v 1.13 2002/11/19 15:00:51 devuser Exp $ : Connection to server failed." + e);
            }            
        }
    }

    /**
     * Saves changes to the <code>DatasetFrame</code>'s data.
     */
    public void saveDetails(boolean dispose) {
        // User-list changes are sent through usersList before the description save thread starts.
        usersList.updateDatabase();
        SaveThread sThread = new SaveThread(this);
        // Set before start(), because run() reads it only after the save succeeds.
        sThread.dispose = dispose;
        sThread.start();
    }

    /*
     * Called from changes in the user list.
     */
    public void listChanged(ListEvent e) {
        // Any change to the user list marks the frame as modified; only a successful save or a
        // finished fetch clears it.
        modified = true;
    }

    /**
     * Separate thread to concurrently attempt a dataset fetch.
     */
    static class OpenThread extends Thread {

        private final DatasetFrame frame;

        OpenThread(DatasetFrame frame) {
            this.frame = frame;
        }

        public void run() {
            /*
             * Output details.
             */
            Hashtable data = new Hashtable(4);
            data.put("dataset.type", frame.theDataset.getTypeString());
            data.put("dataset.name", frame.theDataset.getName());
            data.put("dataset.owner", frame.theDataset.getOwner());
            /*
             * Open a data transfer from the server.
             */
            Pending pending = new Pending(frame, "Fetching data ...");
            try {
                CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-D-Op")),
                                                      "datasetOpen", frame.auth);
                h.sendData(data);
                data = h.readData();            
                if (CGIDataHandler.statusOK(frame, data)) {
                    Vector vec = (Vector)data.get("description");
                    frame.originalDescription = vec.elementAt(0).toString();
                    frame.descriptionArea.setText(frame.originalDescription);
                    // Editing is allowed only when the logged-in user's name equals the dataset's
                    // owner string.
                    frame.descriptionArea.setEditable(frame.auth.getUser().equals(frame.theDataset.getOwner()));
                    vec = (Vector)data.get("numents");
                    // numents and the Records field change only when the reply holds an Integer;
                    // otherwise numents keeps its previous value (-1 at first) and the field stays
                    // as it was.
                    if (vec.elementAt(0) instanceof Integer) {
                        Integer num = (Integer)vec.elementAt(0);
                        frame.numents = num.intValue();
                        frame.numField.setText("" + num);
                    }
                    vec = (Vector)data.get("variables");
                    // Cleared first so that a second fetch replaces the variable names rather than
                    // appending to them.
                    frame.variablesList.removeAll();
                    Enumeration en = vec.elements();
                    while (en.hasMoreElements()) {
                        frame.variablesList.add(en.nextElement().toString());
                    }
                } else {
                    frame.closeFrame();
                }
            } catch (IOException e) {
                // Closed as when the server refuses, so no save can send the empty description.
                new Alert(frame, "$Id: DatasetFrame.java,v 1.13 2002/11/19 15:00:51 devuser Exp $ : Connection to server failed." + e);
                frame.closeFrame();
            } finally {
                pending.dispose();
            }            
            // Runs after the finally block, so a failed connection also clears the flag.
            frame.modified = false;        // Must set *after* opening details.
        }
    }

    /**
     * Fetch data from the server and display it, including the number of
     * records in the dataset.  The description is editable only by the
     * dataset's owner.
     */
    public void fetchData(Authoriser auth) {
        // Replaces the stored Authoriser, so the open request and later saves use the credentials
        // passed here.
        this.auth = auth;
        // Notify false, as in ProjectFrame: loading does not mark the frame modified.
        usersList.refresh(false);
        OpenThread oThread = new OpenThread(this);
        oThread.start();
    }
        
}
