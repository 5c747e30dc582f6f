/*
 * Shows one tool of a project in a window: its description and signature, lists of its datasets,
 * tools and users, a dataset mapping panel and a script editor. The constructor builds the
 * components and then calls fetchData. fetchData refreshes the three lists and starts a
 * FetchThread, which waits for the tools list, loads the tool from the server and creates
 * mapPanel. Saving goes through saveDetails: the lists update their own data first, then a
 * SaveThread sends the description, map and script. closeFrame decides whether to ask for a save
 * from the modified flag and from the current text compared with the baselines that the two
 * threads keep.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * ToolFrame manages the tool window 
 *
 */

public class ToolFrame extends Frame implements ListListener, MapProvider
{
  /**
   * Used for the window title, for every server request, and in FetchThread to decide whether the
   * current user owns the tool and may edit it.
   */
  private Authoriser auth;
  private ObjectID theTool;
  private ObjectID theProject;
  private Panel descriptionTop = null;
  private TextField signatureField = null;
  private TextArea descriptionArea = null;
  private DatasetsList datasetsList = null;
  private ToolsList toolsList = null;
  private UsersList usersList = null;
  private ScrollPane mappingPane = null;
  /**
   * Stays null until FetchThread loads the tool successfully. SaveThread returns early while it is
   * null, and addToMap and updateSignature need it to be set.
   */
  private MapPanel mapPanel = null;
  private Panel scriptTop= null;
  private RestrictedTextField scriptInput = null;
  private RestrictedTextField scriptOutput = null;
  private Button scriptAdd = null;
  private TextAreaFancy scriptArea = null;
  private Label lastModified = null;
  private MenuBar menuBar = null;
  private Menu datasetsMenu = null;
  private Menu toolsMenu = null;
  private Menu usersMenu = null;
  /**
   * Set by listChanged and updateSignature, and cleared by FetchThread and by a successful save.
   * closeFrame ORs it with the text comparisons, so once set it stays set until one of those
   * clears it.
   */
  private boolean modified = false;
  /**
   * Baseline text from the server. With originalScript it lets closeFrame detect edits made in the
   * text areas, which never touch the modified flag.
   */
  private String originalDescription = "";
  private String originalScript = "";
  
  /**
   *
   * creates and shows the window
   *
   * @param theTool The tool 
   * @param theProject The project the tool is in
   * @param auth The Authoriser
   *
   */
  
  public ToolFrame(ObjectID theTool, ObjectID theProject, Authoriser auth)
  {
    this.theTool = theTool;
    this.theProject = theProject;
    this.auth = auth;
    setSize(new Dimension(600,800));
    setResizable(true);
    addWindowListener(new WindowAdapter()
                        {
                          public void windowClosing(WindowEvent event)
                              {
                                closeFrame();
                              }
                        });
    // makeGUI must run first, because fetchData refreshes the lists that makeGUI creates. makeGUI
    // also shows the window before any data arrives.
    makeGUI();
    fetchData(this.auth);
  }
  
  /**
   *
   * makes the GUI and sets up components
   *
   */

