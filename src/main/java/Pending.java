import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;

/** Class to put up a "busy" message on the screen while a
  * long call to the server takes place.  In general the user
  * should not be able to do anything while the server call
  * takes place, though out of politeness its a nice idea
  * to put up a message.
  */

public class Pending {
  static class PendingFrame extends Dialog {
    private final Pending pending;
    
    PendingFrame(Pending pending,Frame frame,String message) { 
      // Non-modal, so show() returns at once and the caller can proceed with the server call while
      // the message is shown.
      super(frame,"Working...",false);
      this.pending = pending;
      add("Center",new Label(message)); 
      Sedat.setColors(this);
      // Packed before reading its size so the centring uses real dimensions.
      pack();

      // Place the box on the centre of its parent.
      
      Point parentLocation = getParent().getLocation();
      Dimension parentSize = getParent().getSize();
      Dimension mySize     = getSize();
      
      parentLocation.translate(
			       (parentSize.width - mySize.width) / 2,
			       (parentSize.height - mySize.height) / 2
			       ); 
      
      setLocation(parentLocation);
      // Shown from the constructor, so the message appears as soon as Pending is created and lasts
      // until dispose().
      show();
    }
  }

  private PendingFrame pendingFrame;
  
  /** Creates a new message box and places it on the screen that
    * a particular component currently lives on.  If none of the
    * components in the parent tree are of frame type, then just
    * leave the message in the standard error stream.
    *@param c component to start tree scan for parent frame.
    *@param message String text to display
    */

  public Pending(Component c,String message) {
    Frame frame = findFrame(c);
    // With no enclosing Frame the message goes to standard error, and dispose() then does nothing.
    if (frame!=null) pendingFrame = new PendingFrame(this,frame,message);
    else {
      pendingFrame = null;
      System.err.println(message);
    }
  }

  /** Disposes of the message box.
    */

  public void dispose() { 
    if (pendingFrame!=null) { 
      pendingFrame.dispose(); 
      // Cleared so later dispose() calls do nothing.
      pendingFrame=null; 
    }
  }

  /** Worker method for getting a frame to place the message on.
    * If the component is not a frame itself, then scans its parents
    * until it finds a parent frame.  Note: the only exception is
    * if c is null, in which case findFrame() returns null.
    */

 private static Frame findFrame(Component c) {
   while (!(c instanceof Frame) && (c != null)) c = c.getParent();
   return (Frame) c;
 }
}
