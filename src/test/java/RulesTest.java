import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** Rules of the first commit that need no server. */
public class RulesTest {

    @Test
    public void encodeDataSendsEachVectorElementAsAPair() {
        Hashtable data = new Hashtable();
        data.put("a", "x y");
        data.put("b", new Vector(Arrays.asList("1", "2")));
        Vector pairs = new Vector(Arrays.asList(CGIDataHandler.encodeData(data).split("&")));
        assertEquals(3, pairs.size());
        assertTrue(pairs.containsAll(Arrays.asList("a=x+y", "b=1", "b=2")));
        assertEquals("", CGIDataHandler.encodeData(new Hashtable()));
    }

    @Test
    public void objectIdSplitsAtTheFirstSeparatorAfterTheStart() {
        ObjectID id = new ObjectID(ObjectID.DATASET, "u1!set1", "me");
        assertEquals("u1", id.getOwner());
        assertEquals("set1", id.getName());
        assertEquals("D", id.getTypeString());
        id = new ObjectID(ObjectID.PROJECT, "set1", "me");
        assertEquals("me!set1", id.getOwnerAndName());
        id = new ObjectID(ObjectID.TOOL, "!x", "me");
        assertEquals("me", id.getOwner());
        assertEquals("!x", id.getName());
        id = new ObjectID(ObjectID.QUERY, "a!b!c", "me");
        assertEquals("a", id.getOwner());
        assertEquals("b!c", id.getName());
        assertEquals("", ObjectID.getTypeString(-1));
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
