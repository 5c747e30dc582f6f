/*
 * Lets the user list a dataset's records by choosing variables, a record range, a destination
 * (window, browser or file) and a format, then fetches the listing from the server. The
 * constructor stores the dataset, variable names, record count and authoriser, and makeGUI builds
 * the panels. OK calls doList, which rejects an empty selection and starts a ListThread. The
 * thread reads the widgets, encodes them into the query string of a URL, and either hands that URL
 * to the applet context or opens the connection itself and streams the reply into a file or a
 * Lister window. Closing, cancelling and finishing a listing all hide the frame without disposing
 * it, so DatasetFrame can show the same instance again with its choices kept.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.tools.codec.Base64Encoder;

/**
 * A dataset's records may be listed to a
 * <code>Frame</code> of its own.
 */

public class DatasetListFrame extends Frame {
    /**
     * The dataset whose data is to be listed.
     */
    private ObjectID theDataset;
    /**
     * Contains details required to reauthorise the requesting user.
     */
    private Authoriser auth;
    /**
     * The variables in the dataset.
     */
    private String[] variables;
    /**
     * The number of records in the dataset.
     */
    private int numents;
    /**
     * Contains the Panel with the scrolling variable list.
     * Also contains the methods to select the variables involved in the listing.
     */
    private ListPairMover variablePanel;
    /**
     * The window display checkbox.
     */
    private Checkbox windowBox;
    /**
     * The browser display checkbox.
     */
    private Checkbox browserBox;
    /**
     * The file display checkbox.
     */
    private Checkbox fileBox;
    /**
     * The ASCII format for the list.
     */
    private Checkbox asciiBox;
    /**
     * The CDF format for the list.
     */
    private Checkbox cdfBox;
    /**
     * The first record of the dataset to be listed.
     */
    private TextField recordStart;
    /**
     * The last record of the dataset to be listed.
     */
    private TextField recordEnd;

