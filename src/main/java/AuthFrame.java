import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Modal dialog used to allow a user to enter an account name and
  * password.
  */

public class AuthFrame extends Dialog implements ActionListener {
    
  private String user;
  private String password;

    private TextField userText;
  TextField passwordText;
    private Label userLabel;
    private Label passwordLabel;
  Button ok;
    private Button cancel;
    

public AuthFrame( Frame parent) {
    // Modal, so show() below blocks and the constructor returns only after OK or Cancel. Only then
    // can getUser and getPassword be read.
    super( parent, true);

    // Both stay null unless OK is taken.
    user = null;
    password = null;

    setTitle( "SEDAT User Authorisation");
    setLayout( new BorderLayout());

    Panel fieldPanel = new Panel();
    fieldPanel.setLayout( new GridLayout( 2, 1));
  
    Panel userPanel = new Panel();
    userPanel.setLayout( new BorderLayout());
    userPanel.add( "West", userLabel = new Label( "User"));
    userPanel.add( "East", userText = new TextField( 20));
    userText.addKeyListener( new KeyAdapter() {
       public void keyTyped( KeyEvent ev) {
          // Enter in the user field only moves focus to the password field.
          if( ev.getKeyChar() == '\n') {
             passwordText.requestFocus();
	  }
       }
    }); 

    Panel passwordPanel = new Panel();
    passwordPanel.setLayout( new BorderLayout());
    passwordPanel.add( "West", passwordLabel = new Label( "Password"));
    passwordPanel.add( "East", passwordText = new TextField( 20));
    passwordText.setEchoChar( '*');
    passwordText.addKeyListener( new KeyAdapter() {
       public void keyTyped( KeyEvent ev) {
          // Enter in the password field submits, the same as OK.
          if( ev.getKeyChar() == '\n') {
             ok.requestFocus();
             actionIsOK();
	  }
       }
    });
 
    fieldPanel.add( userPanel);
    fieldPanel.add( passwordPanel);

    Panel buttonPanel = new Panel();
    buttonPanel.add( ok = new Button( "OK"));
    buttonPanel.add( cancel = new Button( "Cancel"));

    ok.addActionListener( this);
    cancel.addActionListener( this);

    add( "West", fieldPanel);
    add( "South", buttonPanel);
  
    // Set initial size, prefered size may not look nice.
    pack();

    // Centre over the parent frame.
    Point parentLocation = getParent().getLocation();
    Dimension parentSize = getParent().getSize();
    Dimension mySize = getSize();
    parentLocation.translate( (parentSize.width - mySize.width)/2, (parentSize.height - mySize.height)/2);
    setLocation(parentLocation);

    // Do this before show(), which blocks until the dialog is closed; the request is kept and
    // granted when the dialog opens.
    userText.requestFocus();

    show();
 }



  /** Process the button. */
 public void actionPerformed( ActionEvent e) {
    String command = e.getActionCommand();
    // Any command other than "OK" is treated as Cancel.
    if( command.equals( "OK"))
       actionIsOK();
    else
       actionIsCancel();
 }



  /** Store the typed login name and password and close the dialog. */
  final void actionIsOK() {
     // Stored as typed, untrimmed. An empty field gives "" rather than null, unlike Cancel.
     user = userText.getText();
     password = passwordText.getText();
     dispose();
  }



  /** If the login was cancelled, the user and password are cleared. */
 private void actionIsCancel() {
    user = password = null;
    dispose();
 }



  /** Return the typed user name. */
 public String getUser() {
    return user;
 }



  /** Return the typed password. */
 public String getPassword() {
    return password;
 }


}
