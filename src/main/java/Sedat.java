import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

/**
* SEDAT is the main class for creating the SEDAT Applet/Application
* User Interface and logging onto the remote database.
*/
public class Sedat extends Frame implements WindowListener, Authoriser {

   /**
    * Assigned only in main. Frames opened from the applet are not stored here.
    */
   private static Sedat frame; //The SEDAT Application
   private static AuthFrame authFrame; //The user authentication pop-up window

   private String user = null; //Username for the connection
   private String password = null; //Password for the connection
   private String session = null; //Session code for the connection
   private String connection = null; //Title string for connection

   private ProjectsList projectsList = null; //Project objects list
   private DatasetsList datasetsList = null; //Dataset objects list
   private ToolsList toolsList = null; //Tool objects list
   private UsersList usersList = null; // User objects list
   private QueriesList queriesList = null; //Query objects list

   private MenuBar menuBar = null; //Menu bar
   private Menu projectsMenu = null; //Project menu
   private MenuItem loginItem = null; //Log in menu item

   private AppletContext appletContext = null;

/**
* Constructor for the SEDAT frame.
   * @param applet the application applet context, if it exists,
   * otherwise null
*/
   public Sedat(AppletContext applet) {

//Set up the frame properties
   super("SEDAT | Not connected");
   // A null context marks the application case. isApplication and windowClosed depend on this to
   // decide whether to exit the VM.
   this.appletContext = applet;
   this.setSize(new Dimension(600,400));
   this.setResizable(true);
   this.addWindowListener(this);

//Create the frame components
   makeGUI();

//Make the initial session code
   this.session = makeSession();
   // Shown before the login action is dispatched below, so the log-in window is raised over a
   // frame that is already on screen.
   this.show();

//Simulate a click on the login menu, to negate the need to click twice
//on the log-in menu item the first time
   loginItem.dispatchEvent(new ActionEvent(loginItem,ActionEvent.ACTION_PERFORMED,""));
   }

/**
* Method to make the frame GUI.
*/
   private void makeGUI() {

//Make the GUI and set the font
   this.setFont(new Font("SansSerif",Font.PLAIN,12));

   GridBagLayout mainLayout = new GridBagLayout();
   this.setLayout(mainLayout);

//Projects label and list
   Label projectsLabel = new Label("Projects",Label.CENTER);
   // A y weight of 10 against the list's 100 gives the label about 10/110 of any extra height when
   // the frame is enlarged.
   mainLayout.setConstraints(projectsLabel,Sedat.makeGridCons(
                       1,0,1,1,100,10,GridBagConstraints.BOTH,
                       GridBagConstraints.CENTER,0,0,0,0,0,0));
   this.add(projectsLabel);
   projectsLabel.setEnabled(true);
   projectsLabel.setVisible(true);
   projectsList = new ProjectsList(5,true,null,this);
   // Spans rows 1 to 6 of column 1, directly under the label.
   mainLayout.setConstraints(projectsList,Sedat.makeGridCons(
                      1,1,1,6,100,100,GridBagConstraints.BOTH,
                      GridBagConstraints.CENTER,0,0,0,0,0,0));
   this.add(projectsList);
   projectsList.setEnabled(true);
   projectsList.setVisible(true);

//Store the projects menu for enabling and disabling
   projectsMenu = projectsList.getMenu();
   // Stays disabled until FetchThread finds the projects list refreshed OK. A cancelled login
   // disables it again.
   projectsMenu.setEnabled(false);

//Make non-displayed lists, these need to exist for some pop-up options
   datasetsList = new DatasetsList(5,true,null,null,this);
   datasetsList.setVisible(false);

   toolsList = new ToolsList(5,true,
                             this,null,null,null);
   toolsList.setVisible(false);
   queriesList = new QueriesList(5,false,null,null,this);
   queriesList.setVisible(false);
   this.usersList = new UsersList(5,false,null,null,this);
   this.usersList.setVisible(false);


//Make the menu bar
   this.makeMenuBar(); 

   } //makeGUI

/**
* Method to make the menu bar.
*/
   private void makeMenuBar() {

   this.menuBar = new MenuBar();

//SEDAT menu
   Menu sedatMenu = new Menu("Sedat");
   this.loginItem = new MenuItem("Login");
   loginItem.addActionListener(new ActionListener() {
      // The fetch runs on its own thread, so the title below shows the entered user before the
      // projects load or the authorisation result is known.
      public void actionPerformed(ActionEvent oae) {

//Display the log in window, get the user details, and store them in the
//Sedat data
         AuthFrame authFrame = new AuthFrame(Sedat.this);
         // Both values are read as soon as the AuthFrame constructor returns. A null in either one
         // is treated as a cancelled login.
         Sedat.this.user = authFrame.getUser();
         Sedat.this.password = authFrame.getPassword();

//If the user has entered login details
         if (Sedat.this.user != null && Sedat.this.password != null) {

//Fetch the data
        Sedat.this.getListData();

//Connection
  Sedat.this.connection =
          new StringBuffer().append(Sedat.this.user).append("@").
              append(SedatProperties.get("webserver")).toString();
         }
         else {

//Not connected
         Sedat.this.connection = "Not connected";

//Disable the projects menu
         Sedat.this.projectsMenu.setEnabled(false);
         }

//Set the title
         Sedat.this.setTitle(
             new StringBuffer().append("SEDAT | ").
             append(Sedat.this.connection).toString());

//Repaint the frame
         Sedat.this.repaint();
         }
      });
   sedatMenu.add(loginItem);
   MenuItem mi = new MenuItem("Exit");
   mi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent oae) {
         // Disposing fires windowClosed, which decides whether the VM exits.
         Sedat.this.dispose();
         }
      });
   sedatMenu.add(mi);
   menuBar.add(sedatMenu);

