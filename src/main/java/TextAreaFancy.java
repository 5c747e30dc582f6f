import java.awt.AWTEvent;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
* TextAreaFancy is the same as a Java TextArea but with some extra
* capabilities, namely a Find/Replace function, and a Goto Line function.
* All other Java TextArea functions are unchanged.
*/
public class TextAreaFancy extends TextArea implements ActionListener {

   /**
    * labels and commands are paired by index and must have the same length.
    */
   private String[] labels = {"Find/Replace","Goto Line"}; //Menu pop-up items
   private String[] commands = {"find","goto"}; //Menu action commands
   private PopupMenu popup; //Pop-up menu

   public static final int defaultRows = 5;
   public static final int defaultColumns = 40;

/**
* Contructor: no parameters
*/
   public TextAreaFancy() {this("",defaultRows,defaultColumns,TextArea.SCROLLBARS_BOTH);}

/**
* Contructor: text constructor
*/
   public TextAreaFancy(String text) {this(text,defaultRows,defaultColumns,TextArea.SCROLLBARS_BOTH);}

/**
* Contructor: rows and columns constructor
*/
   public TextAreaFancy(int rows, int columns) {this("",rows,columns,TextArea.SCROLLBARS_BOTH);}

/**
* Contructor: text, rows and columns constructor
*/
   public TextAreaFancy(String text, int rows, int columns) {this(text,rows,columns,TextArea.SCROLLBARS_BOTH);}

/**
* Contructor: text, rows, columns and scroll-bars constructor
*/
   public TextAreaFancy(String text, int rows, int columns, int scrollbars) {

   super(text,rows,columns,scrollbars);
   // Instance initialisers run after super() returns, so labels and commands are already set when
   // createMenu runs.
   this.createMenu();
   }

/**
* This method creates the pop-up menu for TextAreaFancy. It is called by
* the constructor.
*
*/
   public void createMenu() {

   // Needed so processMouseEvent receives mouse events even when no MouseListener is registered.
   this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
   popup = new PopupMenu("Text menu");
   for (int i=0; i<labels.length; i++) {
      MenuItem mi = new MenuItem(labels[i]);
      mi.setActionCommand(commands[i]);
      mi.setEnabled(true);
      mi.addActionListener(this);
      popup.add(mi);
      }
   // The pop-up must be added to this component before show() can be called with it.
   this.add(popup);
   }

/**
* This method processes mouse events and is called when any mouse event
* occurs on the TextAreaFancy. The method checks for right clicks and
* pop-up the menu on the right position, otherwise normal behaviour occurs.
*
*/
   public void processMouseEvent(MouseEvent moe) {

//If this is a pop-up trigger (ie, right click), show the menu
   if (moe.isPopupTrigger()) {
   // Tested on every mouse event because platforms signal the pop-up trigger on press or on
   // release.
   popup.show(this,moe.getX(),moe.getY());
   moe.consume();
   }

//Otherwise just invoke normal behaviour
   else super.processMouseEvent(moe);
   }

/**
* This method handles the events bound to the pop-up menu items. This
* method switches on the action command for the menu item selected and
* performs the required operation. The menu item commands are set in
* the private member array commands.
*
*/
   public void actionPerformed(ActionEvent aev) {

//Find/Replace-----------------------------------------------------
   String command = aev.getActionCommand();
   if (command.equals("find")) {
      this.findText();
      }

//Goto line--------------------------------------------------------
   else if (command.equals("goto")) {
      this.gotoLine();
      }
   }

/**
* Private method that goes to a specified line number in the text
* For simplicity, this doesn't check for errors yet.....
*
*/
   private void gotoLine() {

//Ask for the line number to go to
   LineNumberRequester lnr = new LineNumberRequester(Alert.findFrame(this));
   lnr.show();

   // Read immediately after show() returns.
   int lineNumber = lnr.getLineNumber();
   String theText = this.getText();

//Loop until we find the character position to set the cursor at
   int toFind = lineNumber - 1;
   int pos = 0;
   while (toFind > 0 && pos < theText.length()) {
      int next = theText.indexOf('\n',pos);
      if (next == -1) {
         pos = theText.length();
         toFind = 0;
         }
      else {
         pos = next + 1;
         toFind--;
         }
      }

   // Equal start and end place the caret without selecting any text.
   this.setSelectionStart(pos);
   this.setSelectionEnd(pos);
   }

/**
* Private method that displays the find/replace text dialog
*
*/
   private void findText() {

   new FinderDialog(Alert.findFrame(this),this);
   }

   } //TextAreaFancy
