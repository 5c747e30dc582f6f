/*
 * Drives one project's query list and query window through a logged-in session. createQuery runs
 * once before every test. It adds SYSTEM!average to the project's tools by keyword search and
 * SYSTEM!electrons to its datasets, then creates the query alice!average from that tool. The
 * static fields hand that session, project window and query list to each test, and JUnit sets no
 * order among the tests. The helpers open a query window and wait for its load, and read the runs
 * and statuses that the run test steps through.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

/** Queries in a project and the query window with its runs and figures. */
public class QueriesTest {

    static Sedat sedat;
    static ProjectFrame project;
    static QueriesList queries;

    @BeforeClass
    public static void createQuery() {
        sedat = Gui.login("alice", "wonderland");
        project = Gui.newProject(sedat, "runs");
        queries = (QueriesList)Gui.field(project, "queriesList");
        ToolsList tools = (ToolsList)Gui.field(project, "toolsList");
        // Searches SYSTEM!ALL for "average" and adds SYSTEM!average to this project's tool list,
        // since the query is created from that tool.
        ToolsTest.keywords(tools, "SYSTEM!ALL", "average", "SYSTEM!average");
        DatasetsList datasets = (DatasetsList)Gui.field(project, "datasetsList");
        // The run test later links the query's input to this dataset, and its log expects
        // SYSTEM!electrons with 7 records.
        ToolsTest.addElectrons(datasets);
        // Polls until the tool list reports its signatures as set, so the query starts from the
        // tool's signature, which the run test reads as D->V.
        Gui.waitFor("the tools", () -> tools.getIoSet());
        Gui.select(tools, "SYSTEM!average");
        Gui.click(Gui.item(tools.getMenu(), "Create query"));
        // The dialog's default name is accepted, so the query takes the tool's short name under
        // its creator: alice!average.
        Gui.click(Gui.window(ObjectCreateDialog.class, "Create query").okButton);
        Gui.items(queries, "alice!average");
    }

    /**
     * Returns the window titled "Query : " plus the name only after both wait conditions hold, so
     * callers can read or edit its fields without racing the load.
     */
    static QueryFrame open(String query) {
        Gui.open(queries, query);
        QueryFrame frame = Gui.window(QueryFrame.class, "Query : " + query);
        // The fetch packs the window after the signature, then clears modified.
        Gui.waitFor("the mapping", () -> ((TextField)Gui.field(frame, "signatureField")).getText().length() > 0
            && !(Boolean)Gui.field(frame, "modified"));
        return frame;
    }

    @Test
    public void queriesAreOpenedCopiedAndDeleted() {
        open("alice!average").dispose();
        Gui.select(queries, "alice!average");
        Gui.click(Gui.item(queries.getMenu(), "Copy"));
        CopyDialog copy = Gui.window(CopyDialog.class, "Copy query");
        copy.nameField.setText("average");
        Gui.click(copy.okButton);
        // Copying onto a name alice already owns is refused with an alert naming the existing
        // query, and the dialog stays open until Cancel.
        assertEquals("alice!average exists", Gui.alert());
        Gui.click(copy.cancelButton);
        Gui.copyAndDelete(queries, "query", "alice!average", "average2");
    }

    @Test
    public void theWindowOfADeletedQueryKeepsItsChanges() {
        // Clears any selection left by another test, so the copy below acts on alice!average
        // alone.
        for (int i : queries.getSelectedIndexes()) queries.deselect(i);
        Gui.select(queries, "alice!average");
        Gui.click(Gui.item(queries.getMenu(), "Copy"));
        CopyDialog copy = Gui.window(CopyDialog.class, "Copy query");
        copy.nameField.setText("gone");
        Gui.click(copy.okButton);
        Gui.items(queries, "alice!gone");
        QueryFrame frame = open("alice!gone");
        // The query is deleted while its window stays open, so the save below is sent for an
        // object that no longer exists.
        Gui.delete(queries, "alice!gone");

        // A refused save leaves the mapping change unsaved, and the window open.
        ToolsTest.source(ToolsTest.step((MapPanel)Gui.field(frame, "mapPanel"), 0), 0, "Dataset");
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Save"));
        // One of the alerts collected after the refused save must report the missing object.
        assertTrue(Gui.alerts(2).contains("No such object"));
        Gui.closeRefused(frame, "alice!gone has been modified.  Save it?", 1, QueryFrame.SaveThread.class);
        frame.dispose();
    }

    static QueryInstance instance(InstanceList list, int i) {
        // Waits for at least i + 1 components, so instance(list, 1) returns the second run only
        // once it has appeared.
        Gui.waitFor("instance " + (i + 1), () -> list.getComponentCount() > i);
        return (QueryInstance)list.getComponent(i);
    }