//Projects menu, enabled when logging on to the database
   menuBar.add(projectsMenu);

//Help menu, just the Sedat Window filter for this one
   HelpItem[] helpItems = {
              new HelpItem("help.window.sedat","SEDAT Window")};
//make the special help menu
   menuBar.setHelpMenu(new SedatHelpMenu(helpItems,this));

   this.setMenuBar(menuBar);
   } //makeMenuBar

/**
* Class to fetch the list data in a separate thread
*/
   static class FetchThread extends Thread {
   private final Sedat sedat; //The Sedat application object

/**
* Constructor
* @param sedat the application SEDAT object
*/
   FetchThread(Sedat sedat) {

   this.sedat = sedat;
   }

/**
* Run method to do the work of the class
*/
   public void run() {

//Fetch the data
   ObjectID userObject = new ObjectID(ObjectID.USER,sedat.user,sedat.user);
   sedat.projectsList.setParent(userObject);
   sedat.projectsList.refresh();

//Wait for the projects to be refreshed
   synchronized (sedat.projectsList) {
      // The flag is tested inside the same monitor used by wait(), so the wait is skipped when the
      // refresh has already completed.
      if (!sedat.projectsList.isRefreshed()) {
      try {
          // Waits once only. Any wake-up, an interrupt included, falls through to the checks below
          // whether or not the refresh has finished.
          sedat.projectsList.wait();
         }
      catch (InterruptedException oie) {}
      }
      }

//If the projects list has been positively refreshed (so that we know
//it refreshed OK and did not simply finish), then enable the projects
//list, as there is no point enabling it if something has gone wrong,
//and continue to refresh and enable the other lists
   if (sedat.projectsList.refreshedOK()) {
      sedat.projectsMenu.setEnabled(true);
      // The remaining lists are refreshed only after a good projects refresh, and they all share
      // the same user parent object.
      sedat.datasetsList.setParent(userObject);
      sedat.datasetsList.refresh();
      sedat.toolsList.setParent(userObject);
      sedat.toolsList.refresh();
      sedat.queriesList.setParent(userObject);
      sedat.queriesList.refresh();
      // The users list gets its own parent object with empty name fields instead of the logged-in
      // user's object.
      ObjectID baseObject = new ObjectID(ObjectID.BASE,"","");
      sedat.usersList.setParent(baseObject);
      sedat.usersList.refresh();
   }

//Check to see if the refresh failed because of authorisation error
   if (!sedat.projectsList.authorisedOK()) {
      // Checked separately from refreshedOK, so the alert depends only on the authorisation
      // result, not on whether the other lists were refreshed.
      new Alert(sedat,"Authorisation error:\nInvalid username or password");
      }
   }
   }

