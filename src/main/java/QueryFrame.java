import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** Represents a query in its own window.
 *  
 *  @see QueryList
 */
public class QueryFrame extends Frame implements WindowListener,ListListener {

  /** Authorisation information for this client. */
  private Authoriser auth;

  /** Identity information for this query. */
  private ObjectID theQuery;

  /** Identity of the project in which this query appears. */
  private ObjectID theProject;

  /** Text area for query description. */
  private TextArea descriptionArea = null;

  /** Container for the query label, signature field and run button. */
  private Panel descriptionTop = null;

  /** Display field for query signature. */
  private TextField signatureField = null;

  /** The list of datasets associated with the parent project. */
  private DatasetsList datasetsList = null;

  /** The list of figures associated with this query. */
  private FiguresList figuresList = null;

  /** The list of users associated with this query. */
  private UsersList usersList = null;

  /** The list of instances of this query. */
  private InstanceList instanceList = null;

  /** Panel representing mapping of datasets onto tool inputs. */
  private MapPanel mapPanel = null;

  /** Scroll pane for the mapping of datasets onto tool inputs. */
  private ScrollPane mappingPane = null;

  /** Container for the list of query instances. */
  private Panel instancePanel = null;

  /** Scroll pane for the list of query instances. */
  private ScrollPane instancePane = null;

  /** Container for log textarea. */
  private Panel logPanel = null;

  /** Text area displays the log. */
  private TextArea logArea = null;

  /** Menubar in the query window. */
  private MenuBar menuBar = null;

  /** This menu item initiates a job. */
  private MenuItem runItem = null;

  /** Menu showing datasets for this query. */
  private Menu datasetsMenu = null;

  /** Menu showing descriptions of the figures for this query. */
  private Menu figuresMenu = null;

  /** Menu showing details of the users of this query. */
  private Menu usersMenu = null;

  /** This button initiates a job. */
  private Button runButton = null;

  /** Flag indicates query has been changed. */
  private boolean modified = false;

  /** Keeps the original query description. */
  private String originalDescription = "";

  /** The last save started, which a run waits for. */
  private Thread saveThread = null;

  /** Constructor takes query and project identities
   *  and authorisation.
   *  @param theQuery The query identity
   *  @param theProject The project identity
   *  @param auth The authorisation state
   */
  public QueryFrame(ObjectID theQuery,ObjectID theProject,Authoriser auth) {
    this.theQuery = theQuery;
    this.theProject = theProject;
    this.auth = auth;
    setResizable(true);
    setSize(new Dimension(600,800));
    setResizable(true);
    addWindowListener(this);
    makeGUI();
    // fetchData must follow makeGUI because it refreshes the lists that makeGUI creates.
    fetchData(this.auth);
  }

