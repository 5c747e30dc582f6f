import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Allows alert messages to be displayed in a window dialog box. */

public class Alert {

  /**
   * A dialog is shown only when target has a showing Frame ancestor; otherwise the message goes to
   * standard error.
   */
  public Alert( Component target, String message) {

     Frame frame = findFrame( target);

     if( frame != null && frame.isShowing())
       new AlertFrame( this, frame, message);	  

     else System.err.println( message);

  }



  static class AlertFrame extends Dialog implements ActionListener {

   private final Alert alert;

    AlertFrame( Alert alert, Frame frame, String message) {
       // Modal, so show() at the end blocks the constructing thread until OK is pressed.
       super( frame, "Alert", true);
       this.alert = alert;
       setTitle( "Alert : " + frame.getTitle());

       // Figure out number of lines and columns in msg.
       int numLines = 0, maxLineLength = 0, lineLength = 0;
       // Counts lines and the longest line. A trailing '\n' adds no empty line: "ab\ncde" gives 2
       // lines of at most 3, and "ab\n" gives 1 line of 2.
       for( int i=0 ; i < message.length() ; i++) {
          if( message.charAt(i) == '\n') {
	     numLines++;
             if( lineLength > maxLineLength)
	        maxLineLength = lineLength;
	     lineLength = 0;
	  } else {
             lineLength++;
	  }
       }
       if( lineLength > 0) {
          numLines++;
          if( lineLength > maxLineLength)
	     maxLineLength = lineLength;
       }

       // Arbitrarily limit to 80 cols, 10 rows.    
       int scrollBars = TextArea.SCROLLBARS_NONE;
       // Scroll bars are added only in a direction that was cut to the limit.
       if( maxLineLength > 80) {
          scrollBars = TextArea.SCROLLBARS_HORIZONTAL_ONLY;
          maxLineLength = 80;
       }
       if( numLines > 10) {
          numLines = 10;
          scrollBars = (scrollBars == TextArea.SCROLLBARS_HORIZONTAL_ONLY) ?
                       TextArea.SCROLLBARS_BOTH : TextArea.SCROLLBARS_VERTICAL_ONLY;
       }
       TextArea msgArea = new TextArea( message, numLines, maxLineLength, scrollBars);
       msgArea.setFont( new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
       add( "Center", msgArea);

       Panel okPanel = new Panel();
       Button okButton = new Button( "OK");
       okPanel.add( okButton);
	  add( "South", okPanel);
       
       okButton.addActionListener( this);

       Sedat.setColors( this);

       // Set initial size, prefered size may not look nice.
       pack();

       // Centre over the parent frame.
       Point parentLocation = getParent().getLocation();
       Dimension parentSize = getParent().getSize();
       Dimension mySize = getSize();
       parentLocation.translate( (parentSize.width - mySize.width)/2, (parentSize.height - mySize.height)/2);
       setLocation(parentLocation);

       show();
    }
       

    public void actionPerformed( ActionEvent e) {
       dispose();       
    }

 }


  // Go up parents to get first component that isa frame, usually the 
  // parent of the passed Component.   
  public static Frame findFrame( Component c) {
     // Returns c itself if it is a Frame, or null if no ancestor is one.
     while( !(c instanceof Frame) && (c != null))
        c = c.getParent();

     return (Frame)c;
  }

}
