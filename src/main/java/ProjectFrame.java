/*
 * Shows one project in a window: a description box above a two-by-two grid of dataset, query, tool
 * and user lists, with a menu bar built partly from each list's own menu. The constructor builds
 * the widgets first; fetchData then refreshes the lists and starts OpenThread to load the
 * description from the server. Changes the lists report through listChanged refresh the related
 * lists and mark the project modified. closeFrame also compares the description with the last
 * loaded or saved text and offers to save. Saving pushes each list's changes and then runs
 * SaveThread, which posts the description and may close the window afterwards.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class ProjectFrame
  extends Frame
  implements WindowListener, ListListener {

  /**
   * Credentials and connection used for every server request; fetchData may replace it.
   */
  private Authoriser auth;
  private ObjectID theProject;
  private TextArea descriptionArea = null;

  private DatasetsList datasetsList = null;
  private QueriesList  queriesList  = null;
  private ToolsList    toolsList    = null;
  private UsersList    usersList    = null;

  private MenuBar menuBar   = null;
  private Menu    datasetsMenu, toolsMenu, queriesMenu, usersMenu;

  /**
   * Set by any list event and cleared after a load or a successful save; closeFrame also counts a
   * description that differs from originalDescription as a change.
   */
  private boolean modified = false;
  /**
   * Text last loaded from or saved to the server, the baseline closeFrame compares the text area
   * against.
   */
  private String originalDescription = "";

  public ProjectFrame(ObjectID project, Authoriser a) {
    theProject = project;
    auth       = a;
    this.setResizable(true);
    this.setSize(new Dimension(600, 500));
    this.setResizable(true);
    addWindowListener(this);
    makeGUI();
    // Must follow makeGUI, because fetchData refreshes the lists and OpenThread writes to
    // descriptionArea, and all of these are null until makeGUI creates them.
    fetchData(auth);
  }

  private void makeGUI() {
    setTitle("PROJECT : "+theProject.getOwnerAndName()+
	     " | "+auth.getConnection());
    GridBagLayout  mainLayout = new GridBagLayout();
    setLayout(mainLayout);
    Panel descriptionPanel = new Panel();
    Panel childrenPanel = new Panel();
    GridBagConstraints gbc =
      Sedat.makeGridCons(0,0,1,1, 100,25, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0,0,0,0,0,0);
    this.add(descriptionPanel, gbc);
    // The same constraints object is reused for row 1 with weighty 100, so the list grid is
    // weighted to take extra height.
    gbc.gridy = 1;
    gbc.weighty = 100;
    this.add(childrenPanel, gbc);

    // Assemble description panel and area
    descriptionPanel.setLayout(new BorderLayout());
    Label descriptionLabel = new Label("Project Description");
    descriptionPanel.add("North", descriptionLabel);
    descriptionArea = new TextArea(4, 80);
    // Starts read-only; OpenThread makes it editable only when the signed-in user owns the
    // project.
    descriptionArea.setEditable(false);
    descriptionPanel.add("Center", descriptionArea);

    // Assemble all the list panels
    childrenPanel.setLayout(new GridLayout(2,2));
    // The 2x2 grid fills row by row in the order the panels are added below: datasets and queries
    // on top, tools and users underneath.
    Panel datasetsPanel = new Panel();
    datasetsPanel.setLayout(new BorderLayout());
    datasetsPanel.add("North", new Label("Datasets"));
    // The project is passed both as the parent and as the enclosing project of each list.
    datasetsList = new DatasetsList(5,true, theProject, theProject, auth);
    datasetsList.addListListener(this);
    datasetsPanel.add("Center", datasetsList);
    datasetsMenu = datasetsList.getMenu();

    Panel queriesPanel = new Panel();
    queriesPanel.setLayout(new BorderLayout());
    queriesPanel.add("North", new Label("Queries"));
    queriesList = new QueriesList(5,true, theProject, theProject, auth);
    queriesList.addListListener(this);
    queriesPanel.add("Center", queriesList);
    queriesMenu = queriesList.getMenu();
    
    Panel toolsPanel = new Panel();
    toolsPanel.setLayout(new BorderLayout());
    toolsPanel.add("North", new Label("Tools"));
    toolsList = new ToolsList(5,true, auth, theProject, theProject, null);
    toolsList.addListListener(this);
    toolsPanel.add("Center", toolsList);
    toolsMenu = toolsList.getMenu();

    Panel usersPanel = new Panel();
    usersPanel.setLayout(new BorderLayout());
    usersPanel.add("North", new Label("Users"));
    // Unlike the other three lists, this one is created with multiple mode off.
    usersList = new UsersList(5,false, theProject, theProject, auth);
    usersList.addListListener(this);
    usersPanel.add("Center", usersList);
    usersMenu = usersList.getMenu();
    
    childrenPanel.add(datasetsPanel);
    childrenPanel.add(queriesPanel);
    childrenPanel.add(toolsPanel);
    childrenPanel.add(usersPanel);
    
    // Make menu bar
    Menu projectMenu = new Menu("Project");
    MenuItem mi = new MenuItem("Save");
    mi.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
	saveDetails(false);
      }
    });
    projectMenu.add(mi);
    mi = new MenuItem("Close");
    mi.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	closeFrame();
      }
    });
    projectMenu.add(mi);

    menuBar = new MenuBar();
    menuBar.add(projectMenu);
    // Each list supplies its own menu, so the bar reads Project, Datasets, Queries, Tools, Users.
    menuBar.add(datasetsMenu);
    menuBar.add(queriesMenu);
    menuBar.add(toolsMenu);
    menuBar.add(usersMenu);

    HelpItem[] helpItems = new HelpItem[1];
    helpItems[0] = 
      new HelpItem("help.window.project", "Project Window");
    menuBar.setHelpMenu(new SedatHelpMenu(helpItems, auth));
    setMenuBar(menuBar);

    Sedat.setColors(this);

    pack();
  }

  // Window Listener
  public void windowClosing    (WindowEvent event) { closeFrame(); }
  public void windowOpened     (WindowEvent event) { }
  public void windowIconified  (WindowEvent event) { }
  public void windowDeiconified(WindowEvent event) { }
  public void windowClosed     (WindowEvent event) { }
  public void windowActivated  (WindowEvent event) { }
  public void windowDeactivated(WindowEvent event) { }

  public void closeFrame() {
    // Once a list event has set modified, an unchanged description does not clear it; otherwise a
    // single edited character is enough to prompt.
    modified = (modified || 
		!originalDescription.equals(descriptionArea.getText()));
    if ( modified ) {
      String message = theProject.getOwnerAndName()+
	" has been modified.  Save it?";
      OKCancelDialog dialog = new OKCancelDialog(this, message);
      if ( dialog.isAccepted() ) {
	saveDetails(true);
      } else {
	// Declining to save leads to a second question, and the window closes unsaved only if that one
	// is accepted; cancelling both leaves it open.
	dialog = new OKCancelDialog(this, "Close project window?");
	if ( dialog.isAccepted() ) {
	  dispose();
	}
      }
    } else {
      dispose();
    }
  }

  static class SaveThread extends Thread {

    /**
     * Set by saveDetails before the thread starts and read in the finally block to decide whether
     * to close the frame.
     */
    public boolean dispose;
    private final ProjectFrame frame;

    SaveThread(ProjectFrame frame) {
      this.frame = frame;
      dispose = false;
    }

    public void run() {
      // Send the project description to the server
      Pending pending = new Pending(frame, "Saving project...");
      // The project identity and the current text are sent as string keys to the projectSave
      // handler.
      Hashtable data = new Hashtable(4);
      // Setup the project identifier to send
      data.put("project.type", frame.theProject.getTypeString());
      data.put("project.name", frame.theProject.getName());
      data.put("project.owner", frame.theProject.getOwner());
      String description = frame.descriptionArea.getText();
      data.put("description", description);
      try {
	CGIDataHandler h = 
	  new CGIDataHandler(new URL(SedatProperties.get("02-P-Sa")), 
			     "projectSave", frame.auth);
	h.sendData(data);
	// On an OK status the flags are reset, so a later closeFrame sees no pending change unless the
	// text is edited again.
	data = h.readData();
	// Check the status
	if ( CGIDataHandler.statusOK(frame, data) ) {
	  // Not modified from original
	  frame.modified = false;
	  // Update the original description to the text sent
	  frame.originalDescription = description;
	}
      } catch (IOException e) {
	new Alert(frame, 
		  "Connection to server failed."+e);
	return;
      } finally {
	pending.dispose();
	// Runs even after the IOException return; a save-and-close closes the window only when the
	// save succeeded, so a failed one keeps it open with its edits.
	if ( dispose && !frame.modified ) {
	  frame.dispose();
	}
      }
    }
  }

  /**
   * Pushes each list's pending changes in the calling thread, then posts the description on a
   * background thread; with dispose true the window closes only once that save succeeds.
   */
  public void saveDetails(boolean dispose) {
    // Update the database of all lists
    datasetsList.updateDatabase();
    queriesList .updateDatabase();
    toolsList   .updateDatabase();
    usersList   .updateDatabase();

    // Save the description
    SaveThread sThread = new SaveThread(this);
    // Must be set before start(), since the thread reads it when it finishes.
    sThread.dispose = dispose;
    sThread.start();
  }

  // Implements ListListener

  public void listChanged(ListEvent e) {

    int eType = e.getType();
    int aType = e.getAffects();

    // Always refresh the list related to the affected type
    switch( aType ) {
    case ObjectID.QUERY : queriesList.refresh(false); break;
    case ObjectID.TOOL : toolsList.refresh(false);   break;
    case ObjectID.DATASET : datasetsList.refresh(false); break;
    default: break;
    }
    // If changed type is the same as its effect then ignore it,
    // else update this too.
    if ( eType != aType ) {
      // For example, a DATASET change affecting QUERY refreshes the queries list above and the
      // datasets list here. A TOOL change affecting QUERY refreshes only queries, because the TOOL
      // case skips that pairing. Types matching no case refresh nothing.
      switch( eType ) {
      case ObjectID.QUERY : queriesList.refresh(false); break;
      case ObjectID.TOOL : if ( aType != ObjectID.QUERY ) {
                            toolsList.refresh(false);
                          }
                          break;
      case ObjectID.DATASET : datasetsList.refresh(false); break;
      default: break;
      }
    }

    // Any list event, even one whose types match no case, marks the project as needing a save.
    modified = true;
  }

  static class OpenThread extends Thread {
    /* Loads current data from server */

    private final ProjectFrame frame;

    OpenThread(ProjectFrame frame) {
      this.frame = frame;
    }

    public void run() {

      // Fetch the project description from the server
      Hashtable data = new Hashtable(4);
      // Setup the project identifier to send
      data.put("object.type", frame.theProject.getTypeString());
      // The open request names the project under object.* keys, unlike the project.* keys used
      // when saving.
      data.put("object.name", frame.theProject.getName());
      data.put("object.owner", frame.theProject.getOwner());
      try {
	CGIDataHandler h = 
	  new CGIDataHandler(new URL(SedatProperties.get("02-P-Op")), 
			     "projectOpen", frame.auth);
	h.sendData(data);
	// The reply's "description" entry is a Vector whose first element becomes the project text.
	data = h.readData();
	Vector vec = (Vector)data.get("description");
	// Check the status
	if ( CGIDataHandler.statusOK(frame, data) ) {
	  frame.originalDescription = vec.elementAt(0).toString();
	  frame.descriptionArea.setText(frame.originalDescription);
	  // Only the owner may edit; other users see the text read-only.
	  frame.descriptionArea.setEditable
	    ( frame.auth.getUser().equals( frame.theProject.getOwner() ));
	}
      } catch (IOException e) {
	new Alert(frame, 
		  "Connection to server failed."+e);
      }
      // Runs whether the load succeeded or failed, so the window starts unmodified either way.
      frame.modified = false;
      
    }
  }

  /**
   * Replaces the stored authoriser, refreshes all four lists, then loads the description on its
   * own thread so the caller does not wait for that request.
   */
  public void fetchData(Authoriser auth) {
    this.auth = auth;

    // Refresh each list
    datasetsList.refresh(false);
    toolsList   .refresh(false);
    queriesList .refresh(false);
    usersList   .refresh(false);

    // Load the project description in a separate thread
    OpenThread oThread = new OpenThread(this);
    oThread.start();
  }
}
