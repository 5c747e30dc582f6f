import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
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

    public static void click(Button b) {
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    public static void click(MenuItem mi) {
        mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
    }

    /** Runs a step that may block on a modal dialog in its own thread. */
    public static Thread async(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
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
        return type.cast(found[0]);
    }

    /** Reads the message of the alert raised over the program and closes it. */
    public static String alert() {
        Dialog d = window(Dialog.class, "Alert");
        String message = find(d, TextComponent.class, null).getText();
        click(button(d, "OK"));
        return message;
    }
}
