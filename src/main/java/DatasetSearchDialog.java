import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <P>A dialog window, which searchs the system database of SEDAT datasets
 * by properties: time/energy/region etc.
 * Criteria may be selected from the lists and fields.</P>
 */
public class DatasetSearchDialog extends Dialog implements 
    						ActionListener,
						ItemListener {

    /**
     * <P>An array of the datasets selected.</P>
     */
    private String[] newDatasets;
    
    /**
     * <P>Did the search complete OK?</P>
     */
    private boolean success;
    
    /**
     * <P>Start time String</P>
     */
    private RestrictedTextField timeStartField;

    /**
     * <P>End time String</P>
     */
    private RestrictedTextField timeEndField;

    /**
     * <P>Region List for selecting REGION criteria</P>
     */
    private List regionList;
    
    /**
     * <P>Particle List for selecting PARTICLE criteria</P>
     */
    private List particleList;
    
    /**
     * <P>Min Energy  for selecting ENERGY criteria</P>
     */
    private RestrictedTextField energyMinField;

    /**
     * <P>Checkbox for selecting Energy Min units criteria</P>
     */
    private Checkbox energyMinKeV;

    /**
     * <P>Checkbox for selecting Energy Min units criteria</P>
     */
    private Checkbox energyMinMeV;

    /**
     * <P>Checkbox group for selecting Energy Min units</P>
     */
    private CheckboxGroup energyMinGroup;

    /**
     * <P>Max Energy  for selecting ENERGY criteria</P>
     */
    private RestrictedTextField energyMaxField;

    /**
     * <P>Checkbox for selecting Energy Max units criteria</P>
     */
    private Checkbox energyMaxKeV;

    /**
     * <P>Checkbox for selecting Energy Max units criteria</P>
     */
    private Checkbox energyMaxMeV;

    /**
     * <P>Checkbox group for selecting Energy Max units</P>
     */
    private CheckboxGroup energyMaxGroup;

    /**
     * <P>List of matching datasets</P>
     */
    private DatasetsList datasetsList;

    /**
     * <P>Search button: start searching</P>
     */
    private Button searchButton;

    /**
     * <P>Add selected button: return the selected datasets</P>
     */
    private Button addButton;

    /**
     * <P>Cancel button: return without action</P>
     */
    private Button cancelButton;

    /**
     * Parent Frame
     */
    private Frame parent;

    /**
     * Authorisation Object
     */
    private Authoriser auth;

    // Various string vectors to send to the server mirroring the
    // Criteria List Boxes
    Vector regionVector;
    /**
     * Rebuilt on every search from the current list selections, and only after each list has at
     * least one item selected.
     */
    Vector particleVector;
    // Units for Energy
    String energyMinUnits;
    /**
     * "k" for keV and "m" for MeV, as set in actionIsSearch.
     */
    String energyMaxUnits;

   /**
     * <P>Create the search dialog.</P>
     *
     * @param parent The parent frame: obtained from the calling object
     * @param auth The authorisation: obtained from the calling object
     */
    public DatasetSearchDialog(Frame parent, Authoriser auth) {

        // Modal: show() blocks the caller until dispose(), so succeeded() and getDatasets() are
        // read afterwards.
        super(parent,true);

	// Store parameters internally

	this.auth = auth;

        // Let the user resize the dialog

        setResizable(true);

	// Setup screen and put in centre of parent

	makeGUI();
	// makeGUI must come first, because its pack() gives getSize() a real size. Example: parent at
	// (100,100) sized 800x600 and dialog 400x300 gives (300,250). A dialog larger than its parent
	// gets negative offsets.
	Point parentLocation = parent.getLocation();
	Dimension parentSize = parent.getSize();
	Dimension mySize = getSize();

	parentLocation.translate((parentSize.width-mySize.width)/2,
				 (parentSize.height-mySize.height)/2);
	setLocation(parentLocation);

	// Initialise state variable

	success = false;
    }

    /**
     * <P>Set up the dataset search dialog window</P>
     */
     private void makeGUI() {

        // Set title etc.

        setTitle("System Dataset search by properties");
        BorderLayout bl = new BorderLayout();
	bl.setVgap(5);
	bl.setHgap(5);
        setLayout(bl);

        // Create panel in top area with labels on LHS
        // and selection widgets towards the RHS.
        // For convenience, all the labels must come first,
        // and all the units coming last

        Panel searchPanel = new Panel(new GridBagLayout());

        // 0th column is for labels

        GridBagConstraints gbc = Sedat.makeGridCons(0,
					      0,
					      1,
					      1,
					      100,
					      100,
					      GridBagConstraints.NONE,
					      GridBagConstraints.EAST,
					      0,
					      0,
					      0,
					      0,
					      0,
					      0);

        // The first label is placed at row 0. With gridy RELATIVE each later label goes below the
        // one before, giving rows 0 to 5 in column 0.
        searchPanel.add(new Label("Time Start"), gbc);
        gbc.gridy = GridBagConstraints.RELATIVE;
        searchPanel.add(new Label("End"), gbc);
        searchPanel.add(new Label("Region"), gbc);
        searchPanel.add(new Label("Particles"), gbc);
        searchPanel.add(new Label("Energy Min"), gbc);
        searchPanel.add(new Label("Max"), gbc);

	// 1st colum is selection widgets

	gbc.gridx = 1;
        // Back to row 0 so that each widget in column 1 lines up with its label.
        gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;

	// Time Start

	// Default time range covers 1900 to the end of 2099
        timeStartField =
            new RestrictedTextField("1900-01-01T00:00:00.000Z","1234567890-T:Z.");
        timeEndField =
            new RestrictedTextField("2099-12-31T23:59:59.999Z","1234567890-T:Z.");
	searchPanel.add(timeStartField, gbc);
        gbc.gridy = GridBagConstraints.RELATIVE;
        searchPanel.add(timeEndField, gbc);

	// Selected Regions

	// Set up list with default selection ALL
	regionList = new List(2,true);
        regionList.add("Magnetospheric");
        regionList.add("Interplanetary");
	for ( int i=0; i < regionList.getItemCount(); i++ ) regionList.select(i);
	searchPanel.add(regionList, gbc);

	// Selected particles

	// Set up list with default selection ALL
	particleList = new List(4,true);
        particleList.add("Electron");
        particleList.add("Proton");
        particleList.add("Alpha");
        particleList.add("Other");
	for ( int i=0; i < particleList.getItemCount(); i++ ) particleList.select(i);
	searchPanel.add(particleList, gbc);

	// Min/max Energies

	Panel energyMinPanel = new Panel(new FlowLayout(FlowLayout.LEFT));

	// Energy min/max fields accept digits only
	energyMinField =
            new RestrictedTextField("0","1234567890",5);
	energyMinGroup = new CheckboxGroup();
	// Each CheckboxGroup keeps exactly one unit selected, since both groups start with one box on.
	energyMinKeV = new Checkbox("keV",true,energyMinGroup);
	energyMinMeV = new Checkbox("MeV",false,energyMinGroup);
	energyMinPanel.add(energyMinField);
	energyMinPanel.add(energyMinKeV);
	energyMinPanel.add(energyMinMeV);
	searchPanel.add(energyMinPanel, gbc);

	Panel energyMaxPanel = new Panel(new FlowLayout(FlowLayout.LEFT));

	energyMaxField =
            new RestrictedTextField("10000","1234567890",5);
	energyMaxGroup = new CheckboxGroup();
	energyMaxKeV = new Checkbox("keV",false,energyMaxGroup);
	energyMaxMeV = new Checkbox("MeV",true,energyMaxGroup);
	energyMaxPanel.add(energyMaxField);
	energyMaxPanel.add(energyMaxKeV);
	energyMaxPanel.add(energyMaxMeV);
	searchPanel.add(energyMaxPanel, gbc);

	Panel searchButtonPanel = new Panel();

	searchButton = new Button("Search");
	searchButton.addActionListener(this);
	searchButtonPanel.add(searchButton);

	// The search button spans both columns on a row of its own below the energy rows.
	gbc.gridwidth = 2;
	gbc.gridx = 0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	searchPanel.add(searchButtonPanel, gbc);

        // Create panel to list all the matching datasets, with options

        Panel resultsPanel = new Panel(new BorderLayout());

	// Create panel to hold label and List for results
	Panel listPanel = new Panel(new BorderLayout());
	listPanel.add(new Label("Matching Datasets"),"North");
        // Created with no parent or project. Its selection changes drive the Add button through
        // itemStateChanged.
        datasetsList = new DatasetsList(5,true,null,null,auth);
        datasetsList.addItemListener(this);
	listPanel.add(datasetsList);

	resultsPanel.add(listPanel,"Center");

        // Button to return the selected datasets

        Panel submitButtonPanel = new Panel(new GridBagLayout());

        gbc = Sedat.makeGridCons(0,
		   0,
		   1,
		   1,
		   0,
		   0,
		   GridBagConstraints.NONE,
		   GridBagConstraints.CENTER,
		   5,
		   5,
		   5,
		   5,
		   0,
		   0);
	addButton = new Button("Add selected");
	addButton.addActionListener(this);
	// Enabled only while at least one result is selected, so Add never returns an empty selection.
	addButton.setEnabled(false);
        submitButtonPanel.add(addButton,gbc);

        gbc.gridy = 1;
	cancelButton = new Button("Cancel");
	cancelButton.addActionListener(this);
        submitButtonPanel.add(cancelButton,gbc);

	resultsPanel.add(submitButtonPanel,"East");

	add(searchPanel,"North");
	add(resultsPanel,"Center");

	// Set colours and size

	Sedat.setColors(this);

	// Size to fit

        pack();

	// Kill the window when asked

	addWindowListener (new WindowAdapter () {

	    // Closing the window leaves success false, the same as Cancel.
	    public void windowClosing(WindowEvent event) {
		dispose();
	    }
	});
    }

    /**
     * Respond to button events
     */
    public void actionPerformed(ActionEvent e) {
	Object source=e.getSource();

	if ( source == searchButton ) actionIsSearch();
	else if ( source == addButton ) actionIsAdd();
	else if ( source == cancelButton ) actionIsCancel();
    }

    /**
     * Respond to item events
     */
    public void itemStateChanged(ItemEvent e) {
	// Enable/Disable addButton accordingly as items are selected/deselected
	int[] selected;

	selected = datasetsList.getSelectedIndexes();
	// An empty selection gives a zero-length array, which disables Add.
	addButton.setEnabled(selected.length > 0);
    }

    /**
     * Respond to search button.
     */
    private void actionIsSearch() {
	String[] regions;
	String[] particles;

	// Check we have selected at least 1 region
	// Stuff region strings into Vector ready for transmission
	// to server

	regions = regionList.getSelectedItems();
	if ( regions.length == 0 ) {
            new Alert(this, "No regions selected");
            return;
	} else {
	    regionVector = new Vector(regions.length);
	    for ( int i=0; i < regions.length; i++ ) {
		regionVector.addElement(regions[i]);
	    }
	}

	// Check we have selected at least 1 particle
	// Stuff particle strings into Vector ready for transmission
	// to server

	particles = particleList.getSelectedItems();
	if ( particles.length == 0 ) {
            new Alert(this, "No particle types selected");
            return;
	} else {
	    particleVector = new Vector(particles.length);
	    for ( int i=0; i < particles.length; i++ ) {
		particleVector.addElement(particles[i]);
	    }
	}

	// Determine energy units
	energyMinUnits = ( energyMinKeV.getState() ) ? "k" : "m";
	energyMaxUnits = ( energyMaxKeV.getState() ) ? "k" : "m";

	searchDatabase();
    }

    /**
     * Search the database with current properties
     */
    private void searchDatabase() {
	// Create data Hashtable to hold properties and send them
	// to the server and read in result

	Hashtable data = new Hashtable(8);

	data.put("time.start",timeStartField.getText());
	data.put("time.end",timeEndField.getText());
	data.put("region",regionVector);
	data.put("particle",particleVector);
	data.put("energy.min",energyMinField.getText());
	data.put("energy.min.units",energyMinUnits);
	data.put("energy.max",energyMaxField.getText());
	data.put("energy.max.units",energyMaxUnits);

        // Set up pending window

        Pending pending = new Pending(this, "Searching for datasets...");

	// Read the contents of CGI search result and handle them

	try {
            CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-D-PS")),
						"datasetPropertySearch",
						auth);
	    h.sendData(data);
	    data = h.readData();

	    // Catch errors - ie user not validated for what he's asking
	} catch (FileNotFoundException e) {
            new Alert(this,"Bad authorisation : " + e);
	    pending.dispose();
	    return;
	} catch (IOException e) {
            new Alert(this,"Connection to server failed : " + e);
	    pending.dispose();
	    return;
	} catch (Exception e) {
            new Alert(this,"Error : " + e);
	    pending.dispose();
	    return;
	}

	// Handle status return from the CGI script

	if (CGIDataHandler.statusOK(this, data)) {
	    // The reply must carry a Vector under "datasets". Each element is listed by its
	    // toString().
	    Vector datasetsFound = (Vector) data.get("datasets");

	    // Fill the matching dataset list box

	    // First disable the list to avoid winking
	    datasetsList.setEnabled(false);
	    // Previous results are discarded, not merged.
	    datasetsList.removeAll();
	    // Clearing the list fires no item event, so Add is disabled here until a new selection.
	    addButton.setEnabled(false);
	    Enumeration enumeration = datasetsFound.elements();
	    while (enumeration.hasMoreElements()) {
		datasetsList.add(enumeration.nextElement().toString());
	    }

	    // Then re-enable it
	    datasetsList.setEnabled(true);
	}

	// Remove the pending window

	pending.dispose();
    }

    /**
     * Cancel search without action
     */
    private void actionIsCancel() {
	// getDatasets() still returns null after Cancel.
	success = false;
        dispose();
    }

    /**
     * Return the selected datasets to the caller
     */
    private void actionIsAdd() {
	// Return list of datasets that have been selected
	newDatasets = datasetsList.getSelectedItems();

	success = true;

	// Get rid of "me"
	dispose();
    }

    /**
     * <P>See whether search was OK.</P>
     *
     * @return Search success flag
     */
    public boolean succeeded() {
        // True only after Add selected.
        return success;
    }

    /**
     * <P>Return the datasets that were selected</P>
     *
     * @return Array of dataset names
     */
    public String[] getDatasets() {
        // Null unless Add was pressed.
        return newDatasets;
    }

} /* class DatasetSearchDialog */
