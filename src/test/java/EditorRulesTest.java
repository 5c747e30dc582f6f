/*
 * Checks two editor rules. The first concerns a map built from strings in a panel backed by the
 * main window's loaded lists: how each link's source is classified, and how moving and deleting
 * steps renumbers them, frees a link whose source no longer comes before it and enables the
 * arrows. The second concerns a restricted text field, which is fed key events directly so that
 * case conversion is shown to happen before the filter on allowed characters.
 */
import static org.junit.Assert.*;

import java.awt.Label;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** Rules of the map editor and the restricted text field. */
public class EditorRulesTest {

    /**
     * The text of step i's private label, for example "1!a!t2".
     */
    static String label(MapPanel panel, int i) {
        return ((Label)Gui.field(panel.getMapVector().elementAt(i), "label")).getText();
    }

    /**
     * The link at index link of the step at index step, reached through the element panel's
     * MapElement.
     */
    static MapLink link(MapPanel panel, int step, int link) {
        return (MapLink)((MapElementPanel)panel.getMapVector().elementAt(step)).getMapElement().getTheLinks().elementAt(link);
    }

    @Test
    public void movingAndDeletingStepsRenumbersThemAndFreesLostSources() {
        // The main window's lists, as loaded at login, hold SYSTEM's tools and datasets.
        Sedat sedat = Gui.login("alice", "wonderland");
        // The dataset list must hold electrons before the panel is built, so that the third link
        // can be found in it.
        Gui.items(sedat.getObjectsList(ObjectID.DATASET), "SYSTEM!electrons");
        // The second step has three links: one to the first step's output, one to a dataset that
        // is absent from the list and one to a listed dataset; update classifies them as TOOL,
        // FREE and DATASET.
        Map map = new Map(new Vector(Arrays.asList("1!SYSTEM!average; V:Y",
            "2!a!t2; D:N; V(x:1!SYSTEM!average>1; D(d:a!gone; D(e:SYSTEM!electrons", "3!a!t3; :")));
        MapPanel panel = new MapPanel(map, (DatasetsList)sedat.getObjectsList(ObjectID.DATASET), (ToolsList)sedat.getObjectsList(ObjectID.TOOL));
        panel.update();
        assertEquals(MapLink.TOOL, link(panel, 1, 0).getSource());
        assertEquals(MapLink.FREE, link(panel, 1, 1).getSource());
        assertEquals(MapLink.DATASET, link(panel, 1, 2).getSource());

        // Pressing "v" on the first step swaps it with the second, and both labels are renumbered.
        Gui.click(Gui.button((MapElementPanel)panel.getMapVector().elementAt(0), "v"));
        assertEquals(Arrays.asList("1!a!t2", "2!SYSTEM!average", "3!a!t3"), Arrays.asList(label(panel, 0), label(panel, 1), label(panel, 2)));
        // The output it took now comes after it, so the link is free.
        assertEquals(MapLink.FREE, link(panel, 0, 0).getSource());
        assertEquals("VD", map.getInputSig());

        // Deleting the new first step leaves the average step as step 1 and renumbers the last
        // step to 2.
        Gui.click(Gui.button((MapElementPanel)panel.getMapVector().elementAt(0), "Del"));
        assertEquals(Arrays.asList("1!SYSTEM!average", "2!a!t3"), Arrays.asList(label(panel, 0), label(panel, 1)));
        assertEquals(new Vector(Arrays.asList("1!SYSTEM!average; V:Y", "2!a!t3; :")), map.toStringVector());
        // The first step cannot move up and the last step cannot move down.
        assertFalse(Gui.button((MapElementPanel)panel.getMapVector().elementAt(0), "^").isEnabled());
        assertFalse(Gui.button((MapElementPanel)panel.getMapVector().elementAt(1), "v").isEnabled());
    }

    /**
     * A pressed event is built when there is no character, and a typed event otherwise; the event
     * is returned so that the caller can see its converted character and whether it was consumed.
     */
    static KeyEvent type(RestrictedTextField field, int code, char c) {
        KeyEvent e = new KeyEvent(field, c == KeyEvent.CHAR_UNDEFINED ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_TYPED, 0, 0, code, c);
        field.processKeyEvent(e);
        return e;
    }

    @Test
    public void restrictedFieldsConvertThenFilterTypedCharacters() {
        RestrictedTextField field = new RestrictedTextField("", "DV", 5);
        field.setConversion(RestrictedTextField.TO_UPPERCASE);
        // 'd' is first converted to 'D', which the "DV" filter then lets through.
        KeyEvent e = type(field, KeyEvent.VK_UNDEFINED, 'd');
        assertEquals('D', e.getKeyChar());
        assertFalse(e.isConsumed());
        // 'x' is not allowed and is consumed, while backspace and delete, whether typed or
        // pressed, pass through.
        assertTrue(type(field, KeyEvent.VK_UNDEFINED, 'x').isConsumed());
        assertFalse(type(field, KeyEvent.VK_UNDEFINED, '\b').isConsumed());
        assertFalse(type(field, KeyEvent.VK_UNDEFINED, '\u007f').isConsumed());
        assertFalse(type(field, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED).isConsumed());
        field = new RestrictedTextField("", "ab", 5);
        field.setConversion(RestrictedTextField.TO_LOWERCASE);
        assertEquals('a', type(field, KeyEvent.VK_UNDEFINED, 'A').getKeyChar());
        field.setConversion(RestrictedTextField.NO_CONVERSION);
        // Without conversion, 'A' is not in "ab" and is refused.
        assertTrue(type(field, KeyEvent.VK_UNDEFINED, 'A').isConsumed());
    }
}
