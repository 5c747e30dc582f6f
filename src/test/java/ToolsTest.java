/*
 * Exercises a project's tool list and the tool window in one logged-in session, with alice!works
 * created once before all tests. The static helpers are shared with QueriesTest. keywords adds the
 * tools a keyword search finds, and addElectrons adds SYSTEM!electrons through a property search.
 * step and source pick a map step and set the source of one of its input links. The window test
 * builds a two-step map and checks the signature after each change. It then edits the script with
 * find, replace and goto line, saves, and reopens the tool to see what was kept.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Label;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tools in a project and the tool window with its map and script. */
public class ToolsTest {

    /**
     * Set by openProject and read by every test.
     */
    static Sedat sedat;
    static ProjectFrame project;
    static ToolsList tools;

    @BeforeClass
    public static void openProject() {
        sedat = Gui.login("alice", "wonderland");
        project = Gui.newProject(sedat, "works");
        tools = (ToolsList)Gui.field(project, "toolsList");
    }

    /** Keyword search in the list's project, adding every tool found. */
    static void keywords(ToolsList list, String project, String keywords, String... found) {
        Gui.click(Gui.item(list.getMenu(), "Keyword search"));
        GetKeywordDialog dialog = Gui.window(GetKeywordDialog.class, "Tool search by keywords");
        ((Choice)Gui.field(dialog, "projectSelect")).select(project);
        ((TextField)Gui.field(dialog, "keywordsField")).setText(keywords);
        Gui.click(dialog.searchButton);
        ToolsList results = (ToolsList)Gui.field(dialog, "toolsList");
        // Waits for the first expected tool before selecting, so found must hold at least one
        // name; an empty array throws here.
        Gui.items(results, found[0]);
        for (String tool : found) Gui.select(results, tool);
        Gui.click(Gui.button(dialog, "Add selected"));
        // Each tool found must then appear in the list that was searched from.
        for (String tool : found) Gui.items(list, tool);
    }

    @Test
    public void toolsAreCreatedCopiedDeletedSearchedAndQueried() {
        Gui.click(Gui.item(tools.getMenu(), "Create"));
        ObjectCreateDialog dialog = Gui.window(ObjectCreateDialog.class, "Create tool");
        Gui.click(dialog.okButton);
        // An empty name is refused with an alert, and the dialog stays open for the second try.
        assertEquals("The name should be non-empty", Gui.alert());
        ((TextField)Gui.field(dialog, "nameField")).setText("filter");
        Gui.click(dialog.okButton);
        Gui.items(tools, "alice!filter");

        Gui.copyAndDelete(tools, "tool", "alice!filter", "filter2");

        Gui.select(tools, "alice!filter");
        Gui.click(Gui.item(tools.getMenu(), "Create query"));
        ObjectCreateDialog query = Gui.window(ObjectCreateDialog.class, "Create query");
        // Create query proposes the selected tool's short name, without its owner.
        assertEquals("filter", ((TextField)Gui.field(query, "nameField")).getText());
        Gui.click(query.okButton);
        Gui.items((QueriesList)Gui.field(project, "queriesList"), "alice!filter");

        Gui.click(Gui.item(tools.getMenu(), "Keyword search"));
        GetKeywordDialog search = Gui.window(GetKeywordDialog.class, "Tool search by keywords");
        Gui.click(search.searchButton);
        // A search with no keywords is refused with an alert.
        assertEquals("No keywords supplied", Gui.alert());
        Gui.click(Gui.button(search, "Cancel"));
        // Two words, one in capitals and one matching nothing, must still find SYSTEM!average.
        keywords(tools, "SYSTEM!ALL", "AVERAGES nothing", "SYSTEM!average");
    }

