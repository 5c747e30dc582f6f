/*
 * Shows a list of tools and acts on menu commands (open, create, delete, copy, create query,
 * keyword search, add to map), which actionPerformed routes by command string. Create, delete and
 * create-query send a Hashtable of form fields through CGIDataHandler to a URL looked up in
 * SedatProperties, then check the reply with statusOK. Each refresh clears ioSet and starts a
 * RefreshThread. That thread waits on the list's monitor until the inherited refresh is done,
 * rebuilds the input, output and names tables keyed by item string, then sets ioSet and wakes
 * other waiters. addToMap reads those tables to pass a tool's data to the MapProvider.
 */
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ToolsList extends ObjectsList implements Deleter{
    /**
     * The label, command, enable and disable arrays are parallel, so entry i of each describes one
     * menu item; a new command needs an element at the same position in all four.
     */
    private String[]
	myLabels = {"Open", "Create", "Delete",
		    "Copy", "Create query", "Keyword search",
		    "Add to map"};
    private String[] myCommands = {"open", "create", "delete",
				   "copy", "createquery", "keywords",
				   "add"};
    private boolean[] myEnable = {false, true, false, 
				  false, false, true,
				  false};
    /**
     * All entries start false. The constructor marks every entry after "open" when there is no
     * parent, and disableAddToMap rewrites the "add" entry.
     */
    private boolean[] myDisable = {false, false, false, 
				   false, false, false,
				   false};
    /**
     * Keyed by tool item string, with String values; RefreshThread and updateDisplay fill them.
     */
    private Hashtable inputs, outputs, names;
    /**
     * False from the start of a refresh until RefreshThread has rebuilt the tables.
     */
    private boolean ioSet;
    private MapProvider mapper;

    public ToolsList(int rows, boolean multipleMode, Authoriser auth,
		     ObjectID parent, ObjectID project, MapProvider mapper){
	super(rows, multipleMode, parent, project, auth);
	inputs = new Hashtable();
	outputs = new Hashtable();
	names = new Hashtable();
	ioSet = false;
	// With a null parent every command except open is marked disabled, since create and delete
	// read parent fields.
	if(parent == null) for(int i = 1; i < myDisable.length; i ++)
	    myDisable[i] = true;
	singleLabels = myLabels;
	singleCommands = myCommands;
	singleEnable = myEnable;
	singleDisable = myDisable;
	type = ObjectID.TOOL;
	this.mapper = mapper;
	createMenu();
	// With a null mapper the add-to-map entry is marked disabled.
	disableAddToMap(mapper == null);
    }

    /**
     * A command string must match an entry of myCommands exactly; anything else is ignored.
     */
    public void actionPerformed(ActionEvent event){
	String command = event.getActionCommand();
        if(command.equals("open"))
            open();
	else if(command.equals("create"))
	    create();
	else if(command.equals("delete"))
	    delete();
	else if(command.equals("copy"))
	    copy();
	else if(command.equals("createquery"))
	    createQuery();
 	else if(command.equals("keywords"))
	    keywords();
	else if(command.equals("add"))
	    addToMap();
    }

    // Waits for the list refresh, then fills the per-tool input, output and names tables
    static class RefreshThread extends Thread{
	private final ToolsList list;

	/**
	 * The constructor starts the thread itself, so creating an instance is enough.
	 */
	public RefreshThread(ToolsList list){
	    this.list = list;
	    start();
	}

	public void run(){
	    // Waits on the list's own monitor until the refresh has finished, waiting again when woken
	    // by another thread's notifyAll before then. An interrupt is ignored.
	    synchronized(list){
		while(list.isRefreshed() == false){
		    try{
			list.wait();
		    }
		    catch(InterruptedException e){
		    }
		}
		// Cleared before refilling, so tools no longer listed lose their entries.
		list.inputs.clear();
		list.names.clear();
		list.outputs.clear();
		if(list.data != null){
		    Vector vec;
		    // Element i of each vector is paired with list item i, e.g. input element 2 is stored
		    // under getItem(2).
		    vec =(Vector)list.data.get("input");
		    if(vec != null)
		 	for(int i = 0; i < vec.size(); i ++)
			    list.inputs.put(list.getItem(i), 
					    vec.elementAt(i));
		    vec =(Vector)list.data.get("names");
		    if(vec != null)
			for(int i = 0; i < vec.size(); i ++)
			    list.names.put(list.getItem(i), 
					   vec.elementAt(i));
		    vec =(Vector)list.data.get("output");
		    if(vec != null)
			for(int i = 0; i < vec.size(); i ++)
			    list.outputs.put(list.getItem(i), 
					   vec.elementAt(i));
		}
		// Set and signalled inside the monitor so threads waiting on the list see ioSet true when
		// they wake.
		list.ioSet = true;
		list.notifyAll();
	    }
	}
    }
    
    /**
     * ioSet is cleared before the inherited refresh so getIoSet reports false until the new thread
     * finishes.
     */
    public void refresh(boolean notify){
	ioSet = false;
	super.refresh(notify);
	new RefreshThread(this);
    }
    public void refresh(){
	refresh(true);
    }
    public boolean getIoSet(){
	return ioSet;
    }

    public void open(String name){
	if(name==null){
	    new Alert(this, "Please select one tool to open.");
	    return;
	}
	// A name starting with '[' marks a tool that is no longer accessible, so it is not opened.
	if(name.charAt(0) == '['){
	    new Alert(this, "Tool no longer accessible");
	    return;
	}
	ObjectID objectID = new ObjectID(ObjectID.TOOL, name, auth.getUser());
	ToolFrame toolFrame = new ToolFrame(objectID, project, auth);
	toolFrame.show();
    }
    public void open(){
	open(getSelectedItem());
    }
    public void create(){
	ObjectCreateDialog createDialog = 
	    new ObjectCreateDialog(Alert.findFrame(this), ObjectID.TOOL);
	
	createDialog.show();
	// A cancelled dialog sends nothing.
	if(!createDialog.succeeded())
	    return;
	Pending pending = new Pending(this, "Creating new tool ...");
	// The new tool is sent with project, parent and tool fields, each given as type, name and
	// owner; the current user becomes the tool's owner.
	Hashtable data = new Hashtable(9);
	data.put("project.type", "P");
	data.put("project.name", project.getName());
	data.put("project.owner", project.getOwner());
	data.put("parent.type", parent.getTypeString());
	data.put("parent.name", parent.getName());
	data.put("parent.owner", parent.getOwner());
	data.put("tool.type", "T");
	data.put("tool.name", createDialog.getName());
	data.put("tool.owner", auth.getUser());
	try{
	    // MalformedURLException is an IOException, so a bad URL property ends in the same
	    // connection alert.
	    CGIDataHandler h =
		new CGIDataHandler(new URL(SedatProperties.get("02-T-Cr")),
				   "toolCreate", auth);
	    h.sendData(data);
	    data = h.readData();
	    pending.dispose();
	    if(CGIDataHandler.statusOK(this, data) == true){
		notifyListeners();
		topLevelRefresh();
	    }
	}
	catch(IOException ex){
	    pending.dispose();
	    new Alert(this, "Connection to server failed.\n" + ex);
	    return;
	}
    }
    public void delete(){
	// This list acts as the Deleter, so its deleteItem performs the removals; listeners are
	// notified once the dialog has been constructed.
	new MultipleDeleteDialog(this, getSelectedItems(), this);
	notifyListeners();
    }

    public void deleteItem(String name){
	ObjectID objectID = new ObjectID(ObjectID.TOOL, name, auth.getUser());
	CGIDataHandler h;
	try{
	    // The connection is built before Pending appears, so a bad URL alerts without a pending
	    // window.
	    h = new CGIDataHandler(new URL(SedatProperties.get("02-T-De")),
				   "toolDelete", auth);
	}
	catch(IOException e){
	    new Alert(this, "Connection to server failed.\n" + e);
	    return;
	}
	Pending pending = new Pending(this, "Deleting tool ...");
	Hashtable data = new Hashtable(3);
	data.put("tool.type", objectID.getTypeString());
	data.put("tool.owner", objectID.getOwner());
	data.put("tool.name", objectID.getName());
	data.put("parent.type", parent.getTypeString());
	data.put("parent.owner", parent.getOwner());
	data.put("parent.name", parent.getName());
	try{
	    h.sendData(data);
	    data = h.readData();
	    pending.dispose();
	}
	catch(FileNotFoundException e){
	    new Alert(this, "Bad authorisation");
	    pending.dispose();
	    return;
	}
	catch(IOException e){
	    new Alert(this, "Connection to server failed." + e);
	    pending.dispose();
	    return;
	}
	// On success only this item is removed locally and the menu states are recomputed; there is no
	// full refresh.
	if(CGIDataHandler.statusOK(this, data) == true){
	    remove(name);
	    enableMenuItems();
	    repaint();
	}
    }

    private void createQuery(){
	String userAndName;
	userAndName = getSelectedItem();
	if(userAndName==null){
	    new Alert(this, "Please select one tool to be a query.");
	    return;
	}
	ObjectID theTool = new ObjectID(ObjectID.TOOL, userAndName, auth.getUser());
	// The query dialog is given the selected tool's name.
	ObjectCreateDialog createDialog =
	    new ObjectCreateDialog(Alert.findFrame(this), ObjectID.QUERY, 
				   theTool.getName());
	createDialog.show();
	if(!createDialog.succeeded())
	    return;
	Pending pending = new Pending(this, "Creating new query ...");
	Hashtable data = new Hashtable(7);
	data.put("query.name", createDialog.getName());
	data.put("project.type", "P");
	data.put("project.name", project.getName());
	data.put("project.owner", project.getOwner());
	data.put("tool.type", "T");
	data.put("tool.name", theTool.getName());
	data.put("tool.owner", theTool.getOwner());
   try{
	    CGIDataHandler h =
		new CGIDataHandler(new URL(SedatProperties.get("02-Q-Cr")),
				   "queryCreate", auth);
	    h.sendData(data);
	    data = h.readData();
	    if(CGIDataHandler.statusOK(this, data) == true)
		notifyListeners(new ListEvent(this, ObjectID.TOOL, ObjectID.QUERY));
	    pending.dispose();
	}
	catch(IOException ex){
	    pending.dispose();
	    new Alert(this, "Connection to server failed.\n" + ex);
	    return;
	}
    }
    private void keywords(){
	GetKeywordDialog gkd = 
	    new GetKeywordDialog(Alert.findFrame(this), project, auth);
	gkd.show();
	if(gkd.succeeded()){
	    // Hashtable keys remove duplicates: old {a,b} and new {b,c} give the three items a, b, c.
	    // Enumeration order is unspecified, so the list order can change.
	    String[] oldTools = getItems();
	    String[] newTools = gkd.getTools();
	    Hashtable allTools = new 
		Hashtable(newTools.length + oldTools.length);
	    for(int i = 0; i < oldTools.length; i ++)
		allTools.put(oldTools[i], Boolean.TRUE);
	    for(int i = 0; i < newTools.length; i ++)
		allTools.put(newTools[i], Boolean.TRUE);
	    // The list is disabled while it is emptied and refilled.
	    setEnabled(false);
	    removeAll();
	    Enumeration enumeration = allTools.keys();
	    while(enumeration.hasMoreElements())
		add(enumeration.nextElement().toString());
	    setEnabled(true);
	    updateDatabase();
	    notifyListeners();
	}
    }

    public void copy(){
	String userAndName;

	userAndName = getSelectedItem();

	if(userAndName == null){
	    new Alert(this, "Please select one tool to copy.");
	    return;
	}
	ObjectID tool = new ObjectID(ObjectID.TOOL, userAndName, auth.getUser());
	CopyDialog copyDialog = 
	    new CopyDialog(Alert.findFrame(this), auth, parent, tool);

	copyDialog.show();
	// A successful copy triggers a full refresh, which starts a new RefreshThread.
	if(copyDialog.succeeded() == true)
	    refresh();
    }

    public void addToMap(){
	String tool = getSelectedItem();
	if(tool == null){
	    new Alert(this, "Please select one to add to the map.");
	    return;
	}
	
	// Hashtable.get returns null for a tool with no entry, which is the case for every tool until
	// RefreshThread has filled the tables.
	if(mapper != null)
	    mapper.addToMap(tool, getInput(tool), getOutput(tool),
			    getNames(tool));
    }

    public void updateDisplay(String[] list){
	// Copies each tool's data from the TOOL list registered with auth. Hashtable rejects null
	// values, so each listed tool must have entries in that list's tables.
	ToolsList tList =(ToolsList)auth.getObjectsList(ObjectID.TOOL);
	for(int i = 0; i < list.length; i ++){
	    inputs.put(list[i], 
		       tList.getInput(list[i]));
	    outputs.put(list[i], 
			tList.getOutput(list[i]));
	    names.put(list[i], 
			tList.getNames(list[i]));
	}
	super.updateDisplay(list);
    }

    public String getInput(String tool){
	return(String)inputs.get(tool);
    }
    public String getOutput(String tool){
	return(String)outputs.get(tool);
    }
    public String getNames(String tool){
	return(String)names.get(tool);
    }

    /**
     * Finds the index of "add" (6 in myCommands) and sets that disable flag. If "add" is absent, i
     * ends equal to the length and nothing is set.
     */
    private void disableAddToMap(boolean disable){
	int i;
	for(i = 0; i < singleCommands.length; i ++)
	    if(singleCommands[i].equals("add"))
		break;
	if(i < singleDisable.length)
	    singleDisable[i] = disable;
	enableMenuItems();
    }
}
