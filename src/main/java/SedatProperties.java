import java.awt.Color;
import java.util.Hashtable;

/**
* SedatProperties holds the SEDAT Applet/Application
* URLs for accessing the remote database and the Colour Scheme preferences.
*
* <p>
* Background colours should be set for any TextComponent, List and
* ScrollPane objects, as text fields, text areas and the like usually
* don't take the background colour from their parent.
*/
public final class SedatProperties {

   /**
    * A single static table shared by every Sedat frame and the applet in the same VM. Hashtable
    * rejects null keys and values with NullPointerException, so put must not be passed null.
    */
   private static Hashtable properties; //The parameter hashtable

   static {

   // 40 is only the initial capacity; the table grows as entries are added.
   properties = new Hashtable(40);

//Webserver
   properties.put("webserver","http://sedat.example:8080/");

//Directory for the CGI scripts
   properties.put("scriptdir","cgi-bin/sedat/test/");

//Scripts
   properties.put("02-O-GH","02-O-GH.pl");
   // get() prefixes any value starting with "02-", not only these entries.
   properties.put("02-O-LC","02-O-LC.pl");
   properties.put("02-O-SC","02-O-SC.pl");
   properties.put("02-P-Co","02-P-Co.pl");
   properties.put("02-P-Cr","02-P-Cr.pl");
   properties.put("02-P-De","02-P-De.pl");
   properties.put("02-P-Op","02-P-Op.pl");
   properties.put("02-P-Sa","02-P-Sa.pl");
   properties.put("02-D-Co","02-D-Co.pl");
   properties.put("02-D-De","02-D-De.pl");
   properties.put("02-D-LD","02-D-LD.pl");
   properties.put("02-D-Li","02-D-Li.pl");
   properties.put("02-D-Op","02-D-Op.pl");
   properties.put("02-D-PS","02-D-PS.pl");
   properties.put("02-D-Sa","02-D-Sa.pl");
   properties.put("02-Q-Co","02-Q-Co.pl");
   properties.put("02-Q-Cr","02-Q-Cr.pl");
   properties.put("02-Q-DI","02-Q-DI.pl");
   properties.put("02-Q-De","02-Q-De.pl");
   properties.put("02-Q-GI","02-Q-GI.pl");
   properties.put("02-Q-GS","02-Q-GS.pl");
   properties.put("02-Q-Ha","02-Q-Ha.pl");
   properties.put("02-Q-Op","02-Q-Op.pl");
   properties.put("02-Q-Ru","02-Q-Ru.pl");
   properties.put("02-Q-Sa","02-Q-Sa.pl");
   properties.put("02-T-Co","02-T-Co.pl");
   properties.put("02-T-Cr","02-T-Cr.pl");
   properties.put("02-T-De","02-T-De.pl");
   properties.put("02-T-KS","02-T-KS.pl");
   properties.put("02-T-Op","02-T-Op.pl");
   properties.put("02-T-Sa","02-T-Sa.pl");
   properties.put("02-F-GU","02-F-GU.pl");
   properties.put("02-F-De","02-F-De.pl");
   properties.put("02-L-Ge","02-L-Ge.pl");

//Colour Scheme: properties with colour values may be present with
//a key in the general form of classname.background or
//classname.foreground, to set the background or the foreground
//colours of those classes. These properties are then loaded by
//the setColors(Component) method in Sedat. If a classes colours
//are not set in the properties hashtable, setColors(Component)
//checks for super-classes, so that a colour may be applied to an
//entire branch of the class structure, but then that branch may
//be easily overwritten in the branch below. We set some background
//colours for text fields and text areas here, so they don't look
//bad on exiting forms after Lists etc have been painted a
//standard background colour

//Lists.....
   properties.put("ObjectsList.background",Color.white);

   // One shared colour for all dataset-related frames, so changing it here changes them all.
   Color dsb = new Color(150,200,150); //dull green

//DatasetsList and related frames
   properties.put("DatasetsList.foreground",Color.green.darker());
   properties.put("DatasetFrame.background",dsb);
   properties.put("DatasetListFrame.background",dsb);
   properties.put("DatasetLoadDialog.background",dsb);
   properties.put("Lister.background",dsb);

//ProjectsList and related frames
   properties.put("ProjectsList.foreground",Color.red);
   properties.put("ProjectFrame.background",new Color(250,150,150));

//Queries List and related frames
   properties.put("QueriesList.foreground",Color.magenta.darker());
   properties.put("QueryFrame.background",new Color(200,150,200));
   properties.put("FigureFrame.background",new Color(200,150,200));

//Tools List and related frames
   properties.put("ToolsList.foreground",Color.blue);
   properties.put("ToolFrame.background",new Color(150,150,200));

//Text objects......
   properties.put("java.awt.TextComponent.background",Color.white);
   properties.put("java.awt.List.background",Color.white);
   properties.put("java.awt.ScrollPane.background",Color.white);

//Miscellaneous forms that don't list the objects they handle
   properties.put("InstanceList.background",Color.white);
   properties.put("AddRemoveFrame.background",Color.white);

//MapPanel painted anyway, the base colour may not show up.....
   properties.put("MapPanel.background",Color.white);
   } //static

/**
* Static method to get a parameter value.
* @param key the parameter key
* @return (String) the parameter value, or null if the key does not exist
*/
   public static String get(String key) {

   Object found = properties.get(key);
   if (found == null) return null;
   // Non-String values such as Colors come back as their toString text. Use getObject to get the
   // Color itself.
   String value = found.toString();

//If the value is a script name prefix with the webserver and scriptdir
   if (value.startsWith("02-")) {
      // No separator is added, so webserver and scriptdir must each end with "/". For example,
      // "a/" + "b/" + "02-P-Op.pl" gives "a/b/02-P-Op.pl". A missing entry is concatenated as the
      // text "null", and a non-String entry throws ClassCastException.
      String prefix = (String)properties.get("webserver") +
                      (String)properties.get("scriptdir");
      return prefix + value;
      }

//Else simply return the value found
   return value;
   }

/**
* Static method to get a parameter object.
* @param key the parameter key
* @return (Object) the parameter object
*/
   public static Object getObject(String key) {return properties.get(key);}

/**
* Static method to add a parameter object.
* @param key the parameter key
* @param value the parameter value
*/
   public static void put(String key, Object value) {properties.put(key,value);}

/**
* Static method to remove a parameter object. If the key does not exist,
* the method simply returns without doing anything, so checking for the
* existence of the key before calling is not necessary.
* @param key the parameter key
*/
   public static void remove(String key) {properties.remove(key);}

   }
