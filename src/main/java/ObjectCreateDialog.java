import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Dialog for creating new objects.  Currently only allows the user
  * to define the name of the object.  Is created as a modal dialog so
  * that the user must make a selection relating to this object
  * before proceeding with anything else in the GUI.
  */

public class ObjectCreateDialog extends Dialog implements ActionListener {
  private String name;
  private boolean success;

  /**
   * Newline is accepted alongside letters, digits and underscore; the key listener below treats a
   * typed newline as pressing OK.
   */
  private static final String validCharacters = 
       "abcdedfghijklmnopqrstuvwxyz"+
       "ABCDEDFGHIJKLMNOPQRSTUVWXYZ"+
       "0123456789_\n";

  private RestrictedTextField nameField;
  Button okButton;
  private Button cancelButton;
  private Frame parent;
  private int objectType;

  /** Creates the dialog and initiates the Graphical User Interface (GUI)
    * components.  In addition to setting up the dialog
    * window itself, a text field and two buttons (OK and CANCEL) 
    * are created and initiated.
    *@param parent     parent Frame for this dialog
    *@param objectType integer code representing this type
    *@param name       default name to place in name text box
    */

  public ObjectCreateDialog(Frame parent, int objectType, String name) {
    // Modal, so a caller's show() returns only after dispose(), when succeeded() and getName()
    // hold the outcome.
    super(parent,true);
    this.parent = parent;
    this.objectType = objectType;
    this.name = name;
    setResizable(true);
    makeGUI();

    // Place the box on the centre of its parent.
    Point parentLocation = getParent().getLocation();
    Dimension parentSize = getParent().getSize();
    // This size is real only because makeGUI() has already called pack().
    Dimension mySize     = getSize();

    // Centres on the parent; e.g. parent at (100,100) sized 400x300 and dialog 200x100 gives
    // (200,200). A dialog larger than its parent gets negative offsets and sits up and left of it.
    parentLocation.translate(
       (parentSize.width - mySize.width) / 2,
       (parentSize.height - mySize.height) / 2
    ); 

    setLocation(parentLocation);
    success = false;
  }

  /** Creates the dialog and initiates the Graphical User Interface (GUI)
    * components.  In addition to setting up the dialog
    * window itself, a text field and two buttons (OK and CANCEL) 
    * are created and initiated.
    *@param parent     parent Frame for this dialog
    *@param objectType integer code representing this type
    */

  public ObjectCreateDialog(Frame parent, int objectType) {
    this(parent,objectType,"");
  }

  private void makeGUI() {
    setTitle("Create "+ObjectID.getTypeName(objectType));
    setLayout(new BorderLayout());

    Panel namePanel = new Panel();
    namePanel.add(new Label("Name :",Label.LEFT));
    nameField = new RestrictedTextField(name,validCharacters,20);
    namePanel.add(nameField);

    nameField.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ev) {
        if (ev.getKeyChar()=='\n') {
          okButton.requestFocus();
          actionIsOK();
        }
      }
    });

    Panel buttonPanel = new Panel();
    okButton = new Button("OK");
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    cancelButton = new Button("Cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    add(namePanel,BorderLayout.NORTH);
    add(buttonPanel,BorderLayout.CENTER);

    Sedat.setColors(this);
    
    pack();
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent event){
        // Closing the window leaves success false and name at the value passed in, unlike Cancel,
        // which sets name to null.
        dispose();
      }});
  }

  /** Handles button actions for the OK and CANCEL buttons.
    */

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source==okButton) {
      actionIsOK();
    } else {
      actionIsCancel();
    }
  }

  /** Actions performed when user hits the OK button.
    * Checks to see if name text box contains a string.  If it doesn't
    * causes an Alert to be placed on the screen with an error
    * message.  If it does, marks the dialog as successful, and then
    * disappears. 
    */

  final void actionIsOK() {
    // Whitespace-only input counts as empty. name keeps the trimmed text even when rejected, and
    // the dialog stays open for another try.
    name = nameField.getText().trim();
    if (name == null || name.equals("")) {
      new Alert(parent,"The name should be non-empty");
    } else {
      success = true;
      dispose();
    }
  }

  /** Action performed if user hits the CANCEL button.
    * Find the dialog and make it disappear.
    */

  private void actionIsCancel() { name=null; success=false; dispose(); }

  /** Method to get the name of the object that is to be created.
    * Returns that name as a string.
    * 
    *@return String containing object name
    */

  public String getName() { return name; }

  /** Method to inspect the state of the dialog.
    * Returns a boolean, true if object successfully created,
    * false, if box was cancelled for some reason. 
    * 
    *@return true, if object successfully created
    */

  public boolean succeeded() { return success; }

}
