import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectsList extends List implements ActionListener, ItemListener {

  /** Pop-up menu containing actions one may perform on the object.
    */

  protected PopupMenu popup;

  /** Menu containing actions, for placement into the menu bar
    */

  protected Menu      nonPopup;

  /** Authorisation object to identify the current user 
    */

  protected Authoriser auth;

  /** Parent object 
    */

  protected ObjectID parent;

  /** Project that this object belongs to, if any 
    */

  protected ObjectID project;

  /**
   * Order matters: setParent() enables popup item 0 as Refresh and item 1 as Add/Remove.
   */
  private String[] groupLabels = { "Refresh","Add/Remove" }; 

  private String[]  groupCommands = { "refresh","add/remove" }; 

  /**
   * Both start disabled; only setParent() with a non-null parent enables them.
   */
  private boolean[] groupEnable   = { false,false };

  /**
   * Subclasses fill these parallel arrays before createMenu(). singleEnable must be at least as
   * long as singleLabels; singleDisable may be shorter.
   */
  protected String[] singleLabels   = new String[0];

  protected String[] singleCommands = new String[0];

  protected boolean[]  singleEnable = new boolean[0];

  protected boolean[]  singleDisable = new boolean[0];

  /** Listeners subscribed to changes in this list.
    */

  protected Vector listListeners = new Vector(10); 

  /** Stores the last list of data returned by the server.
    */

  protected Hashtable data; 
 
  /**
   * -1 gives "" from the static type lookups, so subclasses set a real type before building menus
   * or refreshing.
   */
  protected int type = -1;

  /** Flag indicating whether the list has been modified since it was
    * last refreshed from the database.
    */

  protected boolean modified  = false;

  /** Flag indicating whether the last refresh has finished.
    */

  protected boolean refreshed = true;

  /** Flag indicating whether the refresh completed successfully.
    */

  protected boolean refreshOK = false;

  /** Flag indicating whether the server has authorised us to do anything.
    */

  protected boolean authOK    = false;

  /** The last thread started by updateDatabase. A refresh waits for it
    * to end, so that it lists what the update stored.
    */

  protected Thread updateThread = null;

  /** Constructs a scrolling list which is tied to topic as parent
    * and to a specific authorisation manager.
    *
    */

  public ObjectsList(int rows,boolean multipleMode,
		     ObjectID parent,ObjectID project,Authoriser auth) {

    super(rows,multipleMode);
    
    this.parent = parent;
    this.project = project;
    this.auth = auth;
    // A double-click or Enter on an item passes that item's text to open() as the command.
    this.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	open(event.getActionCommand());
      }
    });
  }
  
  /** Opens up an object
    */

  public void open(String command) {}

  /** Action listener for the group menu items.
    */

  class GroupActionListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      if      (command.equals("refresh")) refresh();
      else if (command.equals("add/remove")) addRemove();
    }
  }

  /** Constructs the popup menu for this list.
    */

  public void createMenu() {
    GroupActionListener listener = new GroupActionListener();
    // Needed so processMouseEvent() receives mouse events without a registered MouseListener.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);

    MenuItem mi;
    
    // Handle group commands (Refresh and Add/Remove).
   
    popup    = new PopupMenu(ObjectID.getTypePluralName(type));
    nonPopup = new Menu(ObjectID.getTypePluralName(type));

    for (int i=0;i<groupLabels.length;i++) {
      mi = new MenuItem(groupLabels[i]); 
      mi.setActionCommand(groupCommands[i]); 
      mi.setEnabled(groupEnable[i]);
      mi.addActionListener(listener); 
      popup.add(mi);

      mi = new MenuItem(groupLabels[i]); 
      mi.setActionCommand(groupCommands[i]); 
      mi.setEnabled(groupEnable[i]);
      mi.addActionListener(listener); 
      nonPopup.add(mi);
    }

    // A separator is added only when there are single commands; enableMenuItems() counts it in its
    // offset.
    if (singleLabels.length > 0) {
      popup.addSeparator();
      nonPopup.addSeparator();
    }

    for (int i=0;i<singleLabels.length;i++) {
      mi = new MenuItem(singleLabels[i]); 
      mi.setActionCommand(singleCommands[i]); 
      mi.setEnabled(singleEnable[i]);
      mi.addActionListener(this); 
      popup.add(mi);

      mi = new MenuItem(singleLabels[i]); 
      mi.setActionCommand(singleCommands[i]); 
      mi.setEnabled(singleEnable[i]);
      mi.addActionListener(this); 
      nonPopup.add(mi);
    }

    add(popup);
    // Must run after both menus exist, because setParent() enables their items.
    setParent(parent);
    addItemListener(this);
  }

  /** Set the parent object to a new value.
    * Also this will ensure that the state of the group buttons
    * reflects whether the list may be added to or removed from,
    * which is not the case for the special "ALL" object.
    *@param newParent new parent object
    */

  public void setParent(ObjectID newParent) {

    parent = newParent;
    // A null parent leaves items as they were. Refresh is only ever enabled here, while Add/Remove
    // is disabled first, so a parent the user may not change takes it away again.
    if (parent==null) return;

    // Once there is a parent, a refresh is always allowed.
   
    popup.getItem(0).setEnabled(true);
    nonPopup.getItem(0).setEnabled(true);
    popup.getItem(1).setEnabled(false);
    nonPopup.getItem(1).setEnabled(false);

    // Add/remove is allowed only if the parent is not a user, is
    // owned by the current user, is not "ALL", and this list is
    // neither a figure nor a log list.

    if (parent.getType()==ObjectID.USER) return;
    // A null current user never equals the owner, so Add/Remove stays disabled.
    if (!parent.getOwner().equals(auth.getUser())) return; 
    if (parent.getName().equals("ALL")) return; 
    if (type==ObjectID.FIGURE) return; 
    if (type==ObjectID.LOG)   return;  

    popup.getItem(1).setEnabled(true);
    nonPopup.getItem(1).setEnabled(true);
  }

  /** Returns the non popup menu.
    */

  public Menu getMenu() { return nonPopup; }

  /** Returns the type of this list.
    */

  public int getType() { return type; }

  /** Processes a mouse event.  Shows the popup menu when the event
    * is a "Popup Trigger" and a user is logged in.
    *
    *@param event Mouse event, most likely a "Popup Trigger"
    */

  public void processMouseEvent(MouseEvent event) {
    boolean authorised = (auth.getUser()!=null);

    if (event.isPopupTrigger() && authorised) {
      popup.show(this,event.getX(),event.getY());
    }
    // Always called so the list keeps its normal selection handling.
    super.processMouseEvent(event);
  }

  /** Method called when various actions are performed on the 
    * database objects. Nothing to do here, see subclasses for
    * what happens.
    */

  public void actionPerformed(ActionEvent event) {}

  /** Method called when the user selected moved to a different 
    * entry in the list. The state of the menus is probably dependent
    * on what the current selected object actually is.
    */

  public void itemStateChanged(ItemEvent event) {
    enableMenuItems();
  }

  /** Controls which menu items are enabled.  This is such that
    * if something in the list is selected, then all the actions are
    * enabled, and if nothing is selected then only the group 
    * commands and the single commands declared enabled are enabled.
    */

  protected void enableMenuItems() {
    boolean itemSelected = (getSelectedIndexes().length>0);
    // Two group items plus the separator give 3, so singles start at index 3; with no singles the
    // loop does not run.
    int offset = groupLabels.length+1;

    for (int i=offset;i<popup.getItemCount();i++) {
      int j = i-offset;

      // Single object commands are enabled when an item in the
      // list is actually selected, or when they are declared
      // to be enabled.

      // Unless the menu item is also declared to be in disabled mode
      // in which case it is disabled anyway.
     
      boolean enable = itemSelected || singleEnable[j];
      if (singleDisable.length>j) enable &= (!singleDisable[j]);

      popup.getItem(i).setEnabled(enable);
      nonPopup.getItem(i).setEnabled(enable);
    }
  }

  /** Opens up a AddRemoveFrame.  Before proceeding, ensures that
    * the top level list is correctly updated with items from the database.
    */

  public void addRemove() {
    // refresh() only starts a thread, so the full list may still be loading when the frame opens.
    // Waiters can block on that list's monitor until isRefreshed().
    topLevelRefresh();

    AddRemoveFrame addRemoveFrame = new AddRemoveFrame( this,auth );
    addRemoveFrame.show();
  }

  /** Refreshes the top level list for the currently displayed
    * type of objects, as held by the authorisation manager.
    */

  protected void topLevelRefresh() {
    ObjectsList fullList = auth.getObjectsList( type );
    fullList.refresh();
  }


  /** Run in the background to actually do the listing.
    */

  static class ListChildrenThread extends Thread {
    private final ObjectsList list;
    public boolean notify;

    ListChildrenThread(ObjectsList list) { this.list=list; notify=true; }

    public void run() {
      Thread update = list.updateThread;
      if (update != null) try { update.join(); } catch (InterruptedException e) {}
      // The monitor serialises refresh and update threads on one list, and notifyAll() requires
      // holding it.
      synchronized(list) {
	list.setEnabled(false);
	list.setVisible(false);
	CGIDataHandler h;
	try {
	  h = new CGIDataHandler( new URL(SedatProperties.get("02-O-LC")),
				  ObjectID.getTypeName(list.type)+"Refresh",
				  list.auth); 
	} catch (IOException e) { 
	  // Set before notifyAll() so woken waiters see the refresh as finished; refreshOK stays false
	  // from refresh().
	  list.refreshed=true;
	  list.notifyAll();
	  list.setVisible(true); list.setEnabled(true);
	  new Alert(list,"Connection to server failed: "+e);  
	  // authOK becomes false only when the message reports HTTP code 401.
	  list.authOK = e.getMessage().indexOf("code: 401",0)==-1;
	  return;
	}

	Hashtable data = new Hashtable(4);  
	data.put("childType",ObjectID.getTypeString(list.type));
	data.put("object.type",list.parent.getTypeString());
	data.put("object.name",list.parent.getName());
	data.put("object.owner",list.parent.getOwner());
	
	try {
	  h.sendData( data );
	  data = h.readData();
	  list.data = data;
	} catch (FileNotFoundException e) { 
	  list.refreshed=true;
	  list.notifyAll();
	  list.setVisible(true); list.setEnabled(true);
	  new Alert(list,"Bad authorisation\n"+e);  
	  list.authOK = e.getMessage().indexOf("code: 401",0)==-1;
	  return;
	} catch (IOException e) { 
	  list.refreshed=true;
	  list.notifyAll();
	  list.setVisible(true); list.setEnabled(true);
	  new Alert(list,"Connection to server failed\n"+e);  
	  list.authOK = e.getMessage().indexOf("code: 401",0)==-1;
	  return;
	}
	
	list.removeAll();
	Vector vec = (Vector) data.get("child");
	Vector existVec = (Vector) data.get("exist");

	// exist holds one flag per child and must be at least as long as vec. With children "u1!a","b"
	// and exist "YN", the list shows "u1!a" and "[b]".
	if (vec!=null && existVec!=null) { 
	  String exist = existVec.elementAt(0).toString();
	  for (int i=0;i<vec.size();i++) {
	    String elt = vec.elementAt(i).toString();
	    if (exist.charAt(i)=='N' && elt.charAt(0)!='[') elt = "["+elt+"]";
	    list.add( elt ); 
	  } 
	  list.refreshOK = true;
	  list.authOK    = true;
	} 
	else new Alert(list,"Failed to list objects"); 
	
	list.setVisible(true);
	// A window laid out while the list was hidden left it out, so its container is laid out
	// again, on the event thread as this thread holds the list's monitor.
	final Container box = list.getParent();
	if (box != null) EventQueue.invokeLater(new Runnable() { public void run() { box.validate(); } });
	list.setEnabled(true);
	list.enableMenuItems();
	list.refreshed = true;
	list.notifyAll();

	// Listeners run on this background thread while the list's monitor is held.
	if (notify) list.notifyListeners();
      }
    }
  }

  /** Refreshes the list from the database and notifies any listeners
    * subscribed to us.
    */

  public void refresh() {
    refresh(true);
  }

  /** Refreshes the list from the database.  If notify==true then any
    * listeners subscribed to us will be updated.  If not, then the
    * listeners will not be notified of any update.  
    *
    *@param notify flag indicating whether to notify listeners on refresh
    */

  public void refresh(boolean notify) {
    // Unsaved edits from the add/remove frame are lost by a refresh, so the user must confirm.
    // A refresh cancelled here leaves the flags and data of the last one.
    if (modified) {
      OKCancelDialog ok = new OKCancelDialog(Alert.findFrame(this),
					     "Changes will be lost");
      if (!ok.isAccepted()) return;
    }

    // Cleared before the thread starts so isRefreshed() reads false until it finishes.
    refreshed = false;
    refreshOK = false;
    authOK    = false;
    data      = null;

    ListChildrenThread lThread = new ListChildrenThread(this); 
    // Set before start() so the thread reads it.
    lThread.notify = notify;
    lThread.start();
  }

  /** Run in the background to actually send an update to the 
    * server.
    */

  static class UpdateDatabaseThread extends Thread {
    private final ObjectsList list;

    UpdateDatabaseThread(ObjectsList list) { this.list=list; }

    public void run() {
      synchronized(list) {
	Hashtable data = new Hashtable(10); 
        data.put("parent.type",list.parent.getTypeString());
        data.put("parent.name",list.parent.getName());
        data.put("parent.owner",list.parent.getOwner());
        data.put("childType",ObjectID.getTypeString(list.type));

	Vector name  = new Vector(list.getItemCount());
	Vector owner = new Vector(list.getItemCount());

        for (int i=0;i<list.getItemCount();i++) {
	  String userAndName = list.getItem(i);

	  // [] denotes special file in server, not to be sent back

	  if (userAndName.charAt(0)!='[') {
	    int separator = userAndName.indexOf('!');
	    if (separator>0) {
	      owner.addElement(userAndName.substring(0,separator));
	      name.addElement(userAndName.substring(separator+1));
	    } else {
	      // Entries without an owner prefix get the current user, as ObjectID parsing does.
	      owner.addElement(list.auth.getUser());
	      name.addElement(userAndName);
	    }
	  }
        }

        data.put("child.name",name);
        data.put("child.owner",owner);
	
	try {
	  CGIDataHandler h = new CGIDataHandler( new URL(SedatProperties.get("02-O-SC")),
						 "addRemoveChildren",list.auth); 
	  h.sendData( data );
	  data = h.readData(); 
	  // modified stays true when the server reports failure, so the next refresh asks for
	  // confirmation. Exceptions leave it unchanged.
	  list.modified = !CGIDataHandler.statusOK(list,data);
	  
	} catch (FileNotFoundException e) { 
	  new Alert(list,"Bad authorisation\n"+e); return;
	} catch (IOException e) { 
	  new Alert(list,"Connection to server failed\n"+e); return;
        }	
      }
    }
  }

  /** Sends the content list selected on the list to the database
    */

  public void updateDatabase() {
    UpdateDatabaseThread uThread = new UpdateDatabaseThread(this);
    updateThread = uThread;
    uThread.start(); 
  }

  /** Updates the list with the specified list of names. This then
    * sends the new contents to the database, and notifies
    * all subscribed listeners that we have changed.
    *@param list list of contents to put into the ObjectsList
    */

  public void updateDisplay(String[] list) {
    removeAll();
    for (int i=0;i<list.length;i++) add(list[i]);
    // Asynchronous: listeners below are told of the change before the server replies.
    updateDatabase();
    notifyListeners();
  }

  /** Notifies all subscribed listeners for any ListEvent
    * which occur on this list.
    */

  protected void notifyListeners() { 
    notifyListeners(new ListEvent(this,type));
  }

  /** Notifies all subscribed listeners for any ListEvent
    * which occur on this list.
    */

  protected void notifyListeners(ListEvent event) { 
    Enumeration en = listListeners.elements();
    while (en.hasMoreElements()) ( (ListListener)en.nextElement() ).
				   listChanged(event); 
  }
  
  /** Routines to allow classes to subscribe themselves as being
    * interested in finding out their list has been modified.
    */

  public void addListListener(ListListener listener) {
    // Duplicates are ignored, matched by equals(Object).
    if (!listListeners.contains(listener)) listListeners.addElement(listener);
  }

  /** Returns true if the last refresh call has finished.
    */

  public boolean isRefreshed() { return refreshed; }

  /** Returns true if the last refresh call received a valid list
    * from the server.
    */

  public boolean refreshedOK() { return refreshOK; }

  /** Returns true if the last refresh call was not refused
    * authorisation by the server. 
    */

  public boolean authorisedOK() { return authOK; }
}
