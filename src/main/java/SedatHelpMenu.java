import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The "Help" menu of each SEDAT window: Contents, Index, a separator, then
 * the window's own items. Choosing an item asks the server's help script
 * for its keyword and shows the text in a Lister.
 */
public class SedatHelpMenu extends Menu {

   private Authoriser auth;

   public SedatHelpMenu(HelpItem[] helpItems, Authoriser auth) {
   super("Help");
   this.auth = auth;
   addHelpItem(HelpItem.helpContents);
   addHelpItem(HelpItem.helpIndex);
   addSeparator();
   for (int i=0; i<helpItems.length; i++) addHelpItem(helpItems[i]);
   }

/**
* Adds a menu item labelled by the description of the help item.
*/
   private void addHelpItem(final HelpItem helpItem) {
   MenuItem mi = new MenuItem(helpItem.getDescription());
   mi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
         showHelp(helpItem);
         }
      });
   add(mi);
   }

/**
* Fetches the help text for the item from the server and lists it.
*/
   private void showHelp(HelpItem helpItem) {

//The window holding this menu, for the alerts
   MenuContainer mc = getParent();
   while (mc instanceof MenuComponent) mc = ((MenuComponent)mc).getParent();
   Component frame = (Component)mc;

   Hashtable data = new Hashtable(1);
   data.put("keyword",helpItem.getKeyword());
   try {
      CGIDataHandler h = new CGIDataHandler(
         new URL(SedatProperties.get("02-O-GH")),"helpGet",auth);
      h.sendData(data);
      data = h.readData();
   } catch (IOException ioe) {
      new Alert(frame,"Connection to server failed.\n"+ioe);
      return;
   }
   if (CGIDataHandler.statusOK(frame,data)) {
      Vector vec = (Vector)data.get("help");
      new Lister(helpItem.getDescription(),vec.elementAt(0).toString()).show();
      }
   }
   }
