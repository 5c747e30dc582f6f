/*
 * Lists the queries of a parent object and keeps, for each query name, an input, output and names
 * value. refresh runs the inherited refresh and then starts a RefreshThread, which waits while the
 * inherited data field is null and then copies the "input", "output" and "names" vectors into
 * three hashtables keyed by list item. updateDisplay instead copies these values from the master
 * queries list held by the authoriser. Open, delete and copy work on the selected query by name,
 * and each delete is posted to the server through the Deleter callback.
 */
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class QueriesList
  extends ObjectsList implements Deleter {

  private String[] myLabels   = {"Open"  ,
				 "Delete",
				 "Copy"};
  private String[] myCommands = {"open"  ,
				 "delete",
				 "copy"};
  private boolean[] myEnable  = { false, false, false };

  public QueriesList(int rows, 
		     boolean multipleMode, 
		     ObjectID parent, 
		     ObjectID project,
		     Authoriser auth) {
    super (rows, multipleMode, parent, project, auth);

    // Setup menu items available
    singleLabels   = myLabels;
    singleCommands = myCommands;
    singleEnable   = myEnable;
    type           = ObjectID.QUERY;

    createMenu();
    Sedat.setColors(this);

  }

  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if ( command.equals("open"  ) ) {
      open();
    } else if ( command.equals("delete") ) {
      delete();
    } else if ( command.equals("copy"  ) ) {
      copy();
    }
  }

  // Inputs, outputs and names of each query
  private Hashtable inputs  = new Hashtable();
  /**
   * Keyed by the item text shown in the list, each mapping to the value at the same index in the
   * server's vector.
   */
  private Hashtable outputs = new Hashtable();
  private Hashtable names   = new Hashtable();

  static class RefreshThread extends Thread {

    private final QueriesList queries;

    public RefreshThread(QueriesList q) {
      queries = q;
      // Starting in the constructor means creating the object is enough to run it, as refresh
      // does.
      start();
    }

     public void run() {

       synchronized (queries) {
	 // If data is not yet available, the thread waits on the list's monitor for a notify; the
	 // copying below runs outside the lock.
	 if (queries.data == null) {
	   try {
	     queries.wait();
	   } catch (InterruptedException e) {}
	 }
       }

       Vector vec; 

       // Each map is cleared first, so no value from earlier data survives, and a missing vector
       // leaves its map empty.
       queries.inputs.clear();
       vec = (Vector)queries.data.get("input");
       if ( vec != null ) {
	 // Vector element i is paired with list item i, so the server vectors must follow the list
	 // order; for example, with items q1 and q2 and input vector [a, b], q1 maps to a and q2 to b.
	 for ( int i = 0; i < vec.size(); i ++ ) {
	   queries.inputs.put(queries.getItem(i), vec.elementAt(i));
	 }
       }
       queries.outputs.clear();
       vec = (Vector)queries.data.get("output");
       if ( vec != null ) {
	 for ( int i = 0; i < vec.size(); i ++ ) {
	   queries.outputs.put(queries.getItem(i), vec.elementAt(i));
	 }
       }
       queries.names.clear();
       vec = (Vector)queries.data.get("names");
       if ( vec != null ) {
	 for ( int i = 0; i < vec.size(); i ++ ) {
	   queries.names.put(queries.getItem(i), vec.elementAt(i));
	 }
       }
    }
  }

  /**
   * The thread is started only after the inherited refresh returns.
   */
  public void refresh(boolean notify) {
    // Get the basic things first
    super.refresh(notify);
    // Get the additional things into the inputs, outputs and
    // names hashtables in a separate thread
    new RefreshThread(this);
  }

  public void refresh() {
    refresh(true);
  }

  // Open a selected query
  public void open(String userAndName) {
    if ( userAndName == null ) {
      new Alert(this, "Please select one query to open.");
      return;
    }
    ObjectID objectID = 
      new ObjectID(ObjectID.QUERY, userAndName, auth.getUser());
    // The query opens within this list's parent.
    QueryFrame queryFrame = new QueryFrame(objectID, parent, auth);
    queryFrame.show();
  }

  public void open() {
    open( getSelectedItem() );
  }

  public void delete() {
    new MultipleDeleteDialog(this, getSelectedItems(), this);

    notifyListeners();
  }

  public void deleteItem(String userAndName) {
    
    CGIDataHandler h;
    try {
      h = new CGIDataHandler 
	(new URL(SedatProperties.get("02-Q-De")), "queryDelete", auth);
    } catch (IOException e) {
      new Alert(this, 
		"Connection to server failed.\n"+e);
      return;
    }

    ObjectID objectID = 
      new ObjectID(ObjectID.QUERY, userAndName, auth.getUser());

    Pending pending = 
      new Pending(this, "Deleting query ...");

    // A Hashtable grows as needed, so the six entries fit despite the initial capacity of 3.
    Hashtable data = new Hashtable(3);
    data.put("query.type"  , objectID.getTypeString());
    data.put("query.owner" , objectID.getOwner()    );
    data.put("query.name"  , objectID.getName()     );
    // The request identifies both the query and its parent.
    data.put("parent.type" , parent.getTypeString() );
    data.put("parent.owner", parent.getOwner()     );
    data.put("parent.name" , parent.getName()       );

    // FileNotFoundException is caught ahead of IOException and reported as bad authorisation.
    try {
      h.sendData(data);
      data = h.readData();
      pending.dispose();
    } catch (FileNotFoundException e) {
      new Alert(this, "Bad authorisation");
      pending.dispose();
      return;
    } catch (IOException e) {
      new Alert(this, 
		"Connection to server failed."+e);
      pending.dispose();
      return;
    }

    // On an OK status the item is dropped locally and menu enablement is recomputed.
    if ( CGIDataHandler.statusOK(this, data) ) {
      remove(userAndName);
      enableMenuItems();
      repaint();
    }
  }

  public void copy() {
    String userAndName = getSelectedItem();
    if ( userAndName == null ) {
      new Alert(this, "Please select one query to copy.");
      return;
    }
    ObjectID query = new ObjectID(ObjectID.QUERY, userAndName, auth.getUser());
    CopyDialog copyDialog = new CopyDialog
      (Alert.findFrame(this), auth, parent, query);
    copyDialog.show();
    // Update the lists of queries if something has been copied
    // successfully
    if ( copyDialog.succeeded() ) {
      refresh();
    }
  }

  public void updateDisplay(String[] list) {

    // Get the relevant info from the master list and put
    // into the inputs, outputs and names fields

    // Only given the selected list; so to find a particular
    // query have to look it up in the master list.

    QueriesList qList = (QueriesList)auth.getObjectsList(ObjectID.QUERY);

    // Entries are only added or overwritten here, so values for names outside the given list stay
    // in the maps.
    for ( int i = 0; i < list.length; i ++ ) {
      inputs .put (list[i], qList.getInput (list[i])); 
      outputs.put (list[i], qList.getOutput(list[i]));
      names  .put (list[i], qList.getNames (list[i]));
    }
    // The maps are filled before the inherited display update runs.
    super.updateDisplay(list);
  }


  /**
   * Returns null for a name with no entry; the cast assumes every stored value is a String.
   */
  public String getInput(String name) {
    return (String)inputs.get(name);
  }

  public String getOutput(String name) {
    return (String)outputs.get(name);
  }

  public String getNames(String name) {
    return (String)names.get(name);
  }

}