  private void makeGUI()
  {
    setTitle( "Tool : " + theTool.getOwnerAndName() + " | " + auth.getConnection());
    GridBagLayout mainLayout = new GridBagLayout();
    setLayout(mainLayout);
    
    Panel descriptionPanel = new Panel();
    Panel childrenPanel = new Panel();
    Panel detailsPanel = new Panel();
    
    GridBagConstraints gbc = Sedat.makeGridCons(0,0,2,1,100,30,
                                                GridBagConstraints.BOTH,
                                                GridBagConstraints.NORTH,
                                                0,0,0,0,0,0);
    add(descriptionPanel,gbc);
    gbc = Sedat.makeGridCons(0,1,1,1,100,100,
                             GridBagConstraints.BOTH,
                                                GridBagConstraints.NORTH,
                                                0,0,0,0,0,0);
    add(childrenPanel,gbc);
    gbc = Sedat.makeGridCons(1,1,1,1,20,100,
                             GridBagConstraints.BOTH,
                             GridBagConstraints.NORTH,
                             0,0,0,0,0,0);
    add(detailsPanel,gbc);
    
    descriptionPanel.setLayout(new BorderLayout());
    descriptionTop = new Panel(new FlowLayout(FlowLayout.LEFT));
    descriptionTop.add(new Label("Description - " + theTool.getOwnerAndName() + " : "));
    signatureField = new TextField();
    signatureField.setEditable(false);
    descriptionTop.add(signatureField);
    lastModified = new Label("");
    descriptionTop.add(lastModified);
    descriptionPanel.add(descriptionTop,"North");
    descriptionArea = new TextArea(4,80);
    descriptionArea.setEditable(false);
    descriptionPanel.add(descriptionArea,"Center");
    
    // SET UP CHILDREN
    
    childrenPanel.setLayout(new GridLayout(3,1));
    
    Panel datasetsPanel = new Panel();
    datasetsPanel.setLayout(new BorderLayout());
    datasetsPanel.add(new Label("Datasets"),"North");
    datasetsList = new DatasetsList(5,true,theTool,theProject,auth);
    datasetsPanel.add(datasetsList,"Center");
    // Each list supplies its own menu, so all three lists must exist before the menu bar is built
    // further down.
    datasetsMenu = datasetsList.getMenu();
    
    Panel toolsPanel = new Panel();
    toolsPanel.setLayout(new BorderLayout());
    toolsPanel.add(new Label("Tools"),"North");
    toolsList = new ToolsList(5,true,auth,theTool,theProject,this);
    toolsPanel.add(toolsList,"Center");
    toolsMenu = toolsList.getMenu();
    
    Panel usersPanel = new Panel();
    usersPanel.setLayout(new BorderLayout());
    usersPanel.add("North",new Label("Users"));
    usersList = new UsersList(5,false,theTool,theProject,auth);
    usersPanel.add("Center",usersList);
    usersMenu = usersList.getMenu();
    
    childrenPanel.add(datasetsPanel);
    childrenPanel.add(toolsPanel);
    childrenPanel.add(usersPanel);
    
    // DETAILS
    detailsPanel.setLayout(new BorderLayout());
    // mapping stuff
    Panel mappingPanel = new Panel();
    mappingPanel.setLayout(new BorderLayout());
    mappingPanel.add( new Label("Tool/Dataset mapping"), "North");
    // The pane stays empty until FetchThread adds the MapPanel to it.
    mappingPane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
    mappingPane.setSize(400,200);
    mappingPanel.add(mappingPane,"South");
    detailsPanel.add(mappingPanel,"North");
    // script stuff
    Panel scriptPanel = new Panel();
    scriptPanel.setLayout(new BorderLayout());
    scriptTop= new Panel(new FlowLayout(FlowLayout.LEFT));
    scriptTop.add(new Label("Script : "));
    scriptInput = new RestrictedTextField("","DV",5);
    // Typed signature letters are converted to upper case.
    scriptInput.setConversion(RestrictedTextField.TO_UPPERCASE);
    scriptTop.add(scriptInput);
    scriptTop.add(new Label("->"));
    scriptOutput = new RestrictedTextField("","DV",5);
    scriptOutput.setConversion(RestrictedTextField.TO_UPPERCASE);
    scriptTop.add(scriptOutput);
    scriptAdd = new Button("Add to map");
    scriptAdd.addActionListener(new ActionListener() 
                                    {
                                      public void actionPerformed(ActionEvent event)
                                      {
                                        // "[this]" marks a map element that runs this tool's own
                                        // script. No names are passed, so its inputs get no names.
                                        // The fields are then locked so the signature cannot
                                        // change while the map uses it; updateSignature applies
                                        // the same rule.
                                        addToMap("[this]",scriptInput.getText(),scriptOutput.getText(),"");
                                        scriptInput.setEditable(false);
                                        scriptOutput.setEditable(false);
                                      }
                                    });
    scriptTop.add(scriptAdd);
    scriptPanel.add(scriptTop,"North");
    scriptArea = new TextAreaFancy(24,80);
    scriptArea.setEditable(false);
    scriptArea.setFont(new Font("Monospaced",Font.PLAIN,12));
    scriptPanel.add(scriptArea,"Center");
    detailsPanel.add(scriptPanel,"Center");
    
    // MENUS   
    
    Menu toolMenu = new Menu("Tool");
    MenuItem mi = new MenuItem("Save");
    mi.addActionListener(new ActionListener()
                         {
                           public void actionPerformed(ActionEvent event)
                           {
                             // The menu save keeps the window open.
                             saveDetails(false);
                           }
                         });
    toolMenu.add(mi);
    mi = new MenuItem("Close");
    mi.addActionListener(new ActionListener()
                             {
                               public void actionPerformed(ActionEvent event)
                               {
                                 closeFrame();
                               }
                             });
    toolMenu.add(mi);
    
    menuBar = new MenuBar();
    menuBar.add(toolMenu);
    menuBar.add(datasetsMenu);
    menuBar.add(toolsMenu);
    menuBar.add(usersMenu);
    
    HelpItem windowHelp = new HelpItem( "help.window.tool", "Tool Window");
    HelpItem[] helpItems;
    // Tools owned by SYSTEM get a second help entry, keyed by the tool's name.
    if(theTool.getOwner().equals("SYSTEM"))
    {
      helpItems = new HelpItem[2];
      helpItems[0] = windowHelp;
      helpItems[1] = new HelpItem( "help.tool." + theTool.getName(), theTool.getName());
    }
    else
    {
      helpItems = new HelpItem[1];
      helpItems[0] = windowHelp;
    }
    
    menuBar.setHelpMenu(new SedatHelpMenu(helpItems,auth));
    
    setMenuBar(menuBar);
    
    Sedat.setColors(this);
    pack();
    show();
  }
  