/**
* Method to get the list data using a Fetch Thread
*/
   private void getListData() {
//The projects list is refreshed in a separate thread so the GUI is not
//blocked while waiting for it
   new FetchThread(this).start();
   }

/**
* Static method to create a GridBagConstraints object from constructor
* parameters. Once created, the GridBagConstraints can be added to the
* GridBagLayout manager
* @param x the grid x position
* @param y the grid y position
* @param dx the grid width
* @param dy the grid height
* @param wx the x weight
* @param wy the y weight
* @param fill the fill mode
* @param anch the anchor
* @param it the top inset
* @param il the left inset
* @param ib the bottom inset
* @param ir the right inset
* @param px the internal x padding
* @param py the internal y padding
* @return (GridBagConstraints) the constraints
*/
   public static GridBagConstraints makeGridCons(
                                    int x,
                                    int y,
                                    int dx,
                                    int dy,
                                    int wx,
                                    int wy,
                                    int fill,
                                    int anch,
                                    int it,
                                    int il,
                                    int ib,
                                    int ir,
                                    int px,
                                    int py) {
   GridBagConstraints cons = new GridBagConstraints();
   cons.weightx = wx;
   cons.weighty = wy;
   cons.gridx = x;
   cons.gridy = y;
   cons.gridwidth = dx;
   cons.gridheight = dy;
   cons.fill = fill;
   cons.anchor = anch;
   cons.insets=new Insets(it,il,ib,ir);
   cons.ipadx = px;
   cons.ipady = py;
   return cons;
   }

/**
* Method to make a session code. The session code
* is generated from the current GMT date and time to milliseconds.
* @return (String) the session code
*/
   private static String makeSession() {

   // The pattern yields 17 digits while the year has four digits, which fits the capacity of 20.
   // Two codes made in the same millisecond are equal.
   StringBuffer result = new StringBuffer(20);

   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
   // Using GMT makes the code independent of the local time zone.
   sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
   // The FieldPosition is required by this format overload; its result is not used.
   sdf.format(new Date(),result,new FieldPosition(0));
   return result.toString();
   }

   public void windowClosing(WindowEvent woe) {this.dispose();}
   public void windowOpened(WindowEvent woe) {}
   public void windowIconified(WindowEvent woe) {}
   public void windowDeiconified(WindowEvent woe) {}
   /**
    * Exits only when no applet context was given, so closing the frame under an applet leaves the
    * host VM running.
    */
   public void windowClosed(WindowEvent woe) {if (this.isApplication()) System.exit(0);}
   public void windowActivated(WindowEvent woe) {}
   public void windowDeactivated(WindowEvent woe) {}

/**
* Method to get the user name.
* @return (String) the user name
*/
   public String getUser() {return this.user;}

/**
* Method to get the password.
* @return (String) the password
*/
   public String getPassword() {return this.password;}

/**
* Method to get the session code.
* @return (String) the session code
*/
   public String getSession() {return this.session;}

/**
* Method to get the connection string.
* @return (String) the connection string
*/
   public String getConnection() {return this.connection;}

/**
* Method to return a list for the data.
* @param type the object type
* @return (ObjectsList) the required list
*/
   public ObjectsList getObjectsList(int type) {
      // Any type outside PROJECT to USER gives null, so callers must check the result.
      switch (type) {
         case ObjectID.PROJECT: return this.projectsList;
         case ObjectID.QUERY: return this.queriesList;
         case ObjectID.TOOL: return this.toolsList;
         case ObjectID.DATASET: return this.datasetsList;
         case ObjectID.USER: return this.usersList;
         default: return null;
         }
   }

