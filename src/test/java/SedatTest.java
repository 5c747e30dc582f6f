/*
 * Starts the application through its main method and checks the login flow. Cancelling the first
 * login dialog leaves it unconnected, with the projects menu off. A wrong password gives two
 * alerts and keeps the menu off. The right password puts user and server in the title, enables the
 * menu and fills the project, dataset, tool and user lists.
 */
import static org.junit.Assert.*;

import java.awt.Menu;
import java.awt.MenuBar;
import org.junit.Test;

/** The application starts from .sedatrc, logs in, refuses a wrong password. */
public class SedatTest {

    @Test
    public void startsFromSedatrcAndLogsIn() throws Exception {
        // Runs main off the test thread, which stays free to answer the login dialog.
        Gui.async(() -> Sedat.main(new String[0]));
        AuthFrame auth = Gui.window(AuthFrame.class, "SEDAT User Authorisation");
        // The root's .sedatrc points the program at the stand-in server on port 8080.
        assertEquals("http://localhost:8080/", SedatProperties.get("webserver"));
        Sedat sedat = (Sedat)auth.getParent();
        assertTrue(sedat.isShowing());
        assertTrue(sedat.isApplication());
        Gui.click(Gui.button(auth, "Cancel"));
        Gui.waitFor("not connected", () -> sedat.getTitle().equals("SEDAT | Not connected"));
        MenuBar bar = sedat.getMenuBar();
        Menu projects = bar.getMenu(1);
        assertFalse(projects.isEnabled());

        Gui.server();
        Gui.click(Gui.item(bar.getMenu(0), "Login"));
        Gui.fillLogin("alice", "wrong");
        // The failed login gives two alerts in turn: first one carrying the HTTP 401 code, then
        // the authorisation message.
        assertTrue(Gui.alert().contains("code: 401"));
        assertEquals("Authorisation error:\nInvalid username or password", Gui.alert());
        assertFalse(projects.isEnabled());

        Gui.click(Gui.item(bar.getMenu(0), "Login"));
        Gui.fillLogin("alice", "wonderland");
        assertEquals("SEDAT | alice@" + SedatProperties.get("webserver"), sedat.getTitle());
        assertEquals("[SYSTEM!ALL]", Gui.items((java.awt.List)sedat.getObjectsList(ObjectID.PROJECT), "SYSTEM!ALL").toString());
        Gui.waitFor("the projects menu", () -> projects.isEnabled());
        assertEquals("SYSTEM!electrons", Gui.items(sedat.getObjectsList(ObjectID.DATASET), "SYSTEM!electrons").get(0));
        Gui.items(sedat.getObjectsList(ObjectID.TOOL), "SYSTEM!average");
        Gui.items(sedat.getObjectsList(ObjectID.USER), "bob");
    }
}
