/*
 * Modal dialog that asks for a new name and has the server copy an object under it. The name field
 * takes only the characters in validCharacters. Enter in that field, or the OK button, runs
 * actionIsOK. It sends the parent, the old object and the new name to the copy servlet, then
 * checks the reply status. The dialog closes only when the copy succeeds; Cancel or closing the
 * window just disposes it. The dialog never shows itself: callers display it, and once the modal
 * show returns they read succeeded().
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/** A modal dialog that accepts a name and passes it to the server for a
  * simple copy operation. Can generate error messages or set the success
  * flag.
*/

public class CopyDialog extends Dialog {

   /**
    * Trimmed name from the last OK attempt; read only inside actionIsOK.
    */
   String newName;
  /**
   * Set only by the server's status check; it stays false after cancel, an empty name or a
   * connection failure.
   */
  boolean success;

  TextField nameField;
  Button okButton, cancelButton;
  private static final String validCharacters = 
    "abcdedfghijklmnopqrstuvwxyzABCDEDFGHIJKLMNOPQRSTUVWXYZ0123456789_\n";

  /**
   * Owner frame; alerts and the Pending notice are attached to it rather than to this dialog.
   */
  Frame parent;
  Authoriser auth;
  ObjectID thisObject;
  ObjectID parentObject;


  CopyDialog( Frame parent, Authoriser auth, 
     ObjectID parentObject, ObjectID thisObject) {
    super( parent, true);
    this.parent = parent;
    this.auth = auth;
    this.thisObject = thisObject;
    this.parentObject = parentObject;
    setResizable( true);
    makeGUI();
    // Nothing can run a copy before the dialog is shown, so clearing the flag after makeGUI is
    // safe.
    success = false;
  }



  /** Give a field to type in the new name, with OK and Cancel buttons. */
  private void makeGUI() {
    setTitle( "Copy " + ObjectID.getTypeName( thisObject.getType()));

    GridBagLayout layout = new GridBagLayout();
    setLayout( layout);

    Label nameLabel = new Label( "New name :",  Label.LEFT);
     layout.setConstraints( nameLabel, Sedat.makeGridCons( 0, 0, 1, 1, 100, 100,
       GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0));
    add ( nameLabel);       

    nameField = new RestrictedTextField( "", validCharacters, 20); 
    layout.setConstraints( nameField, Sedat.makeGridCons( 1, 0, 1, 1, 100, 100,
       GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0));
    add( nameField);
    // Enter moves focus to OK and runs the same copy as clicking it.
    nameField.addKeyListener( new KeyAdapter() {
       public void keyTyped( KeyEvent ev) {
          if( ev.getKeyChar() == '\n') {
             okButton.requestFocus();
             actionIsOK();
	  }
       }
    });

    Panel buttonPanel = new Panel();
    okButton = new Button( "OK");
    okButton.addActionListener( new ActionListener() {
       public void actionPerformed( ActionEvent event) {
           actionIsOK();
       }
    });
    buttonPanel.add( okButton);

    cancelButton = new Button( "Cancel");
    cancelButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent event) {
         dispose();
      }
    }); 
    buttonPanel.add( cancelButton);
    layout.setConstraints( buttonPanel, Sedat.makeGridCons( 0, 1, 3, 1, 100, 100,
    							    GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0));      
    add( buttonPanel);

    Sedat.setColors( this);

    // Set initial size, prefered size may not look nice.
    pack();

    // Centre over the parent frame.
    Point parentLocation = getParent().getLocation();
    Dimension parentSize = getParent().getSize();
    Dimension mySize = getSize();
    // Centres over the parent: a 400-wide parent and a 200-wide dialog give a 100-pixel x offset.
    parentLocation.translate( (parentSize.width - mySize.width)/2, 
      (parentSize.height - mySize.height)/2);
    setLocation(parentLocation);

    addWindowListener( new WindowAdapter() {
       public void windowClosing( WindowEvent event) {
          dispose();
       }
    });
 }



 /**
  * Validates the name, sends the copy request and closes on success.
  */
 final void actionIsOK()  {
    
 String typeName = ObjectID.getTypeName( thisObject.getType());
    String typeString = thisObject.getTypeString();
    newName = nameField.getText().trim();
    if( (newName != null) && !newName.equals( "")) {
       // The progress notice is disposed on both the success and the IOException path.
       Pending pending = new Pending( parent, "Copying object ...");	
       Hashtable data = new Hashtable(6);
       data.put( "parent.type", parentObject.getTypeString());
       data.put( "parent.name", parentObject.getName());
       data.put( "parent.owner", parentObject.getOwner());
       // Old and new keys are prefixed with the type name, so the servlet tells the source apart
       // from the copy.
       data.put( typeName + "Old.type", typeString);
       data.put( typeName + "Old.name", thisObject.getName());
       data.put( typeName + "Old.owner", thisObject.getOwner());
       data.put( typeName + "New.type", typeString);
       data.put( typeName + "New.name", newName);
       // The copy is owned by the logged-in user, whoever owns the original.
       data.put( typeName + "New.owner", auth.getUser());
       CGIDataHandler h;
          try {
             // The servlet URL is looked up in SedatProperties under "02-" + type string + "-Co",
             // so each object type has its own copy endpoint.
             h = new CGIDataHandler(
	        new java.net.URL( SedatProperties.get( "02-" + typeString + "-Co")),
	        typeName + "Copy", auth);
             h.sendData( data);
             data = h.readData();
	     // statusOK alerts with the server's message on a non-zero code and returns false.
	     success = CGIDataHandler.statusOK( this, data);
             pending.dispose();
          } catch ( IOException ex) {
             pending.dispose();
             new Alert( parent, "Connection to server failed : " + ex);
	  }
    } else {
       new Alert( parent, "The object name must be given.");
    }
    // After a failure the dialog stays open so another name can be tried.
    if( success)
       dispose();
 }


  /** Return flag depending on success of copy operation. */ 
 public boolean succeeded() { return success; }
}