  /**
   * 
   * closes the Frame, saves it or performs appropriate action.
   *
   */
  
  public void closeFrame()
  {
    // Example: the description is unchanged but the script text differs from originalScript, so
    // modified becomes true and the save prompt appears.
    modified = modified || !originalDescription.equals(descriptionArea.getText()) || 
      !originalScript.equals(scriptArea.getText());
    if(modified)
    {
      String message = theTool.getOwnerAndName() + " has been modified.  Save it?";
      OKCancelDialog dialog = new OKCancelDialog(this,message);
      // Accepting starts an asynchronous save that closes the window only if the server reports
      // success. Declining asks again, and declining both leaves the window open and unsaved.
      if(dialog.isAccepted())
      {
        saveDetails(true);
      }
      else
      {
        dialog = new OKCancelDialog(this,"Close Tool window?");
        if(dialog.isAccepted())
        {
          dispose();
        }
      }
    }
    else
    {
      dispose();
    }
  }
  
  /**
   *
   * runs the save
   *
   */
  
  static class SaveThread extends Thread
  {
    private final ToolFrame frame;
    /**
     * Set by saveDetails after construction and before start. When true, the frame is disposed
     * once a save succeeds.
     */
    boolean dispose;

    SaveThread(ToolFrame frame)
    {
      super();
      this.frame = frame;
      dispose = false;
    }
    
    public void run()
    {
      // Until the tool has loaded there is nothing to save, and saving would blank it.
      if(frame.mapPanel == null) return;
      // The progress window is disposed in the finally block on every path that reaches the try,
      // including the early return after a failed connection.
      Pending pending = new Pending(frame,"Saving tool...");
      Hashtable data = new Hashtable(10);
      data.put("tool.type",frame.theTool.getTypeString());
      data.put("tool.name",frame.theTool.getName());
      data.put("tool.owner",frame.theTool.getOwner());
      String description = frame.descriptionArea.getText();
      data.put("description",description);
      // The map is sent in three forms: its string vector, its input and output signatures, and
      // its input names.
      Map map = frame.mapPanel.getTheMap();
      Vector mapStringVector = map.toStringVector();
      data.put("mapping", mapStringVector);
      data.put("input", map.getInputSig());
      data.put("names",map.getInputNames());
      data.put("output", map.getOutputSig());
      data.put("script-input",frame.scriptInput.getText());
      data.put("script-output",frame.scriptOutput.getText());
      String script = frame.scriptArea.getText();
      data.put("script",script);
      try
      {
	CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-T-Sa")),"ToolSave",frame.auth);
	h.sendData(data);
	data=h.readData();
	boolean success = CGIDataHandler.statusOK(frame,data);
	// A failed save leaves modified true, so closing the window still asks to save.
	frame.modified = !success;
	if(success)
	{
	  if(dispose)
          {
            frame.dispose();
          }
          else
          {
            // The server may omit lastmodified, so the label is updated only when the value is
            // present.
            Vector vec = (Vector)(data.get("lastmodified"));
            if(vec != null)
            {
              frame.lastModified.setText(vec.elementAt(0).toString());
              frame.descriptionTop.validate();
            }
          }
          // The baselines are reset only on success, to the text sent, so closeFrame compares later
          // edits against what the server last accepted.
          frame.originalScript = script;
          frame.originalDescription = description;
        }
      }
      catch(IOException e)
      {
	new Alert(frame,"Connection to server failed." + e);
	return;
      }
      finally
      {
        pending.dispose();
      }
    }
  }
  
