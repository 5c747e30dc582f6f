/*
 * Runs the applet under a hand-built AppletStub whose only parameters are a web server and a
 * script folder, and checks that init joins them into script URLs. Pressing Connect then raises
 * the login window; cancelling it still opens a main window, which must not count as an
 * application and must share the host's AppletContext.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import org.junit.Test;

/** The applet in a host stand-in that hands it its params and context. */
public class AppletTest {

    @Test
    public void connectOpensAMainWindowOfTheHost() throws Exception {
        // A proxy answering every call with null; only its identity is checked later.
        AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {AppletContext.class}, (proxy, method, args) -> null);
        SedatApplet applet = new SedatApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) {
                return name.equals("webserver") ? "http://host.test:9/" : name.equals("scriptdir") ? "cgi/" : null;
            }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        assertEquals("http://host.test:9/cgi/02-P-Op.pl", SedatProperties.get("02-P-Op"));

        // Connect runs in a thread of its own so that this thread stays free to answer the login
        // window.
        Gui.async(() -> Gui.click(Gui.button(applet, "Connect to SEDAT")));
        AuthFrame auth = Gui.window(AuthFrame.class, "SEDAT User Authorisation");
        Gui.click(Gui.button(auth, "Cancel"));
        Sedat sedat = Gui.window(Sedat.class, "SEDAT | Not connected");
        assertFalse(sedat.isApplication());
        assertSame(context, sedat.getAppletContext());
        sedat.dispose();
        Gui.waitFor("the window to close", () -> !sedat.isDisplayable());
    }
}
