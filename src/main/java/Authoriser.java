import java.applet.AppletContext;

/** Methods provided by user authentication system. These are used in
  * other parts of SEDAT, mainly as parameters.
  */
public interface Authoriser {
  
  /** Return the user. */
 public String getUser(); 

  /** Return the password. */
 public String getPassword(); 

  /** Return the current session string identifying the user. */
 public String getSession(); 

  /** Return the URL string of the SEDAT server. */
 public String getConnection(); 

  /** Return an ObjectsList for the specified object type, usually
    * projects.
    */
 public ObjectsList getObjectsList( int type);

  /** Is SEDAT being run an an application or an applet. */
 public boolean isApplication(); 
  
  /** Return the applet context. */
 public AppletContext getAppletContext();
}
