import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** Rules of the first commit that need no server. */
public class RulesTest {

    static Authoriser alice = (Authoriser)java.lang.reflect.Proxy.newProxyInstance(RulesTest.class.getClassLoader(),
        new Class[] {Authoriser.class}, (proxy, method, args) -> method.getName().equals("getUser") ? "alice" : "");

    static Hashtable reply(String blocks) throws Exception {
        java.io.File file = java.io.File.createTempFile("reply", ".txt");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), blocks.getBytes());
        return new CGIDataHandler(file.toURI().toURL(), "test", alice).readData();
    }

    @Test
    public void aBadNumberEndsTheReplyAndFailsItsStatus() throws Exception {
        // The blocks after it are lost, so is the status.
        Hashtable data = reply("n\nI\nx\u0001\u0002\nstatus.code\nI\n0\u0001\u0002\n");
        assertTrue(data.isEmpty());
        assertFalse(CGIDataHandler.statusOK(null, data));
    }

    static boolean addRemove(ObjectsList list, int type, String parent) {
        list.setParent(new ObjectID(type, parent, "alice"));
        return list.getMenu().getItem(1).isEnabled();
    }

    @Test
    public void addRemoveIsOfferedOnlyForAParentTheUserMayChange() {
        assertTrue(addRemove(new UsersList(5, false, null, null, alice), ObjectID.PROJECT, "alice!p"));
        assertFalse(addRemove(new UsersList(5, false, null, null, alice), ObjectID.PROJECT, "bob!p"));
        assertFalse(addRemove(new UsersList(5, false, null, null, alice), ObjectID.PROJECT, "alice!ALL"));
        assertFalse(addRemove(new UsersList(5, false, null, null, alice), ObjectID.USER, "alice!alice"));
        assertFalse(addRemove(new FiguresList(5, false, null, alice), ObjectID.QUERY, "alice!q"));
        DatasetsList datasets = new DatasetsList(5, false, null, null, alice);
        assertFalse(datasets.getMenu().getItem(3).isEnabled());
        assertTrue(datasets.getMenu().getItem(4).isEnabled());
        assertTrue(datasets.getMenu().getItem(6).isEnabled());
        datasets.add("alice!d");
        datasets.select(0);
        datasets.enableMenuItems();
        // Open, Load, Delete and Property Search follow the separator after the group items.
        assertTrue(datasets.getMenu().getItem(3).isEnabled());
        ToolsList tools = new ToolsList(5, false, alice, null, null, null);
        tools.add("alice!t");
        tools.select(0);
        tools.enableMenuItems();
        assertTrue(tools.getMenu().getItem(3).isEnabled());
        assertFalse(tools.getMenu().getItem(4).isEnabled());
    }

    @Test
    public void multipleDeleteAsksForEachItemButAll() throws Exception {
        java.awt.Frame frame = new java.awt.Frame("Deleting");
        frame.setSize(200, 100);
        frame.setVisible(true);
        Vector deleted = new Vector();
        java.awt.EventQueue.invokeLater(() -> new MultipleDeleteDialog(frame,
            new String[] {"a!x", "a!ALL", "a!y", "a!z"}, item -> deleted.addElement(item)));
        Gui.click(Gui.button(Gui.window(MultipleDeleteDialog.MultipleDeleteFrame.class, ""), "No to first"));
        assertEquals("Cannot delete object ALL", Gui.alert());
        Gui.click(Gui.button(Gui.window(MultipleDeleteDialog.MultipleDeleteFrame.class, ""), "Cancel"));
        java.awt.EventQueue.invokeLater(() -> new MultipleDeleteDialog(frame,
            new String[] {"a!x", "a!y"}, item -> deleted.addElement(item)));
        Gui.click(Gui.button(Gui.window(MultipleDeleteDialog.MultipleDeleteFrame.class, ""), "Yes to first"));
        assertEquals("Delete a!y?", Gui.answer("No"));
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertEquals(Arrays.asList("a!x"), deleted);
        frame.dispose();
    }

    @Test
    public void mapParsesStepsAndWritesThemBack() {
        Vector mapping = new Vector(Arrays.asList(
            "1!SYSTEM!average; V:Y; D(data:alice!ds",
            "2![this]; DV:NY; V(x:1!SYSTEM!average>1; D(y:?; V(:[3]"));
        Map map = new Map(mapping);
        MapElement second = (MapElement)map.getMapVector().elementAt(1);
        assertEquals("[this]", second.getTheTool());
        assertEquals("2![this]", second.getFullName());
        assertEquals("VDV", second.getInput());
        assertEquals("DV", second.getOutput());
        MapLink tool = (MapLink)second.getTheLinks().elementAt(0);
        assertEquals(MapLink.TOOL, tool.getSource());
        assertEquals("x", tool.getLinkName());
        MapLink value = (MapLink)second.getTheLinks().elementAt(2);
        assertEquals("3", value.getValueString());
        assertEquals("", value.getLinkName());
        assertEquals(mapping, map.toStringVector());
        assertEquals("D", map.getInputSig());
        assertEquals("VV", map.getOutputSig());
        assertEquals("(y", map.getInputNames());
    }

    @Test
    public void listPairMoverKeepsTheGivenOrder() {
        String[] all = {"aaa", "bbb", "ddd", "ccc", "fff", "eee"};
        ListPairMover mover = new ListPairMover(all, new String[] {"fff", "ccc"});
        assertArrayEquals(new String[] {"ccc", "fff"}, mover.getIncluded());
        java.awt.List exclude = (java.awt.List)Gui.field(mover, "excludeList");
        java.awt.List include = (java.awt.List)Gui.field(mover, "includeList");
        exclude.select(0);
        exclude.select(3);
        Gui.click(Gui.button(mover, ">>>"));
        assertArrayEquals(new String[] {"aaa", "ccc", "fff", "eee"}, mover.getIncluded());
        include.select(1);
        Gui.click(Gui.button(mover, "<<<"));
        assertArrayEquals(new String[] {"bbb", "ddd", "ccc"}, mover.getExcluded());
        Gui.click(Gui.button(mover, "Include All"));
        assertArrayEquals(all, mover.getIncluded());
        Gui.click(Gui.button(mover, "Exclude All"));
        assertArrayEquals(all, mover.getExcluded());
    }
}
