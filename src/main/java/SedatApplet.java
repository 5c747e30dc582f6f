import java.applet.Applet;
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* SEDAT applet to access the remote SEDAT database.
*/
public class SedatApplet extends Applet {

/**
* Method to initialise the applet.
*/
   public void init() {
   
//Keep the default values if the parameters are not given
   String webserver = getParameter("webserver");
   // Only parameters that are present override the SedatProperties defaults. Each button click
   // opens a further Sedat frame.
   if (webserver != null) SedatProperties.put("webserver",webserver);
   String scriptdir = getParameter("scriptdir");
   if (scriptdir != null) SedatProperties.put("scriptdir",scriptdir);
   Button connect = new Button("Connect to SEDAT");
   connect.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent oae) {
         new Sedat(SedatApplet.this.getAppletContext());
         }
      });
   this.add(connect);
   }
   }
