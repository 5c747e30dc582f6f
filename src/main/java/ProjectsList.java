/*
 * Lists projects and acts on them: Open shows a ProjectFrame, Create and Delete post to server
 * handlers, and Copy runs a CopyDialog. Menu commands arrive in actionPerformed and are dispatched
 * by their command strings. Deletion goes through MultipleDeleteDialog, which is given this list
 * as the Deleter whose deleteItem posts each removal. Successful changes update the list, either
 * locally or through a refresh.
 */
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * List of projects, type PROJECT. It has no enclosing project, so the project passed to super is null.
 */
public class ProjectsList
  extends ObjectsList implements Deleter {

  /**
   * Parallel arrays: entry i of the labels, commands and enable flags describes one menu item, so
   * all three must keep the same length and order.
   */
  private String[] myLabels   = {"Open"  ,
				 "Create",
				 "Delete",
				 "Copy"};
  private String[] myCommands = {"open"  ,
				 "create",
				 "delete",
				 "copy"};
  /**
   * Only Create starts enabled.
   */
  private boolean[] myEnable  = { false, true, false, false };

  public ProjectsList(int rows, 
		      boolean multipleMode, 
		      ObjectID parent,
		      Authoriser auth) {
    super (rows, multipleMode, parent, null, auth);

    // Setup menu items available
    singleLabels   = myLabels;
    singleCommands = myCommands;
    singleEnable   = myEnable;
    // These inherited fields are all set before createMenu() is called.
    type           = ObjectID.PROJECT;

    createMenu();

    Sedat.setColors(this);

  }

  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    // Commands not listed here are ignored.
    if ( command.equals("open")   ) {
      open();
    } else if ( command.equals("create") ) {
      create();
    } else if ( command.equals("delete") ) {
      delete();
    } else if ( command.equals("copy")   ) {
      copy();
    }
  }

  public void open(String userAndName) {
    if ( userAndName == null ) {
      new Alert(this, "Please select one project to open.");
      return;
    }
    // The selection text is resolved as type PROJECT, relative to the current user.
    ObjectID objectID = 
      new ObjectID(ObjectID.PROJECT, userAndName, auth.getUser());
    ProjectFrame projectFrame = new ProjectFrame(objectID, auth);
    projectFrame.show();
  }

  public void open() {
    open( getSelectedItem() );
  }

  public void create() {
    // Create a dialog and wait for it to be OK'd
    ObjectCreateDialog createDialog = 
      new ObjectCreateDialog( Alert.findFrame(this), ObjectID.PROJECT );
    createDialog.show();
    
    // Returning here sends nothing to the server.
    if (!createDialog.succeeded()) {
      // User has cancelled or failed in some way
      return;
    }

    Pending pending = 
      new Pending(this, "Creating new project ...");

    Hashtable data = new Hashtable(4);
    // Setup the project identifier to send
    data.put("project.type" , "P");
    data.put("project.name" , createDialog.getName());
    data.put("project.owner", auth.getUser());
    
    try {
      // Send the connection
      CGIDataHandler h = 
	new CGIDataHandler
	( new URL(SedatProperties.get("02-P-Cr")), 
	  "projectCreate", auth );
      h.sendData(data);
      data = h.readData();
      // Listeners are told and the list refreshed from the top only on an OK status.
      if ( CGIDataHandler.statusOK(this, data) ) {
	notifyListeners();
	topLevelRefresh();
      }
      pending.dispose();
    } catch (IOException ex) {
      pending.dispose();
      new Alert(this, 
		"Connection to server failed.\n"+ex);
    }
  }
  
  public void delete() {
    new MultipleDeleteDialog(this, getSelectedItems(), this);

    // Listeners are notified once the dialog call returns, whether or not any project was removed.
    notifyListeners();
  }

  public void deleteItem(String userAndName) {
    
    CGIDataHandler h;
    // The handler is built before the Pending notice, so a failure here returns with nothing to
    // dispose.
    try {
      h = new CGIDataHandler 
	(new URL(SedatProperties.get("02-P-De")), "projectDelete", auth);
    } catch (IOException e) {
      new Alert(this, 
		"Connection to server failed.\n"+e);
      return;
    }

    ObjectID objectID = 
      new ObjectID(ObjectID.PROJECT, userAndName, auth.getUser());

    Pending pending = 
      new Pending(this, "Deleting project ...");

    Hashtable data = new Hashtable(3);
    data.put("project.type" , objectID.getTypeString());
    data.put("project.owner", objectID.getOwner()    );
    data.put("project.name" , objectID.getName()     );

    // FileNotFoundException is a subclass of IOException, so it is caught first to report an
    // authorisation failure separately.
    try {
      h.sendData(data);
      data = h.readData();
      pending.dispose();
    } catch (FileNotFoundException e) {
      new Alert(this, "Bad authorisation.\n"+e);
      pending.dispose();
      return;
    } catch (IOException e) {
      new Alert(this, "Connection to server failed.\n"+e);
      pending.dispose();
      return;
    }

    if ( CGIDataHandler.statusOK(this, data) ) {
      // The entry is removed locally rather than by refetching the list, then menu enablement is
      // recomputed.
      remove(userAndName);
      enableMenuItems();
      repaint();
    }
  }

  public void copy() {
    String userAndName = getSelectedItem();
    if ( userAndName == null ) {
      new Alert(this, "Please select one project to copy.");
      return;
    }
    ObjectID project = new ObjectID(ObjectID.PROJECT, userAndName, auth.getUser());
    // The copy is made relative to this list's parent, the one given to the constructor.
    CopyDialog copyDialog = new CopyDialog
      (Alert.findFrame(this), auth, parent, project);
    copyDialog.show();
    // Update the list of projects if something has been copied
    // successfully
    if ( copyDialog.succeeded() ) {
      refresh();
    }
  }
}
