import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: drives the AWT windows as a user does. */
public class Gui {

    /** A private field of the program's object. */
    public static Object field(Object o, String name) {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The first component of a class (or whose text is the label) in a container. */
    public static <T extends Component> T find(Container c, Class<T> type, String label) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (label == null || label.equals(text(k)))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container)k, type, label);
                if (t != null) return t;
            }
        }
        return null;
    }

    static String text(Component k) {
        if (k instanceof Button) return ((Button)k).getLabel();
        if (k instanceof java.awt.Checkbox) return ((java.awt.Checkbox)k).getLabel();
        if (k instanceof java.awt.Label) return ((java.awt.Label)k).getText();
        return null;
    }

    public static Button button(Container c, String label) {
        Button b = find(c, Button.class, label);
        if (b == null) throw new AssertionError("no button " + label);
        return b;
    }

    /** Presses a button on the event thread; returns when done or when a modal dialog is up. */
    public static void click(Button b) {
        if (!b.isEnabled()) throw new AssertionError(b.getLabel() + " is disabled");
        onEventThread(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    public static void click(MenuItem mi) {
        if (!mi.isEnabled() || mi.getParent() instanceof MenuItem && !((MenuItem)mi.getParent()).isEnabled())
            throw new AssertionError(mi.getLabel() + " is disabled");
        onEventThread(mi, new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
    }

    /** The item of a menu with that label. */
    public static MenuItem item(java.awt.Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) if (label.equals(menu.getItem(i).getLabel())) return menu.getItem(i);
        throw new AssertionError("no menu item " + label);
    }

    public static void onEventThread(Object target, java.awt.AWTEvent event) {
        EventQueue.invokeLater(() -> {
            if (target instanceof Component) ((Component)target).dispatchEvent(event);
            else ((java.awt.MenuComponent)target).dispatchEvent(event);
        });
        idle();
    }

    /** Returns once the event thread has done what was asked of it before. */
    public static void idle() {
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static HttpServer server;

    /** The stand-in server, started once, and the program pointed at it. */
    public static void server() {
        try {
            if (server == null) server = SedatServer.start(0, "stubs/seed.txt");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        SedatProperties.put("webserver", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** A main window, logged in with its lists loaded. */
    public static Sedat login(String user, String password) {
        server();
        Sedat[] sedat = new Sedat[1];
        async(() -> sedat[0] = new Sedat(null));
        fillLogin(user, password);
        waitFor("the main window", () -> sedat[0] != null);
        waitFor("the lists", () -> sedat[0].getObjectsList(ObjectID.USER).refreshedOK() && ((ToolsList)sedat[0].getObjectsList(ObjectID.TOOL)).getIoSet());
        return sedat[0];
    }

    public static void fillLogin(String user, String password) {
        AuthFrame auth = window(AuthFrame.class, "SEDAT User Authorisation");
        ((TextComponent)field(auth, "userText")).setText(user);
        auth.passwordText.setText(password);
        click(auth.ok);
    }

    /** Selects an item of a list and tells its item listeners, as a click does. */
    public static void select(java.awt.List list, String item) {
        list.select(java.util.Arrays.asList(list.getItems()).indexOf(item));
        onEventThread(list, new java.awt.event.ItemEvent(list, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, item, java.awt.event.ItemEvent.SELECTED));
    }

    /** Double-clicks an item of a list. */
    public static void open(java.awt.List list, String item) {
        onEventThread(list, new ActionEvent(list, ActionEvent.ACTION_PERFORMED, item));
    }

    /** Chooses an item of a Choice as a user does. */
    public static void choose(java.awt.Choice choice, String item) {
        choice.select(item);
        onEventThread(choice, new java.awt.event.ItemEvent(choice, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, item, java.awt.event.ItemEvent.SELECTED));
    }

    /** Answers the yes/no question that is up. */
    public static String answer(String button) {
        Dialog d = window(OKCancelDialog.OKCancelFrame.class, "");
        String question = find(d, java.awt.Label.class, null).getText();
        click(button(d, button));
        return question;
    }

    /** A tool window, once its fetch has ended: its lists then have it as listener. */
    public static ToolFrame tool(String tool) {
        ToolFrame frame = window(ToolFrame.class, "Tool : " + tool);
        waitFor("the tool to load", () -> ((java.util.Vector)field(field(frame, "usersList"), "listListeners")).contains(frame));
        return frame;
    }

    /** Creates an object of alice's through the list's Create item, and waits for it in the list. */
    public static void create(ObjectsList list, String type, String name) {
        click(item(list.getMenu(), "Create"));
        ObjectCreateDialog dialog = window(ObjectCreateDialog.class, "Create " + type);
        ((TextComponent)field(dialog, "nameField")).setText(name);
        click(dialog.okButton);
        items(list, "alice!" + name);
    }

    /** Opens a project of the main window's list, once its lists have loaded. */
    public static ProjectFrame openProject(ProjectsList projects, String project) {
        open(projects, project);
        ProjectFrame frame = window(ProjectFrame.class, "PROJECT : " + project);
        waitFor("the project to load", () -> ((ObjectsList)field(frame, "usersList")).refreshedOK());
        return frame;
    }

    /** A new project of alice's, open. */
    public static ProjectFrame newProject(Sedat sedat, String name) {
        ProjectsList projects = (ProjectsList)sedat.getObjectsList(ObjectID.PROJECT);
        create(projects, "project", name);
        return openProject(projects, "alice!" + name);
    }

    /** Copies an item of a list under a new name, then deletes the copy, answering Yes. */
    public static void copyAndDelete(ObjectsList list, String type, String item, String name) {
        select(list, item);
        click(item(list.getMenu(), "Copy"));
        CopyDialog copy = window(CopyDialog.class, "Copy " + type);
        copy.nameField.setText(name);
        click(copy.okButton);
        String copied = "alice!" + name;
        items(list, copied);
        delete(list, copied);
    }

    /** Deletes an item of a list, the only one selected, answering Yes. */
    public static void delete(ObjectsList list, String item) {
        for (int i : list.getSelectedIndexes()) list.deselect(i);
        select(list, item);
        click(item(list.getMenu(), "Delete"));
        if (!answer("Yes").equals("Delete " + item + "?")) throw new AssertionError("asked about another item");
        idle();
        waitFor("the delete", () -> !java.util.Arrays.asList(list.getItems()).contains(item) && list.isRefreshed());
    }

    /** The items of a list, once it shows the expected one. */
    public static java.util.List<String> items(java.awt.List list, String expected) {
        idle();
        waitFor(expected + " in the list", () -> java.util.Arrays.asList(list.getItems()).contains(expected)
            && (!(list instanceof ObjectsList) || ((ObjectsList)list).isRefreshed()));
        return java.util.Arrays.asList(list.getItems());
    }

    /** Runs a step that may block on a modal dialog in its own thread. */
    public static void async(Runnable r) {
        new Thread(r).start();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The showing window whose title starts with the text, waited for. */
    public static <T extends Window> T window(Class<T> type, String title) {
        Window[] found = new Window[1];
        waitFor("window " + title, () -> {
            for (Window w : Window.getWindows()) {
                String t = w instanceof Dialog ? ((Dialog)w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame)w).getTitle() : "";
                if (type.isInstance(w) && w.isShowing() && t != null && t.startsWith(title)) found[0] = w;
            }
            return found[0] != null;
        });
        // A modal dialog shown off the event thread and closed before show() has set up the loop
        // that blocks its caller leaves the caller blocked for good: it is handed on after that.
        if (found[0] instanceof Dialog && ((Dialog)found[0]).isModal())
            waitFor("window " + title + " to block", () -> field(found[0], "secondaryLoop") != null);
        return type.cast(found[0]);
    }

    /** The messages of the next n alerts, raised by threads of their own in any order, sorted. */
    public static java.util.List<String> alerts(int n) {
        java.util.List<String> messages = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) messages.add(alert());
        java.util.Collections.sort(messages);
        return messages;
    }

    /** Closes a window whose object the server no longer has, agreeing to save it: once the
     *  save, whose thread is of the class, and the window's n list updates are refused, the
     *  window is still open. */
    public static void closeRefused(java.awt.Frame frame, String question, int n, Class<? extends Thread> save) {
        click(item(frame.getMenuBar().getMenu(0), "Close"));
        if (!answer("Yes").equals(question)) throw new AssertionError("asked another question");
        if (!alerts(n + 1).contains("No such object")) throw new AssertionError("the save was not refused");
        ended(save);
        if (!frame.isDisplayable()) throw new AssertionError("the window closed");
    }

    /** Waits until no thread of the class runs. */
    public static void ended(Class<? extends Thread> type) {
        waitFor(type.getName() + " to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance));
    }

    /** Reads the message of the alert raised over the program and closes it. */
    public static String alert() {
        Dialog d = window(Dialog.class, "Alert");
        String message = find(d, TextComponent.class, null).getText();
        click(button(d, "OK"));
        return message;
    }
}