/**
* Method to determine if the class is an application or not. If the
* application is running as a Java Application, then no applet context
* is passed to the constructor and therefore the application
 * context is null.
 * @return (boolean) true if the class is an application
*/
   public boolean isApplication() {return appletContext == null;}

/**
* Method to get the application context.
* @return (AppletContext) the application context
*/
   public AppletContext getAppletContext() {return appletContext;}

/**
* Static method to set the foreground and background colours of a
* component to the SEDAT specified colour scheme. If a colour
* is specified for a class in the SedatProperties parameter table,
* it is used, if not then the colour of the super-class is used. The
* classnames are used as keys in the parameter table (java.awt.List for a List).
* @param component a component to have the colours set for.
*/
   public static void setColors(Component component) {

//Get the class for the component
   Class c = component.getClass();
   // Separate flags let the foreground and the background be found at different levels of the
   // class tree.
   boolean doneForeground = false;
   boolean doneBackground = false;

//Keep looping until both foreground and background colours are set or
//we have completely exhausted the class tree of the component (ie, reached
//null, which is the end of the class tree, still not having got both the
//foreground and the background from the class tree
   while (c != null && (!doneForeground || !doneBackground)) {

//Get the classname: SEDAT's own classes have no package, the java.awt ones keep theirs
      String name = c.getName();

//If the foreground colour is not set
      if (!doneForeground) {

//Get the foreground colour
         Object foreground = SedatProperties.getObject(name+".foreground");

//If a foreground colour was retrieved and it is an instance of colour
         if (foreground != null &&  foreground instanceof Color) {

//Set the foreground colour and flag the foreground colour is done
            component.setForeground((Color)foreground);
            // The first match wins, so a subclass entry overrides any entry for its superclasses.
            doneForeground = true;
            } //if found
         } //if not done foreground

//Now do a similar thing for the background
//If the background colour is not set
      if (!doneBackground) {

//Get the background colour
         Object background = SedatProperties.getObject(name+".background");

//If a background colour was retrieved and it is an instance of colour
         if (background != null &&  background instanceof Color) {

//Set the background colour and flag the background colour is done
            component.setBackground((Color)background);
            doneBackground = true;
            }
         } //if not done background

//Get the super-class of the class and repeat
      c = c.getSuperclass();
      } //while not done foreground and background and not at end of class tree

//Now if the passed in component is a container, call setColors(component)
//recursively for each of the children of the container
   if (component instanceof Container) {

//Get the list of child components
      Component[] children = ((Container)component).getComponents();
      // Children are coloured as they are at the time of the call. Components added later keep
      // their own colours.
      for (int i=0; i<children.length; i++) {
         setColors(children[i]);
         }
      }
   }

/**
* Method to start the application.
* @param args the command line arguments
*/
   public static void main(String[] args) {

//Make a properties object
   Properties prop = new Properties();
   // If loading fails, nothing has been copied yet, so all built-in defaults remain in place.
   try {

//Load the properties
   FileInputStream sedatrc = new FileInputStream(".sedatrc");
   prop.load(sedatrc);
   sedatrc.close();
//Get the keys enumeration
   Enumeration enumeration = prop.propertyNames();
   while (enumeration.hasMoreElements()) {
      String propertyKey = (String)enumeration.nextElement();
      // Values from .sedatrc are stored as Strings. A colour key set there fails the instanceof
      // Color test in setColors, leaves that colour unchanged, and replaces any built-in Color
      // under that key.
      String propertyValue = prop.getProperty(propertyKey);
//Skip keys without a value
      if (propertyValue != null) SedatProperties.put(propertyKey,propertyValue);
      }

   } catch (IOException ioe) {
   System.err.println("Failed to read SEDAT properties file .sedatrc");
   }

   // Properties must be loaded first, because the constructor starts the login, which reads
   // webserver.
   frame = new Sedat(null);
   } //main

   } //Sedat