  /**
   *
   * saves the tool's details
   *
   */

  public void saveDetails(boolean dispose)
  {
    // Each list writes its own changes on the calling thread before the tool save starts. The save
    // itself runs on a separate thread so the window stays responsive.
    datasetsList.updateDatabase();
    toolsList.updateDatabase();
    usersList.updateDatabase();
    
    SaveThread sThread = new SaveThread(this);
    sThread.dispose = dispose;
    sThread.start();
  }
  
  /**
   *
   * method used by the script stuff to add things to the map
   *
   */
  
  public void addToMap(String tool, String input, String output, String names)
  {
    // Only a direct reference to this tool by owner and name is rejected. "[this]" passes the
    // check, because it names the tool's own script.
    if(tool.equals(theTool.getOwnerAndName()))
    {
      new Alert(this,"Direct recursion not permitted");
    }
    else
    {
      // Builds the element's string form. Example: the map has 2 elements, tool "[this]", output
      // "V", input "DV", names "". The result is "3![this]; V:N; D:?; V:?".
      StringBuffer sb = new StringBuffer(20);
      sb.append(mapPanel.getMapVector().size()+1); // get number for map element
      sb.append("!");
      sb.append(tool);
      sb.append("; ");
      // ob is a copy of output of the same length, with every character replaced by 'N'. This
      // gives one N per output after the colon.
      StringBuffer ob = new StringBuffer(output);
      for(int i=0; i< output.length(); i++)
      {
        sb.append(output.charAt(i));
        ob.setCharAt(i,'N');
      }
      sb.append(":").append(ob.toString()); // add output bits
      // Names are split on ';' and on space and handed to the inputs in order. Inputs beyond the
      // last token get no name, and any extra tokens are ignored.
      StringTokenizer st = new StringTokenizer(names,"; ");
      for(int i=0; i< input.length(); i++)
      {
        sb.append("; ");
        sb.append(input.charAt(i));
        if(st.countTokens()>0)
        {
          sb.append(st.nextToken());
        }
        sb.append(":?");
      }
      
      MapElement me = new MapElement(mapPanel.getTheMap(), sb.toString());
      MapElementPanel mep = new MapElementPanel(mapPanel,me);
      mapPanel.addToMap(mep);
      // The panel is refreshed before its layout is checked, so the layout sees the new element.
      mapPanel.update();
      mapPanel.checkLayout();
    }
  }

 /**
   *
   * event processor
   *
   * @see ListEvent
   *
   */
  
   public void listChanged(ListEvent e)
  {
    // type is the kind of list that changed and affects is the kind it touches. Example: type
    // DATASET with affects TOOL refreshes both lists. Other kinds refresh nothing but still mark
    // the tool modified.
    int eType = e.getType();
    int aType = e.getAffects();
    boolean updateMap = false;
    switch(eType)
    {
    case ObjectID.TOOL:
      
      toolsList.refresh(false);
      updateMap = true;
      break;

    case ObjectID.DATASET:
      
      datasetsList.refresh(false);
      updateMap = true;
      break;
    }
    if(eType != aType) // didn't do the affected one
    {
      switch(aType)
      {
      case ObjectID.TOOL:
      
        toolsList.refresh(false);
        updateMap = true;
        break;

      case ObjectID.DATASET:
        
        datasetsList.refresh(false);
        updateMap = true;
        break;
      }
    }
    // The map is redrawn only once FetchThread has created it.
    if(mapPanel != null && updateMap)
    {
      mapPanel.update();
      pack();
    }
    modified = true;
  }
  
  /**
   *
   * runs the fetch 
   *
   */
  
  static class FetchThread extends Thread
  {
    private final ToolFrame frame;
    
    FetchThread(ToolFrame frame)
    {
      super();
      this.frame = frame;
    }
    