    /**
     * numents supplies both the header text and the default end record. For example, 250 gives the
     * header "owner/name of 250 records" and an end field of "250". When DatasetFrame never
     * received a count, it passes its initial -1, which appears in both places.
     */
    public DatasetListFrame(ObjectID theDataset, String[] variables, int numents, Authoriser auth) {
        this.theDataset = theDataset;
        this.variables = variables;
        this.numents = numents;
        this.auth = auth;
        setTitle("Dataset Lister : " + theDataset.getOwnerAndName() + " | " + auth.getConnection());
        // Closing only hides the window; disposal is left to DatasetFrame.closeFrame, which
        // disposes this frame along with its own.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    setVisible(false);
                }
            });
        makeGUI();
    }

    /**
     * Initialises the GUI for the <code>DatasetListFrame</code>.
     */
    private void makeGUI() {
        // The top grid has four rows: the header at 0, variable and record selection at 1, output
        // options at 2 and buttons at 3.
        GridBagLayout topLayout = new GridBagLayout();
        setLayout(topLayout);

        Panel headerPanel = new Panel();
        headerPanel.add(new Label("Dataset : "));
        StringBuffer sb = new StringBuffer(theDataset.getOwnerAndName());
        sb.append(" of " + numents + " records");
        headerPanel.add(new Label(sb.toString()));
        topLayout.setConstraints(headerPanel, Sedat.makeGridCons(0, 0, 1, 1, 100, 0,
                                     GridBagConstraints.BOTH, GridBagConstraints.NORTH,
                                     0, 0, 0, 0, 0, 0));
        add(headerPanel);

        GridBagLayout selectLayout = new GridBagLayout();
        Panel selectPanel = new Panel(selectLayout);
        // This constraints object is reused for the records panel below. That works because
        // GridBagLayout.setConstraints stores a copy, so later changes to gridy and fill do not
        // affect the variable panel.
        GridBagConstraints gbc = Sedat.makeGridCons(0, 0, 1, 1, 100, 100,
                                     GridBagConstraints.BOTH, GridBagConstraints.NORTH,
                                     0, 0, 0, 0, 0, 0);
        variablePanel = new ListPairMover(variables);
        selectLayout.setConstraints(variablePanel, gbc);
        selectPanel.add(variablePanel);

        Panel recordsPanel = new Panel(new GridLayout(2, 1));
        Panel startPanel = new Panel(new BorderLayout());
        startPanel.add(new Label("Record start"), BorderLayout.CENTER);
        // Both record fields are free text and are sent as typed. The defaults of 1 and numents
        // select the whole dataset.
        recordStart = new TextField("1", 7);
        startPanel.add(recordStart, BorderLayout.EAST);
        recordsPanel.add(startPanel);
        Panel endPanel = new Panel(new BorderLayout());
        endPanel.add(new Label("Record end"), BorderLayout.CENTER);
        recordEnd = new TextField(Integer.toString(numents), 7);
        endPanel.add(recordEnd, BorderLayout.EAST);
        recordsPanel.add(endPanel);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        selectLayout.setConstraints(recordsPanel, gbc);
        selectPanel.add(recordsPanel);
        // Zero weights keep this row from taking spare space, which goes to the output and button
        // rows instead.
        topLayout.setConstraints(selectPanel, Sedat.makeGridCons(0, 1, 1, 1, 0, 0,
                                     GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                                     0, 0, 0, 0, 0, 0));
        add(selectPanel);

        Panel outputPanel = new Panel(new BorderLayout());
        Panel sendPanel = new Panel();
        sendPanel.add(new Label("Send to:"));
        // Each CheckboxGroup makes its boxes mutually exclusive; Window and ASCII start selected.
        CheckboxGroup cbg = new CheckboxGroup();
        windowBox = new Checkbox("Window", cbg, true);
        browserBox = new Checkbox("Browser", cbg, false);
        fileBox = new Checkbox("File", cbg, false);
        // File output is enabled only when running as an application, and browser output only when
        // not, so Window is the one choice always available.
        fileBox.setEnabled(auth.isApplication());
        browserBox.setEnabled(!auth.isApplication());
        sendPanel.add(windowBox);
        sendPanel.add(browserBox);
        sendPanel.add(fileBox);
        outputPanel.add(sendPanel, BorderLayout.NORTH);
        Panel formatPanel = new Panel();
        formatPanel.add(new Label("Format:"));
        cbg = new CheckboxGroup();
        asciiBox = new Checkbox("ASCII", cbg, true);
        cdfBox = new Checkbox("CDF", cbg, false);
        formatPanel.add(asciiBox);
        formatPanel.add(cdfBox);
        outputPanel.add(formatPanel, BorderLayout.CENTER);
        topLayout.setConstraints(outputPanel, Sedat.makeGridCons(0, 2, 1, 1, 100, 100,
                                     GridBagConstraints.BOTH, GridBagConstraints.NORTH,
                                     0, 0, 0, 0, 0, 0));
        add(outputPanel);

        GridBagLayout buttonLayout = new GridBagLayout();
        Panel buttonPanel = new Panel(buttonLayout);
        // The insets give each button 5 pixels above and below and 10 at each side. Cancel reuses
        // the same constraints, moved one column right.
        gbc = Sedat.makeGridCons(0, 0, 1, 1, 100, 100,
                                 GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                 5, 10, 5, 10, 0, 0);
        Button okButton = new Button("OK");
        buttonLayout.setConstraints(okButton, gbc);
        buttonPanel.add(okButton);

        Button cancelButton = new Button("Cancel");
        gbc.gridx = 1;
        buttonLayout.setConstraints(cancelButton, gbc);
        buttonPanel.add(cancelButton);
        topLayout.setConstraints(buttonPanel, Sedat.makeGridCons(0, 3, 1, 1, 100, 100,
                                     GridBagConstraints.BOTH, GridBagConstraints.NORTH,
                                     0, 0, 0, 0, 0, 0));
        add(buttonPanel);

        // doList does the checking here on the event thread; the server transfer itself runs on a
        // ListThread.
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doList();
                }
            });
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    setVisible(false);
                }
            });
        Sedat.setColors(this);
        pack();
    }

    /**
     * Separate thread to concurrently attempt a list.
     */
    static class ListThread extends Thread {
        private final DatasetListFrame frame;

        ListThread(DatasetListFrame frame) {
            this.frame = frame;
        }

        public void run() {
            /*
             * Output details.
             */
            Hashtable data = new Hashtable(7);
            data.put("dataset.type", frame.theDataset.getTypeString());
            data.put("dataset.name", frame.theDataset.getName());
            data.put("dataset.owner", frame.theDataset.getOwner());
            // Reads whichever variables are in the included list when the thread runs and copies
            // them into a Vector for the request.
            String[] included = frame.variablePanel.getIncluded();
            Vector varVec = new Vector(included.length);
            for (int i = 0; i < included.length; ++i) {
                varVec.addElement(included[i]);
            }
            data.put("variables", varVec);
            data.put("start", frame.recordStart.getText());
            data.put("end", frame.recordEnd.getText());
            // Because the format boxes are grouped, anything other than ASCII means CDF.
            data.put("format", (frame.asciiBox.getState() ? "ASCII" : "CDF"));
            // The browser path sends nothing but this URL, so the session and user travel in the
            // query string rather than in headers.
            data.put("session",frame.auth.getSession());
            data.put("user",frame.auth.getUser());
            data.put("source","DatasetListFrame");
            URL url;
            try {
                // All fields are encoded after the "?" of the configured address. A malformed URL
                // raises an alert and ends the thread with the frame still showing.
                url = new URL(SedatProperties.get("02-D-Li")+"?"+CGIDataHandler.encodeData(data));
            } catch (MalformedURLException me) {
                new Alert(frame,"Bad URL : "+me);
                return;
            }
            // The browser fetches the URL itself, so no Pending dialog is shown and the frame is
            // hidden straight away.
            if (frame.browserBox.getState()) {
                 writeToBrowser(frame.auth,url);
                 frame.setVisible(false);
            } else { // not outputting to browser.
                 /*
                 * Open a data transfer from the server.
                 */
                Pending pending = new Pending(frame, "Fetching data ...");
                try {
                    // Builds an HTTP Basic credential from "user:password" encoded in Base64 for
                    // the Authorization header.
                    Base64Encoder base64Encoder = new Base64Encoder(frame.auth.getUser()+":"+frame.auth.getPassword());
                    URLConnection conn = url.openConnection();
                    conn.setRequestProperty("Authorization","BASIC "+base64Encoder.processString());
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setDoInput(true);
                    // Only one destination box can be checked, so at most one of these branches
                    // runs.
                    if (frame.fileBox.getState()) {
                        writeToFile(conn);
                    } else if (frame.windowBox.getState()) {
                        writeToLister(conn);
                    }
                } catch (IOException e) {
                    new Alert(frame,"Failed connecting to server\n"+e);
                } finally {
                    // Runs whether the transfer succeeded or failed. Both writers return only
                    // after reading finishes or fails, so the frame is hidden after the transfer
                    // completes.
                    pending.dispose();
                    frame.setVisible(false); // hide dataset lister frame
                }
            } 
        }

        /**
         * Copies the reply byte for byte, in chunks of up to 512, so binary CDF output reaches the
         * file unchanged.
         */
        private void writeToFile(URLConnection conn) {
            FileDialog fd = new FileDialog(frame, "Choose Listing File",
                                           FileDialog.SAVE);
            // The dialog is modal, so this thread waits here until the user chooses a file or
            // cancels.
            fd.show();
            // No file chosen: the dialog was cancelled.
            if (fd.getFile() == null) {
                // This return comes before getInputStream, so no request goes to the server when
                // the user cancels.
                return;
            }
            // Combines the chosen directory and file name into one path.
            File file = new File(fd.getDirectory(), fd.getFile());
            try {
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buf = new byte[512];
                int num = bis.read(buf, 0 , 512);
                while (num != -1) {
                    bos.write(buf, 0, num);
                    num = bis.read(buf, 0, 512);
                }
                bos.flush();
                bos.close();
                bis.close();
            } catch (IOException e) {
                new Alert(frame, "Failed writing to " + file + "\n" + e);
            }
        }

        /**
         * The Lister is shown before reading starts, so text appears as each chunk of up to 512
         * characters arrives. The bytes are decoded with the platform default charset.
         */
        private void writeToLister(URLConnection conn) {
            Lister lister = new Lister("Listing : " + frame.theDataset.getOwnerAndName(), "");
            lister.show();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                char[] buf = new char[512];
                int num = br.read(buf, 0 , 512);
                while (num != -1) {
                    lister.append(new String(buf, 0, num));
                    num = br.read(buf, 0, 512);
                }
                br.close();
            } catch (IOException e) {
                new Alert(frame, "Failed writing to lister\n" + e);
            }
        }

        private void writeToBrowser(Authoriser auth,URL url) {
            // With no applet context, nothing is shown; the frame is still hidden by the caller.
            AppletContext context = auth.getAppletContext();
            if (context != null) {
                 context.showDocument(url);
            }
        }
    }

    /**
     * Launch the list operation, but before doing so, check that at least one
     * variable is to be included.
     */
    private void doList() {
        // An empty selection is caught here, so no thread starts. ListThread reads the included
        // list again when it runs.
        String[] included = variablePanel.getIncluded();
        if (included.length == 0) {
            new Alert(this, "No variables selected for listing");
            return;
        }
        ListThread lThread = new ListThread(this);
        lThread.start();
    }

}