    static void clickOn(QueryInstance instance) {
        Checkbox box = (Checkbox)Gui.field(instance, "logDisplay");
        // A synthetic single MOUSE_CLICKED on the run's log checkbox, sent on the event thread; in
        // the run test each such click moves the run one status on, from Queued to Running to
        // Completed.
        Gui.onEventThread(box, new MouseEvent(box, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    static String status(QueryInstance instance) {
        return ((TextField)Gui.field(instance, "statusField")).getText();
    }

    @Test
    public void aQueryIsMappedRunAndItsFigureViewed() throws Exception {
        QueryFrame frame = open("alice!average");
        TextField signature = (TextField)Gui.field(frame, "signatureField");
        Button run = (Button)Gui.field(frame, "runButton");
        // The new query's only step leaves its dataset input free, giving D->V, and Run stays
        // disabled; linking that input to a dataset below drops the D and enables Run.
        assertEquals("D->V", signature.getText());
        assertFalse(run.isEnabled());
        ToolsTest.source(ToolsTest.step((MapPanel)Gui.field(frame, "mapPanel"), 0), 0, "Dataset");
        assertEquals("->V", signature.getText());
        assertTrue(run.isEnabled());
        ((TextArea)Gui.field(frame, "descriptionArea")).setText("Mean electron flux");
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Save"));
        // Waits for the saved state before running; the description saved here is also why the
        // reopened window at the end closes without asking.
        Gui.waitFor("the save", () -> !(Boolean)Gui.field(frame, "modified"));

        Gui.click(run);
        InstanceList instances = (InstanceList)Gui.field(frame, "instanceList");
        QueryInstance first = instance(instances, 0);
        assertEquals("Queued", status(first));
        clickOn(first);
        assertEquals("Running", status(first));
        assertTrue(((Button)Gui.field(first, "haltButton")).isEnabled());
        clickOn(first);
        assertEquals("Completed", status(first));
        // A third click on the completed run shows its log, which must name the linked dataset and
        // its seven records.
        clickOn(first);
        TextArea log = (TextArea)Gui.field(frame, "logArea");
        Gui.waitFor("the log", () -> log.getText().contains("input D(data: dataset SYSTEM!electrons with 7 records"));

        Gui.click(run);
        QueryInstance second = instance(instances, 1);
        // The second run is halted before any status click; a later unknown status must not
        // overwrite Halted.
        Gui.click(Gui.button(second, "Halt"));
        assertEquals("Halted", status(second));
        // A status the client does not know is ignored.
        second.setStatus("Lost");
        assertEquals("Halted", status(second));
        Gui.click(Gui.button(instance(instances, 0), "Delete"));
        assertEquals("Delete 1?", Gui.answer("Yes"));
        // After the confirmed delete one run is left, and its label "2" shows that runs keep their
        // numbers rather than being renumbered.
        Gui.waitFor("the delete", () -> instances.getComponentCount() == 1
            && ((Checkbox)Gui.field(instances.getComponent(0), "logDisplay")).getLabel().equals("2"));

        FiguresList figures = (FiguresList)Gui.field(frame, "figuresList");
        Gui.click(Gui.item(figures.getMenu(), "Refresh"));
        // Refresh must still list 1.png, the figure of the first run, even though that run was
        // deleted.
        Gui.select(figures, Gui.items(figures, "1.png").get(0));
        Gui.click(Gui.item(figures.getMenu(), "View"));
        FigureFrame figure = Gui.window(FigureFrame.class, "FIGURE : alice!average:1.png");
        Button download = (Button)Gui.field(figure, "downloadButton");
        Gui.waitFor("the image", () -> download.isEnabled());
        // The viewer's canvas takes the image's 320 by 240 size once the image has loaded.
        assertEquals(new Dimension(320, 240), ((ImageCanvas)Gui.field(figure, "imageCanvas")).getPreferredSize());
        File png = new File("target/figure.png");
        // Removes any earlier download so that the check below reads this one's bytes.
        png.delete();
        Gui.click(download);
        FileDialog save = Gui.window(FileDialog.class, "Choose Figure File");
        save.setFile(png.getPath());
        // Hiding the dialog on the event thread ends the modal save dialog with the file already
        // set.
        java.awt.EventQueue.invokeAndWait(() -> save.setVisible(false));
        assertEquals("Image downloaded", Gui.alert());
        assertEquals("\u0089PNG", new String(Files.readAllBytes(png.toPath()), "ISO-8859-1").substring(0, 4));
        figure.dispose();
        Gui.click(Gui.item(figures.getMenu(), "Delete"));
        assertEquals("Delete 1.png?", Gui.answer("Yes"));
        Gui.waitFor("the figure delete", () -> figures.getItemCount() == 0);

        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Show Tool"));
        // Show Tool must open the query's tool, SYSTEM!average; its window is closed at once.
        Gui.tool("SYSTEM!average").dispose();
        frame.dispose();
        QueryFrame again = open("alice!average");
        // The reopened query keeps the saved dataset link, so its signature is still ->V.
        assertEquals("->V", ((TextField)Gui.field(again, "signatureField")).getText());
        // Unchanged, with its description: it closes without asking.
        Gui.click(Gui.item(again.getMenuBar().getMenu(0), "Close"));
        Gui.waitFor("the window to close", () -> !again.isDisplayable());
    }
}
