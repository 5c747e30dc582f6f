import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.tools.codec.Base64Encoder;

/** This class operates the input and output data streams between the
  * servlet. The data for input and output are held as Hashtables which
  * map string data names onto their values.
  *
  * The request is sent as type "application/x-www-form-urlencoded":
  * '&'-separated pairs of keys and URL-encoded values joined by '='.
  *
  * Each block of the reply consists of a key line, a type line, and the
  * values, each terminated by '\1', with '\2' marking the end of the block.
  */
 
public class CGIDataHandler {
 
  private URL cgi;
  private URLConnection conn;
  private Authoriser auth;
  private String source;
  
  /** Requires the URL of the servlet, the name of the source applet
    * and the Authoriser object used to login the user.
    * Opens the connection but does not write any more data.
    */
 public CGIDataHandler( URL cgi, String source, Authoriser auth) throws IOException {
    this.auth = auth;
    this.source = source;
    // HTTP Basic credentials: "user:password" is Base64-encoded and sent in the Authorization
    // header of every request.
    Base64Encoder encoder = new Base64Encoder( auth.getUser() + ":" + auth.getPassword());

              this.cgi = cgi;

              // openConnection does not contact the server yet. These request properties must be
              // set before sendData asks for the output stream.
              conn = cgi.openConnection();
              conn.setRequestProperty( "Authorization", "BASIC " + encoder.processString());
              conn.setRequestProperty( "Content-type", "application/x-www-form-urlencoded");
              conn.setDoInput( true);
              conn.setDoOutput( true);
              conn.setUseCaches( false);

  }



  /** Write the passed (name,*) pairs to the servlet, together with the
    * session, user and source.
    * Each item in the list must be a String for the name, and a String or
    * a Vector containing mtltiple Strings for the value.
    * Cannot resend if it fails - must create a new CGIDataHandler for
    * each CGI communication.
    */
 public void sendData( Hashtable dataIn) 
    throws IOException  {
    OutputStream os;
    BufferedWriter bout;
    os = conn.getOutputStream();
    bout = new BufferedWriter( new OutputStreamWriter( os));
    // These keys are written into the caller's Hashtable, replacing any entries of the same name.
    dataIn.put( "session", auth.getSession());
    dataIn.put( "user", auth.getUser());
    dataIn.put( "source", source);
    bout.write( encodeData( dataIn));
    // Closing the writer ends the request body; the connection cannot be written again.
    bout.close();
       
 }


                
  /** Encodes the passed Hashtable of names and values into a single String
    * for transmission. The Hashtable passed consists of a name String for
    * each element Key and either a String value or a Vector of String
    * values as the Element. Each element of a Vector value is sent as a
    * separate name=value pair with the same name.
    */
 public static String encodeData( Hashtable data) {
    // Values are encoded with the platform default encoding; keys are not. Order follows Hashtable
    // enumeration. E.g. {a="x y", b=[1,2]} gives a=x+y, b=1 and b=2 joined by '&', in some order.
    StringBuffer buf = new StringBuffer( 50);
    Enumeration en = data.keys();
    while( en.hasMoreElements()) {
       Object key = en.nextElement();
       Object value = data.get( key);
       if( value instanceof Vector) {
          Vector valueVec = (Vector)value;
          for( int i=0 ; i < valueVec.size() ; i++) {
             buf.append( "&" + key + "=" + URLEncoder.encode( valueVec.elementAt(i).toString()));
          }
       } else {
           buf.append( "&" + key + "=" + URLEncoder.encode( value.toString()));
       }
    }
    // Every pair starts with '&'. The first one is dropped, and an empty table gives "".
    if( buf.length() == 0)
       return "";
    else
       return buf.toString().substring( 1);
 }


  /** Read a set of replies from the servlet. Returns a Hashtable
    * mapping each field key to a Vector of values for that field.
    */
 public Hashtable readData()  
    throws IOException {
    // Blocks are read until readBlock returns false, at end of stream or on a bad block. Blocks
    // read before an error are kept.
    Hashtable dataOut = new Hashtable( 5);
    InputStream is = conn.getInputStream();
    BufferedReader bin = new BufferedReader( new InputStreamReader( is));
    while( readBlock( bin, dataOut)) ;

    bin.close();
    return dataOut;
 }
 


