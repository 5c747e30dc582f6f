import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** Rules of the map editor, the restricted text field and the finder. */
public class EditorRulesTest {

    static String label(MapPanel panel, int i) {
        return ((Label)Gui.field(panel.getMapVector().elementAt(i), "label")).getText();
    }

    static MapLink link(MapPanel panel, int step, int link) {
        return (MapLink)((MapElementPanel)panel.getMapVector().elementAt(step)).getMapElement().getTheLinks().elementAt(link);
    }

    @Test
    public void movingAndDeletingStepsRenumbersThemAndFreesLostSources() {
        Map map = new Map(new Vector(Arrays.asList("1!a!t1; V:Y", "2!a!t2; D:N; V(x:1!a!t1>1; D(d:a!gone; D(e:a!here", "3!a!t3; :")));
        DatasetsList datasets = new DatasetsList(5, false, null, null, RulesTest.alice);
        datasets.add("a!here");
        ToolsList tools = new ToolsList(5, false, RulesTest.alice, null, null, null);
        ((Hashtable)Gui.field(tools, "outputs")).put("a!t1", "V");
        MapPanel panel = new MapPanel(map, datasets, tools);
        panel.update();
        assertEquals(MapLink.TOOL, link(panel, 1, 0).getSource());
        assertEquals(MapLink.FREE, link(panel, 1, 1).getSource());
        assertEquals(MapLink.DATASET, link(panel, 1, 2).getSource());

        Gui.click(Gui.button((MapElementPanel)panel.getMapVector().elementAt(0), "v"));
        assertEquals(Arrays.asList("1!a!t2", "2!a!t1", "3!a!t3"), Arrays.asList(label(panel, 0), label(panel, 1), label(panel, 2)));
        // The output it took now comes after it, so the link is free.
        assertEquals(MapLink.FREE, link(panel, 0, 0).getSource());
        assertEquals("VD", map.getInputSig());

        Gui.click(Gui.button((MapElementPanel)panel.getMapVector().elementAt(0), "Del"));
        assertEquals(Arrays.asList("1!a!t1", "2!a!t3"), Arrays.asList(label(panel, 0), label(panel, 1)));
        assertEquals(new Vector(Arrays.asList("1!a!t1; V:Y", "2!a!t3; :")), map.toStringVector());
        assertFalse(Gui.button((MapElementPanel)panel.getMapVector().elementAt(0), "^").isEnabled());
        assertFalse(Gui.button((MapElementPanel)panel.getMapVector().elementAt(1), "v").isEnabled());
    }

    static KeyEvent type(RestrictedTextField field, int code, char c) {
        KeyEvent e = new KeyEvent(field, c == KeyEvent.CHAR_UNDEFINED ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_TYPED, 0, 0, code, c);
        field.processKeyEvent(e);
        return e;
    }

    @Test
    public void restrictedFieldsConvertThenFilterTypedCharacters() {
        RestrictedTextField field = new RestrictedTextField("", "DV", 5);
        field.setConversion(RestrictedTextField.TO_UPPERCASE);
        KeyEvent e = type(field, KeyEvent.VK_UNDEFINED, 'd');
        assertEquals('D', e.getKeyChar());
        assertFalse(e.isConsumed());
        assertTrue(type(field, KeyEvent.VK_UNDEFINED, 'x').isConsumed());
        assertFalse(type(field, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED).isConsumed());
        field = new RestrictedTextField("", "ab", 5);
        field.setConversion(RestrictedTextField.TO_LOWERCASE);
        assertEquals('a', type(field, KeyEvent.VK_UNDEFINED, 'A').getKeyChar());
        field.setConversion(RestrictedTextField.NO_CONVERSION);
        assertTrue(type(field, KeyEvent.VK_UNDEFINED, 'A').isConsumed());
    }

    @Test
    public void finderFindsBothWaysIgnoringCaseAndReplacesAll() throws Exception {
        Frame frame = new Frame("Finding");
        TextArea text = new TextArea("abc ABC abc", 3, 20);
        frame.add(text);
        frame.pack();
        frame.setVisible(true);
        text.setCaretPosition(0);
        FinderDialog finder = new FinderDialog(frame, text);
        ((TextField)Gui.field(finder, "findText")).setText("ABC");
        ((java.awt.Checkbox)Gui.field(finder, "ignoreCase")).setState(true);
        Gui.click(Gui.button(finder, "Find"));
        assertEquals(0, text.getSelectionStart());
        Gui.click(Gui.button(finder, "Find"));
        assertEquals(4, text.getSelectionStart());
        Gui.click(Gui.button(finder, "Find"));
        assertEquals(8, text.getSelectionStart());
        ((java.awt.Checkbox)Gui.field(finder, "backwards")).setState(true);
        ((java.awt.Checkbox)Gui.field(finder, "ignoreCase")).setState(false);
        Gui.click(Gui.button(finder, "Find"));
        assertEquals(4, text.getSelectionStart());
        ((TextField)Gui.field(finder, "findText")).setText("abd");
        Gui.click(Gui.button(finder, "Find"));
        assertEquals("'abd' not found", Gui.alert());

        ((java.awt.Checkbox)Gui.field(finder, "backwards")).setState(false);
        ((TextField)Gui.field(finder, "findText")).setText("abc");
        ((TextField)Gui.field(finder, "replaceText")).setText("x");
        text.setCaretPosition(0);
        Gui.click(Gui.button(finder, "Replace All"));
        assertEquals("Done replace", Gui.alert());
        assertEquals("x ABC x", text.getText());
        frame.dispose();
    }
}
