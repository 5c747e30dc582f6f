import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** Frame used to allow editing of an ObjectsList.
  * Takes an ObjectsList and an Authoriser. The children of the selected
  * project (of the list's type) are fetched from the server and offered
  * alongside the list's current contents. Other projects can be selected
  * from a choice box.
  */
public class AddRemoveFrame extends Frame {

  /** The ListPairMover used in this frame. */
 private  ListPairMover mover;

  /** Choice used for selecting the project whose children are listed
    * and compared to those in the children list.
    */
 private  Choice project;

  /** The display-list whose contents are being modified. */
 private ObjectsList originalList;

  /** The project in which to search for children. */
 private ObjectID theProject;

  /** The list of projects to be associated with the project Choice. */
 private ObjectsList projectsList;

  /** Authoriser to use to retrieve objects from CGI. */
 private Authoriser auth;

  /** The type of the objects being listed. */
 private int type;

  /** Vector of all objects children of the project or folder given by
    * theProject. The flag listDone is used to make sure ListChildren
    * has finished before this is used.
    */
 private Vector all;

  /** Flag used to check when the ListChildren thread is completed. */
 private boolean listDone;


  /** Construct an AddRemoveFrame, using the type and project
    * fields from the passed ObjectsList. Elements belonging to the list are
    * shown as included (see ListPairMover). The original list is
    * updated or not depending on whether the OK or Cancel button is pressed.
    */
  public AddRemoveFrame( ObjectsList originalList, Authoriser auth) {
     super();

     this.type = originalList.getType();
     this.auth = auth;
     this.originalList = originalList;
     theProject = originalList.project;     
     projectsList = auth.getObjectsList( ObjectID.PROJECT);
     
     // makeGUI must run first, because resetLists fills the mover that makeGUI creates.
     makeGUI();

     resetLists( originalList.getItems());

  }



  /** Reset the contents of the lists in the ListPairMover. The passed
    * list is the elements that are to be included. These must be
    * concatenated with the list of all elements belonging to the
    * current project. Uses theProject and type to select correct
    * elements from SEDAT. Waits until the ListChildren thread, which
    * holds the lock on this AddRemoveFrame, has finished.
    */
 private void resetLists( String[] included) {
    String allnames[];
    Hashtable allhash;

    // Cleared before the thread starts, so a true left by an earlier call cannot skip the wait,
    // and a failed listing leaves no children rather than the last project's.
    listDone = false;
    all = new Vector();
     (new ListChildrenThread( this)).start();
    // The thread does all its work while holding this frame's lock. If it finishes first, listDone
    // is already true and wait is skipped. Otherwise wait releases the lock and the thread's
    // notifyAll wakes this call. An interrupt also ends the wait.
    synchronized( this) {
       if( !listDone) {
          try {
             wait();
	  } catch( InterruptedException ignored) {
          }
       }
    }

    // Add included elements that are not already among the children.
    allhash = new Hashtable( all.size() + 1); 
    // Children are hash keys only for the membership test; the "x" value is never read.
    for( int i=0 ; i < all.size() ; i++) {
       allhash.put( all.elementAt( i), "x");
    }
    // A copy is used so that all keeps only the server's children. Included names not among them
    // are appended after, e.g. children [a, b] with included [b, c] gives [a, b, c].
    Vector all2 = (Vector)all.clone();
    for( int i=0 ; i < included.length ; i++) {
       if( !allhash.containsKey( included[i])) {
          all2.addElement( included[i]);
       }
    }

    allnames = new String[ all2.size()];
    all2.copyInto( allnames);

    mover.resetLists( allnames, included);

 }


 
  /** Thread that asks the server for the children of theProject,
    * stores them in all and notifies the waiting frame when done.
    */
 static class ListChildrenThread extends Thread {

    private final AddRemoveFrame frame ;

    ListChildrenThread( AddRemoveFrame frame) {	
       this.frame = frame;
    }

    /** Shows the message on the event thread once that is free, as a modal alert shown from
      * here would wait for it while resetLists holds it.
      */
    private void alert( final String message) {
       EventQueue.invokeLater( new Runnable() {
          public void run() {
             new Alert( frame, message);
          }
       });
    }

    /**
     * Every exit path sets listDone and calls notifyAll under the frame lock. A path that skipped
     * this would leave resetLists waiting forever.
     */
    public void run() {
       synchronized( frame) {
          CGIDataHandler h;
	  try {
	    h = new CGIDataHandler(
	       new java.net.URL( SedatProperties.get( "02-O-LC")),
               "ProjectListChildren", frame.auth);
	  } catch( IOException e) {
             alert( "Connection to server failed: " + e);
             frame.listDone = true;
             frame.notifyAll();
             return;
	  }
          // The request names the child type wanted and identifies the project by type, name and
          // owner.
          Hashtable data = new Hashtable(4);
	  data.put( "childType", ObjectID.getTypeString( frame.type));
          data.put( "object.type", frame.theProject.getTypeString());
          data.put( "object.name", frame.theProject.getName());
          data.put( "object.owner", frame.theProject.getOwner());
          try {
	     h.sendData( data);
             data = (Hashtable)h.readData();
          } catch( FileNotFoundException e) {
             alert( "Bad authorisation\n" + e);
             frame.listDone = true;
             frame.notifyAll();
             return;
          } catch( IOException e) {
             alert( "Connection to server failed\n" + e);
             frame.listDone = true;
             frame.notifyAll();
             return;
          }
          // A reply without children, as for a project deleted since it was listed, lists none.
          if( data.get( "child") == null) {
             alert( "Failed to list objects");
             frame.listDone = true;
             frame.notifyAll();
             return;
          }
          // "child" holds the child names. The first element of "exist" is a string with one flag
          // character per child, matched by index.
          frame.all = (Vector)data.get( "child");
          String exist = ((Vector)data.get( "exist")).elementAt(0).toString();

          // Put [] around non-existent objects.
          for( int i=0 ; i < frame.all.size() ; i++) {
             boolean missing = (exist.charAt(i) == 'N');
             String elt = frame.all.elementAt(i).toString();
             // A child flagged 'N' is shown in brackets, unless it already starts with '['. E.g.
             // children [p, q] with 'N' at index 1 become [p, [q]].
             if( (exist.charAt(i) == 'N') && (elt.charAt(0) != '[')) {
                elt = "[" + elt + "]";
                frame.all.setElementAt( elt, i);
	     }
 	  }

          frame.listDone = true;
          frame.notifyAll();
       }
    }
 }



  /** Initialise the GUI. The lists start out empty with no
    * checked items. The window is centred over the parent frame.
    */
 private void makeGUI() {
    setTitle( "Add/Remove " + ObjectID.getTypePluralName( originalList.type));
    setLayout( new BorderLayout());

    Panel projectPanel = new Panel();
    Panel finalPanel = new Panel();

    project = new Choice();
    project.setForeground( (java.awt.Color)SedatProperties.getObject(
      "ProjectsList.foreground"));
    String[] projectNames = projectsList.getItems();
    for( int i=0 ; i < projectNames.length ; i++) {
          project.add( projectNames[i]);
    }
       // Selection works by matching the owner-and-name text to an item from projectsList.
       project.select( theProject.getOwnerAndName());
    project.addItemListener( new ItemListener() {
       public void itemStateChanged( ItemEvent event) {
          // Switching project rebuilds the lists from the mover's current included items, so
          // choices made so far are kept. The call waits for the server on the event thread.
          theProject = new ObjectID( 0, project.getSelectedItem(), auth.getUser());
          resetLists( mover.getIncluded());
       }
    });
    projectPanel.add( project);

    add( projectPanel, BorderLayout.NORTH);

    String classname = originalList.getClass().getName();
    // The foreground colour for this list's class is stored under the shared List key. It stays
    // there only until after Sedat.setColors below, where it is removed again.
    java.awt.Color color = (java.awt.Color)SedatProperties.getObject( classname + ".foreground");
    if( color != null)
       SedatProperties.put( "java.awt.List.foreground", color);
    mover = new ListPairMover( null, null);
    add( mover, BorderLayout.CENTER);

    Button okButton = new Button( "OK");
    okButton.addActionListener( new ActionListener() {
       public void actionPerformed( ActionEvent e) {
          // OK hands the included items back to the original list; Cancel disposes without
          // touching it.
          originalList.updateDisplay( mover.getIncluded());
	  dispose();
       }
    });
    finalPanel.add( okButton);

    Button cancelButton = new Button( "Cancel");
    cancelButton.addActionListener( new ActionListener() {
       public void actionPerformed( ActionEvent e) {
	  dispose();
       }
    });
    finalPanel.add( cancelButton); 

    add( finalPanel, BorderLayout.SOUTH);

    Sedat.setColors( this);
    SedatProperties.remove( "java.awt.List.foreground");

    // Set initial size, prefered size may not look nice.
    pack();

    // Centre over the parent frame.
    Frame parent = Alert.findFrame( originalList);
    Point parentLocation = parent.getLocation();
    Dimension parentSize = parent.getSize();
    Dimension mySize = getSize();
    // Offsets by half the size difference. E.g. a parent at (100,100) sized 600x400 and this frame
    // at 200x100 gives (300,250). A frame larger than the parent gets a negative offset.
    parentLocation.translate( (parentSize.width - mySize.width)/2, (parentSize.height - mySize.height)/2);
    setLocation(parentLocation);
 }


}