  /** Check the retured status from a Hashtable after server operation.
    * If the value of status.code is equal to 0, the call is OK and true
    * is returned. Otherwise a dialog containing the value of the status.message
    * is displayed and false is returned.
    */
 public static boolean statusOK( Component comp, Hashtable data) {
     // Succeeds only when status.code holds an Integer (type 'I' in the reply) equal to 0 and
     // status.message holds a String. A missing code is reported as a connection failure.
     Vector vec = (Vector)data.get( "status.code");
     Object obj = (vec == null) ? null : vec.elementAt(0);
     if( (obj != null) && (obj instanceof Integer)) {
	  int code = ((Integer)obj).intValue();
          vec = (Vector)data.get( "status.message");
          obj = (vec == null) ? null : vec.elementAt(0);
          if( (obj != null) && (obj instanceof String)) {
             if( code != 0) {
                new Alert( comp, (String)obj);
	        return false;
	     } else {
	        return true;
	     }
	  } else {
             new Alert( comp, "No valid status message.");
	     return false;
	  }
      } else {    
             new Alert( comp, "Connection to server failed.");
	  return false;
      }
  }


  /**
   * The type letter picks the value class: 'I' Integer, 'F' Float, 'D' Double, 'T' String. A bad
   * number throws NumberFormatException, which readBlock catches.
   */
  private Object convertString( char type, String str) 
      throws CGIDataException
  {
    switch(type) {
      case 'I': {
        return new Integer( str);
      }
      case 'F': {
        return new Float(str);
      }
      case 'D':{
        return new Double(str);
      }
      case 'T': {
        return str;
      }
      default: throw new CGIDataException(
        "Bad type '"+type+"'");
    }

  }

  /**
	Read in data from bin and make a Vector
	attached to data.
*/
 private boolean readBlock( BufferedReader bin, Hashtable data) {

     // Reads one block: a key line, a type line, then values each ended by '\1' until '\2'. E.g.
     // key "n", type "I", then 3 '\1' 4 '\1' '\2' stores n -> [3, 4]. Text after the last '\1' is
     // dropped. A repeated key replaces the earlier Vector. Returns true only when a block was
     // stored.
     Vector valueVector = new Vector(3);
     StringBuffer buf = new StringBuffer();
    String key=null;
    String typeString;
   try {
    char typeChar;
    char ch;
    int next;
    key = bin.readLine();
 
    if (key != null){
      if( key.length() == 0)
        throw new CGIDataException("Empty key");
      boolean print = (key.indexOf( "status.") == 0);
     
      typeString = bin.readLine();
      if ((typeString == null) || (typeString.length() == 0)) 
        throw new CGIDataException("Null or empty type");
       
      // Only the first character of the type line counts.
      typeChar = typeString.charAt(0);

      next = bin.read();
      while (next != '\2') { //\2 is the end marker
        if (next == -1)
          throw new CGIDataException("Unexpected end of data");
        ch = (char) next;
        if (ch == '\1'){
          Object value = convertString(typeChar, buf.toString());
          valueVector.addElement(value);
          buf = new StringBuffer();

        }
        else buf.append(ch);
        next = bin.read();
      }
      // Consumes the rest of the line after '\2' so the next readLine starts at the next key.
      typeString = bin.readLine(); //read in the rest of the line.

      data.put( key, valueVector);
	}
  } catch (IOException e) {
      // Errors are logged, not thrown. The failing block is not stored and reading stops.
      System.err.println( "$Id: CGIDataHandler.java,v 1.13 2003/01/19 22:56:21 devuser Exp $"
         + " : Failed to read from CGI "+cgi);
      return false;
   } catch (NumberFormatException e) {
      System.err.println( "$Id: CGIDataHandler.java,v 1.13 2003/01/19 22:56:21 devuser Exp $"
         + " : Failed to parse number:"+ buf);
      return false;
    } catch (CGIDataException e) {
      System.err.println( "$Id: CGIDataHandler.java,v 1.13 2003/01/19 22:56:21 devuser Exp $"
         + " : Block error:"+e);
      return false;
	  }

   return (key != null);
 }

 

 
}