    @Test
    public void theWindowOfAToolDeletedElsewhereSavesNothing() {
        Gui.create(tools, "tool", "spare");
        // Deleted in a second window of the project, while this one still lists it.
        ProjectFrame second = Gui.openProject((ProjectsList)sedat.getObjectsList(ObjectID.PROJECT), "alice!works");
        ToolsList other = (ToolsList)Gui.field(second, "toolsList");
        Gui.items(other, "alice!spare");
        Gui.delete(other, "alice!spare");
        second.dispose();

        Gui.open(tools, "alice!spare");
        ToolFrame frame = Gui.window(ToolFrame.class, "Tool : alice!spare");
        // Its lists cannot be listed either.
        assertTrue(Gui.alerts(4).contains("No such object"));
        // Saving is refused with further alerts; the test then waits for the save thread to end
        // and checks that no busy notice is left showing.
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Save"));
        Gui.alerts(3);
        Gui.ended(ToolFrame.SaveThread.class);
        assertFalse(Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof Pending.PendingFrame && w.isShowing()));
        frame.dispose();
    }

    /** Property Search with the default properties, adding SYSTEM!electrons. */
    static void addElectrons(DatasetsList datasets) {
        Gui.click(Gui.item(datasets.getMenu(), "Property Search"));
        DatasetSearchDialog search = Gui.window(DatasetSearchDialog.class, "System Dataset search");
        Gui.click(Gui.button(search, "Search"));
        DatasetsList found = (DatasetsList)Gui.field(search, "datasetsList");
        Gui.items(found, "SYSTEM!electrons");
        Gui.select(found, "SYSTEM!electrons");
        Gui.click(Gui.button(search, "Add selected"));
        Gui.items(datasets, "SYSTEM!electrons");
    }

    /**
     * The i-th step panel of the map, counting from 0 in map order.
     */
    static MapElementPanel step(MapPanel map, int i) {
        return (MapElementPanel)map.getMapVector().elementAt(i);
    }

    static void source(MapElementPanel step, int link, String source) {
        // Link panels are held in the step's mlpVector in link order, so link 0 is the step's
        // first input.
        MapLinkPanel panel = (MapLinkPanel)((Vector)Gui.field(step, "mlpVector")).elementAt(link);
        Gui.choose((Choice)Gui.field(panel, "source"), source);
    }

    @Test
    public void theToolWindowBuildsAMapAndSavesIt() {
        Gui.create(tools, "tool", "smoother");
        Gui.open(tools, "alice!smoother");
        ToolFrame frame = Gui.tool("alice!smoother");
        MapPanel map = (MapPanel)Gui.field(frame, "mapPanel");
        TextField signature = (TextField)Gui.field(frame, "signatureField");

        DatasetsList datasets = (DatasetsList)Gui.field(frame, "datasetsList");
        addElectrons(datasets);

        ToolsList steps = (ToolsList)Gui.field(frame, "toolsList");
        keywords(steps, "SYSTEM!ALL", "average smoother", "SYSTEM!average");
        keywords(steps, "alice!works", "average smoother", "alice!smoother");
        // Waits until the signatures are known and SYSTEM!average reports V as its output, so the
        // step added next has its real inputs and outputs.
        Gui.waitFor("the tool signatures", () -> steps.getIoSet() && "V".equals(steps.getOutput("SYSTEM!average")));
        Gui.select(steps, "SYSTEM!average");
        Gui.click(Gui.item(steps.getMenu(), "Add to map"));
        // The new step's dataset input is free, giving D->, and none of its outputs is a map
        // output, so nothing follows the arrow.
        assertEquals("D->", signature.getText());
        steps.deselect(Arrays.asList(steps.getItems()).indexOf("SYSTEM!average"));
        Gui.select(steps, "alice!smoother");
        Gui.click(Gui.item(steps.getMenu(), "Add to map"));
        // Adding the tool to its own map is refused.
        assertEquals("Direct recursion not permitted", Gui.alert());

        ((TextField)Gui.field(frame, "scriptInput")).setText("V");
        ((TextField)Gui.field(frame, "scriptOutput")).setText("D");
        Gui.click((java.awt.Button)Gui.field(frame, "scriptAdd"));
        // The script step with input V and output D follows the average step. The first step's
        // move-down button becomes enabled, and the script's input is locked while the step is in
        // the map. The free V adds to the signature: DV->.
        assertEquals(2, map.getMapVector().size());
        assertTrue(Gui.button(step(map, 0), "v").isEnabled());
        assertFalse(((TextField)Gui.field(frame, "scriptInput")).isEditable());
        assertEquals("DV->", signature.getText());

        source(step(map, 0), 0, "Dataset");
        source(step(map, 1), 0, "Tool output");
        // With step one linked to the dataset and step two's input taking a tool output, no input
        // is left free: ->.
        assertEquals("->", signature.getText());
        Checkbox output = (Checkbox)((Vector)Gui.field(step(map, 1), "tobVector")).elementAt(0);
        assertEquals("D as output", output.getLabel());
        output.setState(true);
        // Checkbox.setState fires no ItemEvent, so the event is sent by hand; marking the script's
        // D as a map output gives ->D.
        Gui.onEventThread(output, new ItemEvent(output, ItemEvent.ITEM_STATE_CHANGED, output, ItemEvent.SELECTED));
        assertEquals("->D", signature.getText());

        // Moved above the step whose output it takes, the script's input is free again.
        Gui.click(Gui.button(step(map, 1), "^"));
        assertEquals("1![this]", ((Label)Gui.field(step(map, 0), "label")).getText());
        assertEquals("V->D", signature.getText());
        // Deleting the script step leaves only the average step, and the script input becomes
        // editable again.
        Gui.click(Gui.button(step(map, 0), "Del"));
        assertEquals("1!SYSTEM!average", ((Label)Gui.field(step(map, 0), "label")).getText());
        assertEquals("->", signature.getText());
        assertTrue(((TextField)Gui.field(frame, "scriptInput")).isEditable());

        TextAreaFancy script = (TextAreaFancy)Gui.field(frame, "scriptArea");
        // The text is "cat $1\nsort $1\ncat $2\n": "cat" starts at 0 and at 15, which is 7 chars
        // of "cat $1\n" plus 8 of "sort $1\n".
        script.setText("cat $1\nsort $1\ncat $2\n");
        Gui.click(Gui.item((PopupMenu)Gui.field(script, "popup"), "Find/Replace"));
        FinderDialog finder = Gui.window(FinderDialog.class, "Find/Replace");
        ((TextField)Gui.field(finder, "findText")).setText("CAT");
        ((Checkbox)Gui.field(finder, "ignoreCase")).setState(true);
        script.setCaretPosition(0);
        Gui.click(Gui.button(finder, "Find"));
        // From the caret at 0, the first Find selects the match at 0 and the second the one at 15.
        Gui.click(Gui.button(finder, "Find"));
        assertEquals(15, script.getSelectionStart());
        ((Checkbox)Gui.field(finder, "backwards")).setState(true);
        // Searching backwards from the selection at 15 finds the match at 0.
        Gui.click(Gui.button(finder, "Find"));
        assertEquals(0, script.getSelectionStart());
        ((Checkbox)Gui.field(finder, "ignoreCase")).setState(false);
        Gui.click(Gui.button(finder, "Find"));
        // With case now significant, "CAT" is not found in the lower-case text.
        assertEquals("'CAT' not found", Gui.alert());
        ((Checkbox)Gui.field(finder, "backwards")).setState(false);
        ((TextField)Gui.field(finder, "findText")).setText("cat");
        // The replacement holds the search text, which is not found again inside it.
        ((TextField)Gui.field(finder, "replaceText")).setText("zcat");
        Gui.click(Gui.button(finder, "Replace All"));
        assertEquals("Done replace", Gui.alert());
        Gui.click(Gui.button(finder, "Done"));
        assertEquals("zcat $1\nsort $1\nzcat $2\n", script.getText());
        Gui.click(Gui.item((PopupMenu)Gui.field(script, "popup"), "Goto Line"));
        LineNumberRequester line = Gui.window(LineNumberRequester.class, "Goto line");
        ((TextField)Gui.field(line, "numberField")).setText("3");
        Gui.click(line.okButton);
        assertEquals(16, script.getSelectionStart());

        Label lastModified = (Label)Gui.field(frame, "lastModified");
        // Blanked first, so that new text in the label shows the save returned a last-modified
        // date.
        lastModified.setText("");
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Save"));
        Gui.waitFor("the last-modified date", () -> lastModified.getText().length() > 0);
        // Disposed while the save disposes its busy notice, the window can leave that thread
        // blocked for good, as AWT drops the notice's pending events: the save ends first.
        Gui.ended(ToolFrame.SaveThread.class);
        frame.dispose();

        Gui.open(tools, "alice!smoother");
        ToolFrame again = Gui.tool("alice!smoother");
        // The reopened tool must keep the replaced script, and its map must hold only the average
        // step, with its input linked to SYSTEM!electrons.
        Gui.waitFor("the script", () -> ((TextAreaFancy)Gui.field(again, "scriptArea")).getText().equals("zcat $1\nsort $1\nzcat $2\n"));
        assertEquals(new Vector(Arrays.asList("1!SYSTEM!average; V:N; D(data:SYSTEM!electrons")),
            ((MapPanel)Gui.field(again, "mapPanel")).getTheMap().toStringVector());
        again.dispose();
    }
}
