import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <P>A list window, to display a list of datasets.</P>
 */
public class DatasetsList extends ObjectsList
                         implements Deleter {
    
    /**
     * <P>Menu item labels</P>
     */
    private String[] myLabels = { "Open",
				  "Load",
				  "Delete",
				  "Property Search" };
    
    /**
     * <P>Menu item commands</P>
     */
    private String[] myCommands = { "open",
				    "load",
				    "delete",
				    "property" };
    
    /**
     * <P>Menu item enable flags</P>
     */
    private boolean[] myEnable = {false, true, false, true};
    
    /**
     * <P>Create the List.</P>
     *
     * @param rows Number of rows
     * @param multipleMode Mulitple selection allowed?
     * @param parent Parent object
     * @param project Project object
     * @param	auth	Authorisation
     */
    public DatasetsList(int rows,
			boolean multipleMode,
			ObjectID parent,
			ObjectID project,
			Authoriser auth) {
	
	super(rows, multipleMode, parent, project, auth);
	
	// The label, command and enable arrays correspond by index. Commands must match the strings
	// tested in actionPerformed.
	singleLabels  = myLabels;
	singleCommands = myCommands;
	singleEnable   = myEnable;
	// The same type code is used for the ObjectIDs built in open and deleteItem.
	type         = ObjectID.DATASET;
	
	// Create the menu
	
	createMenu();
    }
    
    /**
     * <P>Handle menu events from this window.</P>
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
	
	// Any command not listed here is ignored.
	String command = event.getActionCommand();
	
	// Make a decision
	
	if(command.equals("open")) {
	    open();
	} else if(command.equals("load")) {
	    load();
	} else if(command.equals("delete")) {
	    delete();
	} else if(command.equals("property")) {
	    property();
	}
    }
    
    /**
     * <P>Open (display contents of) a dataset</P>
     * @param name Name of item to open
     */
    public void open(String name) {
	
        // Check if a selection was made
	
        if(name == null) {
	    new Alert(this, "Select one dataset to open.");
	    return;
	}
	
        // Broken reference to dataset?
	
	if(name.charAt(0) == '[') {
	    new Alert(this, "Dataset no longer accessible");
	    return;
	}
	
        // Open a new dataset frame for this dataset and display it
	
        ObjectID objectID = new ObjectID(ObjectID.DATASET, name, auth.getUser());
	DatasetFrame datasetFrame = new DatasetFrame(objectID, project, auth);
	datasetFrame.show();
    }
    
    public void open() {
	// getSelectedItem() gives null when none or several items are selected, which open(String)
	// reports.
	open(getSelectedItem());
    }
    
    /**
     * <P>Load a dataset from a remote archive</P>
     */
    public void load() {
	
	// Show the load dialog box; reload the dataset list if necessary
	
	DatasetLoadDialog loadDialog = new DatasetLoadDialog(Alert.findFrame(this), auth, project);
	// Blocks until the modal dialog is disposed, so succeeded() gives the final result.
	loadDialog.show();
	
	if(loadDialog.succeeded()) {
	    refresh();
	}
    }
    
    /**
     * <P>Delete a dataset</P>
     */
    public void delete() {
        // This list is passed as the Deleter, so deleteItem is called for the names handed over
        // here.
        new MultipleDeleteDialog(this, getSelectedItems(), this);
	// Notify listeners after deletions
        notifyListeners();
    }
    
    /**
     * Delete an item from the list (and the database). Must
     * implement this method as intended to be used with MultipleDeleteDialog
     */
    public void deleteItem(String name) {
        // The request names both the dataset and the parent it is removed from.
        ObjectID objectID = new ObjectID(ObjectID.DATASET, name, auth.getUser());
        CGIDataHandler handler;
        try  {
            handler = new CGIDataHandler(new URL(SedatProperties.get("02-D-De")),
                                         "datasetDelete",
                                         auth);
        } catch(IOException e) {
            new Alert(this, "Connection to server failed.\n"+e);
            return;
        }
        Pending pending = new Pending(this, "Deleting dataset ...");
        Hashtable data = new Hashtable(3);
        data.put("dataset.type", objectID.getTypeString());
        data.put("dataset.owner", objectID.getOwner());
        data.put("dataset.name", objectID.getName());
        data.put("parent.type", parent.getTypeString());
        data.put("parent.owner", parent.getOwner());
        data.put("parent.name", parent.getName());
        try  {
            handler.sendData(data);
            data = handler.readData();
            // The pending window is disposed on every path once it has been created.
            pending.dispose();
        } catch(FileNotFoundException e)  {
            new Alert(this, "Bad authorisation");
            pending.dispose();
            return;
        } catch(IOException e) {
            new Alert(this, "Connection to server failed."+e);
            pending.dispose();
            return;
        }
        if(CGIDataHandler.statusOK(this, data)) {
            // The entry is removed from the list only after the server reports success.
            remove(name);
            enableMenuItems();
            repaint();
        }
    }
    
    /**
     * <P>Search database for datasets by properties: time/energy/region etc.</P>
     */
    private void property() {
	DatasetSearchDialog dsd = new DatasetSearchDialog(Alert.findFrame(this), auth);
	dsd.show();
	if ( dsd.succeeded() ) {
	    // Add matching datasets from Dialog to the list, making sure
	    // there are no duplicates
	    // Read in all datasets in list box
	    String[] oldDatasets = getItems();
	    // Read in the datasets selected in the dialog
	    String[] newDatasets = dsd.getDatasets();
	    // Keys in the Hashtable remove duplicates, and the Boolean value is unused. Example: old
	    // {A,B} and new {B,C} give A, B, C. Hashtable key order is unspecified, so the rebuilt
	    // list may be reordered.
	    Hashtable allDatasets = new Hashtable(newDatasets.length+oldDatasets.length);
	    for ( int i=0; i<oldDatasets.length; i++ ) {
		allDatasets.put(oldDatasets[i],Boolean.TRUE);
	    }
	    for ( int i=0; i<newDatasets.length; i++ ) {
		allDatasets.put(newDatasets[i],Boolean.TRUE);
	    }
	    // Re-build the list (without duplicates) from the hashtable
	    setEnabled(false);
	    removeAll();
	    Enumeration enumeration = allDatasets.keys();
	    while (enumeration.hasMoreElements()) {
		add(enumeration.nextElement().toString());
	    }
	    setEnabled(true);

	    // Store the updated list
	    updateDatabase();
	    // Notify listeners of the change
	    notifyListeners();
	}
    }
    
} /* class DatasetsList */