  /** Constructs the GUI for the query display. */
  private void makeGUI() {
    setTitle("Query : "+theQuery.getOwnerAndName()+" | "+auth.getConnection());
    BorderLayout mainLayout = new BorderLayout();
    mainLayout.setVgap(10);
    setLayout(mainLayout);
    Panel descriptionPanel = new Panel(),
          childrenPanel = new Panel(),
          detailsPanel = new Panel();
    add(descriptionPanel,BorderLayout.NORTH);
    add(childrenPanel,BorderLayout.CENTER);
    add(detailsPanel,BorderLayout.EAST);
    descriptionPanel.setLayout(new BorderLayout());
    descriptionTop = new Panel(new FlowLayout(FlowLayout.LEFT));
    descriptionTop.add(new Label("Query - "+theQuery.getOwnerAndName()+" in "+
                            theProject.getOwnerAndName()+" : "));
    signatureField = new TextField();
    signatureField.setEditable(false);
    descriptionTop.add(signatureField);
    runButton = new Button("Run query");
    // Run stays disabled until updateSignature has seen the loaded mapping.
    runButton.setEnabled(false);
    runButton.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        submitQuery();
      }
    });
    descriptionTop.add(runButton);
    descriptionArea = new TextArea(4,80);
    descriptionArea.setEditable(false);
    descriptionPanel.add(descriptionTop,BorderLayout.NORTH);
    descriptionPanel.add(descriptionArea,BorderLayout.CENTER);
    // One column with any number of rows, so the three lists share the height equally.
    childrenPanel.setLayout(new GridLayout(0,1));
    Panel datasetsPanel = new Panel();
    datasetsPanel.setLayout(new BorderLayout());
    datasetsPanel.add(new Label("Datasets (Project)"),BorderLayout.NORTH);
    datasetsList = new DatasetsList(5,true,theProject,theProject,auth);
    datasetsList.addListListener(this);
    datasetsPanel.add(datasetsList,BorderLayout.CENTER);
    // The list menus are taken here so that they can be added to the menu bar below.
    datasetsMenu = datasetsList.getMenu();
    Panel figuresPanel = new Panel();
    figuresPanel.setLayout(new BorderLayout());
    // The string constraints "North" and "Center" are the same as BorderLayout.NORTH and CENTER.
    figuresPanel.add("North",new Label("Figures"));
    figuresList = new FiguresList(5,true,theQuery,auth);
    figuresPanel.add("Center",figuresList);
    figuresMenu = figuresList.getMenu();
    Panel usersPanel = new Panel();
    usersPanel.setLayout(new BorderLayout());
    usersPanel.add("North",new Label("Users"));
    usersList = new UsersList(5,false,theQuery,theProject,auth);
    usersList.addListListener(this);
    usersPanel.add("Center",usersList);
    usersMenu = usersList.getMenu();
    childrenPanel.add(datasetsPanel);
    childrenPanel.add(figuresPanel);
    childrenPanel.add(usersPanel);
    // Three equal rows: mapping, instances and log.
    detailsPanel.setLayout(new GridLayout(3,1));
    Panel mappingPanel = new Panel();
    mappingPanel.setLayout(new BorderLayout());
    mappingPanel.add(new Label("Query/Dataset mapping"),BorderLayout.NORTH);
    mappingPane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
    mappingPane.setSize(400,100);
    mappingPanel.add(mappingPane,BorderLayout.CENTER);
    instancePanel = new Panel();
    instancePanel.setLayout(new BorderLayout());
    instancePanel.add(new Label("Query Instances"),BorderLayout.NORTH);
    instancePane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
    instancePane.setSize(400,100);
    instancePanel.add(instancePane,BorderLayout.CENTER);
    instanceList = new InstanceList(this,auth);
    instancePane.add(instanceList);
    logPanel = new Panel();
    logPanel.setLayout(new BorderLayout());
    logPanel.add(new Label("Instance Log"),BorderLayout.NORTH);
    logArea = new TextArea(10,80);
    logArea.setEditable(false);
    logArea.setFont(new Font("Monospaced",Font.PLAIN,12));
    logPanel.add(logArea,BorderLayout.CENTER);
    detailsPanel.add(mappingPanel);
    detailsPanel.add(instancePanel);
    detailsPanel.add(logPanel);
    Menu queryMenu = new Menu("Query");
    MenuItem mi = new MenuItem("Save");
    mi.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveDetails(false);
      }
    });
    queryMenu.add(mi);
    runItem = new MenuItem("Run");
    runItem.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        submitQuery();
      }
    });
    // Same rule as runButton: enabled only by updateSignature.
    runItem.setEnabled(false);
    queryMenu.add(runItem);
    mi = new MenuItem("Show Tool");
    mi.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showTool();
      }
    });
    queryMenu.add(mi);
    mi = new MenuItem("Close");
    mi.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeFrame();
      }
    });
    queryMenu.add(mi);
    menuBar = new MenuBar();
    menuBar.add(queryMenu);
    menuBar.add(datasetsMenu);
    menuBar.add(figuresMenu);
    menuBar.add(usersMenu);
    HelpItem[] helpItems = {
      new HelpItem("help.window.query","Query Window")
    };
    menuBar.setHelpMenu(new SedatHelpMenu(helpItems,auth));
    setMenuBar(menuBar);
    Sedat.setColors(this);
    pack();
  }

  /** Handle closing this window without destroying
   *  the query. */
  public void windowClosing(WindowEvent e) {
    // The close box goes through closeFrame, so unsaved changes are offered for saving. The window
    // is disposed only once the user confirms.
    closeFrame();
  }

  public void windowOpened(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  /** Closes the query window.
   * If the query or its description has been modified, the user
   * is asked whether to save it, and otherwise whether to close
   * the window without saving. */
  public void closeFrame() {
    // Description edits have no listener, so they are detected by comparing the text with
    // originalDescription. That field is set when the query loads and after a save the server accepts.
    modified = modified || (!originalDescription.equals(descriptionArea.getText()));
    if (modified) {
      String message = theQuery.getOwnerAndName()+" has been modified.  Save it?";
      OKCancelDialog dialog = new OKCancelDialog(this,message);
      if (dialog.isAccepted()) {
        // The save thread closes the window once the server has stored the query.
        saveDetails(true);
      }
      else {
        dialog = new OKCancelDialog(this,"Close Query window?");
        if (dialog.isAccepted()) {
          this.dispose();
        }
      }
    }
    else {
      this.dispose();
    }
  }

  /** Shows the tool for this query. */
  private void showTool() {
    // There is no tool to show until the mapping has loaded.
    if (mapPanel == null) return;
    Map theMap = mapPanel.getTheMap();
      // The tool comes from the first mapping element. An empty mapping vector makes elementAt(0)
      // throw.
      MapElement firstElement = (MapElement)theMap.getMapVector().elementAt(0);
      // The tool is identified under the current user, not under the query owner.
      ObjectID theTool = new ObjectID(ObjectID.TOOL,firstElement.getTheTool(),auth.getUser());
      ToolFrame toolFrame = new ToolFrame(theTool,theProject,auth);
      toolFrame.show();
  }

  /** Helper class to perform save in a separate thread. */
  static class SaveThread extends Thread {
    private final QueryFrame frame;
    boolean dispose;

    SaveThread (QueryFrame frame) {
      super();
      this.frame = frame;
      dispose = false;
    }

  	public void run() {
      // Until the mapping has loaded there is nothing to save, and saving would blank the query.
      if (frame.mapPanel == null) return;
      Hashtable data = new Hashtable(4);
      data.put("query.type",frame.theQuery.getTypeString());
      data.put("query.name",frame.theQuery.getName());
      data.put("query.owner",frame.theQuery.getOwner());
      String description = frame.descriptionArea.getText();
      data.put("description",description);
      Map map = frame.mapPanel.getTheMap();
      Vector mapStringVector = map.toStringVector();
      data.put("mapping",mapStringVector);
      data.put("input",map.getInputSig());
      data.put("output",map.getOutputSig());
      data.put("names",map.getInputNames());
      // Pending indicator
      Pending pending = new Pending(frame,"Saving query ...");
      try {
        CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-Q-Sa")),"Querysave",frame.auth);
        h.sendData(data);
        data = h.readData();
        if (CGIDataHandler.statusOK(frame,data)) {
          // The saved description becomes the new baseline, and the flag is cleared, only when
          // the server reports success. After a failed save, closeFrame still sees the changes.
          frame.originalDescription = description;
          frame.modified = false;
          if (dispose) {
            frame.dispose();
          }
        }
      }
      catch (IOException e) {
        new Alert(frame,"Connection to server failed."+e);
      }
      // The pending indicator is disposed both after a reply and after a connection failure.
      pending.dispose();
      return;
    }
  }

  /** Saves details about this query back to the server.
   */
  public void saveDetails(boolean dispose) {
    usersList.updateDatabase();
    SaveThread sThread = new SaveThread(this);
    // Set before start(), because run() reads it only after the save succeeds.
    sThread.dispose = dispose;
    saveThread = sThread;
    sThread.start();
  }

  /** Helper class to perform submission in a separate thread. */
  static class SubmitThread extends Thread {
    private final QueryFrame frame;

    SubmitThread (QueryFrame frame) {
      super();
      this.frame = frame;
    }

    public void run() {
      // A save started before, as when Run asks to save first, ends before the run is asked for.
      Thread save = frame.saveThread;
      if (save != null) try { save.join(); } catch (InterruptedException e) {}
      Hashtable data = new Hashtable(6);
      data.put("project.type",frame.theProject.getTypeString());
      data.put("project.name",frame.theProject.getName());
      data.put("project.owner",frame.theProject.getOwner());
      data.put("query.type",frame.theQuery.getTypeString());
      data.put("query.name",frame.theQuery.getName());
      data.put("query.owner",frame.theQuery.getOwner());
      // Pending indicator
      Pending pending = new Pending(frame,"Starting query ...");
      try {
        CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-Q-Ru")),"QueryRun",frame.auth);
        h.sendData(data);
        data = h.readData();
        CGIDataHandler.statusOK(frame,data);
        // The instance list is refetched whether or not statusOK reported success.
        frame.instanceList.fetchData();
        pending.dispose();
      }
      catch (IOException e) {
        new Alert(frame,"Connection to server failed."+e);
        pending.dispose();
      }
      return;
    }
  }

  /** Submits the query for processing.  If the query has been
   *  modified, it is only submitted once the user agrees to save it. */
  public void submitQuery() {
    if (modified) {
      String message = theQuery.getOwnerAndName()+" has been modified.  Save it?";
      OKCancelDialog dialog = new OKCancelDialog(this,message);
      // If the user declines to save a modified query, nothing is submitted. If the user accepts,
      // the save and submit threads are started one after the other, and the submit waits for
      // the save to end.
      if (dialog.isAccepted()) {
        saveDetails(false);
        SubmitThread sThread = new SubmitThread(this);
        sThread.start();
      }
    }
    else {
      SubmitThread sThread = new SubmitThread(this);
      sThread.start();
    }
  }

  /** Called to do processing when an action is performed
   *  on a list.  Refreshes the mapping panel on an event
   *  of type DATASET, since this may affect the query mapping.
   *  Any list change marks the query as modified.
   *  @param e List event information
   */
  public void listChanged(ListEvent e) {
    int type = e.getType();
    // mapPanel stays null until OpenThread has loaded the mapping. List events that arrive earlier
    // only set the modified flag. Only events of type DATASET refresh the mapping and repack the window.
    if ((mapPanel != null) && (type == ObjectID.DATASET)) {
      mapPanel.update();
      pack();
    }
    modified = true;
  }

  /** Helper class to perform open in a separate thread. */
  static class OpenThread extends Thread {
    private final QueryFrame frame;

    OpenThread (QueryFrame frame) {
      super();
      this.frame = frame;
    }

    public void run() {
      Hashtable data = new Hashtable(6);
      data.put("project.type",frame.theProject.getTypeString());
      data.put("project.name",frame.theProject.getName());
      data.put("project.owner",frame.theProject.getOwner());
      data.put("query.type",frame.theQuery.getTypeString());
      data.put("query.name",frame.theQuery.getName());
      data.put("query.owner",frame.theQuery.getOwner());
      try {
        CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-Q-Op")),"QueryOpen",frame.auth);
        h.sendData(data);
        data = h.readData();
        if (CGIDataHandler.statusOK(frame,data)) {
          // Only the first element of the returned description vector is shown.
          Vector vec = (Vector)data.get("description");
          frame.originalDescription = vec.elementAt(0).toString();
          frame.descriptionArea.setText(frame.originalDescription);
          // Only the query owner may edit the description.
          boolean canEdit = frame.auth.getUser().equals(frame.theQuery.getOwner());
          frame.descriptionArea.setEditable(canEdit);
          vec = (Vector)data.get("mapping");
          Map map = new Map (vec);
          // The map panel is built here, after the datasets list exists, because it is given that
          // list.
          frame.mapPanel = new MapPanel(map,frame.datasetsList,null);
          frame.mappingPane.add(frame.mapPanel);
          frame.mapPanel.update();
          // Outputs are disabled after update so that update cannot leave them enabled.
          frame.mapPanel.disableOutputs();
          frame.updateSignature();
          frame.pack();
        }
      }
      catch (IOException e) {
        new Alert(frame,"Connection to server failed."+e);
      }
      // updateSignature sets modified to true while the query is being loaded, so the flag is
      // cleared here after the load. Without this, a freshly opened query would always ask to be
      // saved. The flag is also cleared when the load fails.
      frame.modified = false;
    }
  }

  /** Fetches the data associated with this query.  Stores the
   *  authorisation info, refreshes the datasets, figures, users
   *  and instance lists, and loads the description and mapping.
   *  @param auth The new authorisation info. for this client.
   */
  public void fetchData(Authoriser auth) {
    // The new authorisation is stored before any list is refreshed or the open thread starts.
    this.auth = auth;
    datasetsList.refresh(false);
    figuresList.refresh(false);
    usersList.refresh(false);
    instanceList.fetchData();
    OpenThread oThread = new OpenThread(this);
    oThread.start();
  }

  /** Helper class to perform log display in a separate thread. */
  static class LogThread extends Thread {
    private String instanceName;

    private final QueryFrame frame;

    public LogThread (QueryFrame frame,String instanceName) {
      super();
      this.frame = frame;
      this.instanceName = instanceName;
    }

    public void run() {
      Hashtable data = new Hashtable(4);
      data.put("object.type",frame.theQuery.getTypeString());
      data.put("object.name",frame.theQuery.getName());
      data.put("object.owner",frame.theQuery.getOwner());
      data.put("instance.name",instanceName);
      try {
        CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-L-Ge")),"logGet",frame.auth);
        h.sendData(data);
        data = h.readData();
        if (CGIDataHandler.statusOK(frame,data)) {
          Vector vec = (Vector)data.get("log.contents");
          frame.logArea.setText(vec.elementAt(0).toString());
        }
      }
      catch (IOException e) {
        new Alert(frame,"$Id: QueryFrame.java,v 1.15 2004/06/28 11:22:05 devuser Exp $ : Connection to server failed."+e);
      }

    }
  }

  /** Shows the log for a particular job instance.
   *  @param instanceName The job instance of interest.
   */
  public void showLog(String instanceName) {
    // Each call starts a new thread. If calls overlap, the last reply to arrive fills logArea.
    LogThread lThread = new LogThread(this,instanceName);
    lThread.start();
  }

  /** Called to update the query signature when inputs or
   *  outputs are changed via the MapPanel.  Makes the Run
   *  menu item available if the query has no inputs.
   *  Set modified flag to true;
   */
  public void updateSignature() {
    Map map = mapPanel.getTheMap();
    String inputSig = map.getInputSig();
    String outputSig = map.getOutputSig();
    signatureField.setText(inputSig+"->"+outputSig);
    // The field is made one column wider than its text, so "A->B" (4 characters) gets 5 columns.
    // validate re-lays out descriptionTop so the wider field is shown.
    signatureField.setColumns(signatureField.getText().length()+1);
    descriptionTop.validate();
    modified = true;
    // Run is enabled only when the mapping has no inputs, that is, when the input signature is
    // empty. For example, an input signature of "" with an output signature of "T" shows "->T" and
    // enables Run.
    runItem.setEnabled(inputSig.equals(""));
    // The button always mirrors the Run menu item.
    runButton.setEnabled(runItem.isEnabled());
  }

  public ObjectID getTheQuery() {
    return theQuery;
  }

  /** Clears the log display.
   */
  public void clearLog() {
    logArea.setText("");
  }

}