    public void run()
    {
      
      // Blocks until the tools list reports that its I/O is set. This depends on toolsList calling
      // notify on itself; an interrupt is ignored and the condition is checked again.
      synchronized(frame.toolsList)
      {
        while(!frame.toolsList.getIoSet())
        {
          try
          {
            frame.toolsList.wait();
          }
          catch(InterruptedException e)
          {}
        }
      }

      Hashtable data = new Hashtable(4);
      data.put("tool.type",frame.theTool.getTypeString());
      data.put("tool.name",frame.theTool.getName());
      data.put("tool.owner",frame.theTool.getOwner());
      try
      {
	CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-T-Op")),"ToolOpen",frame.auth);
	h.sendData(data);
	data=h.readData();
	if(CGIDataHandler.statusOK(frame,data)) // ok to continue
	{
	  // Each reply field is a Vector whose first element holds the value.
	  Vector vec = (Vector)(data.get("description"));
	  frame.originalDescription = vec.elementAt(0).toString();
	  frame.descriptionArea.setText(frame.originalDescription);
          vec = (Vector)(data.get("lastmodified"));
          frame.lastModified.setText(vec.elementAt(0).toString());
          frame.lastModified.invalidate();
	  vec = (Vector)(data.get("mapping"));
	  Map map = new Map(vec);
          // mapPanel is created here from the loaded map and both lists, which makes saving and
          // updateSignature possible from now on.
          frame.mapPanel = new MapPanel(map, frame.datasetsList, frame.toolsList);
	  frame.mappingPane.add(frame.mapPanel);
          frame.mapPanel.update();
          frame.updateSignature();
	  vec = (Vector)(data.get("script-input"));
	  frame.scriptInput.setText(vec.elementAt(0).toString());
	  vec = (Vector)(data.get("script-output"));
	  frame.scriptOutput.setText(vec.elementAt(0).toString());
	  vec = (Vector)(data.get("script"));
	  frame.originalScript = vec.elementAt(0).toString();
	  frame.scriptArea.setText(frame.originalScript);
	  // Only the tool's owner may edit the description and script.
	  boolean canEdit = frame.auth.getUser().equals(frame.theTool.getOwner());
	  frame.descriptionArea.setEditable(canEdit);
	  frame.scriptArea.setEditable(canEdit);
	  frame.pack();
        }
        else // failed to get data
        {
	  // On a refused load the method returns before the list listeners are added, so list changes
	  // no longer reach this frame.
	  frame.modified = false; // so don't ask to save
	  return;
        }
      }
      catch(IOException e)
      {
	// After a connection failure the method goes on to add the listeners and clear modified,
	// leaving mapPanel null.
	new Alert(frame,"Connection to server failed." + e);
      }
      // Listeners are added only after loading, and modified is cleared last, so the window opens
      // in an unmodified state.
      frame.datasetsList.addListListener(frame);
      frame.toolsList.addListListener(frame);
      frame.usersList.addListListener(frame);
      frame.modified = false; // so don't ask to save
    }
  }
  
  /**
   * The thread is created before auth is replaced, but it reads frame.auth only when it runs, so
   * it uses the new value. The lists are refreshed on the calling thread before the thread starts.
   */
  public void fetchData(Authoriser auth)
  {
    FetchThread fThread = new FetchThread(this);
    this.auth = auth;
    datasetsList.refresh(false);
    toolsList.refresh(false);
    usersList.refresh(false);
    fThread.start();
  }
  
  public void updateSignature()
  {
    Map map = mapPanel.getTheMap();
    // Example: input "DV" and output "V" give "DV->V", 5 characters, so the field is set to 6
    // columns.
    signatureField.setText(map.getInputSig() + "->" + map.getOutputSig());
    signatureField.setColumns(signatureField.getText().length()+1);
    boolean editable = true;
    Vector mev = mapPanel.getTheMap().getMapVector();
    // the script signature stays editable only while no map element uses the script
    for(Enumeration en = mev.elements();
        en.hasMoreElements() && editable;)
    {
      MapElement me = (MapElement)en.nextElement();
      // The loop stops at the first element whose tool is "[this]". One such element is enough to
      // lock both script signature fields.
      editable = !me.getTheTool().equals("[this]");
    }
    scriptInput.setEditable(editable);
    scriptOutput.setEditable(editable);
    descriptionTop.validate();
    scriptTop.validate();
    // Any signature refresh marks the tool modified. This includes the refresh during loading,
    // after which FetchThread clears the flag.
    modified = true;
  }
  
}
