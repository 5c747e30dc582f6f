/*
 * Exercises the datasets list of one project, created once for the whole class on the test server.
 * Datasets are loaded from temporary files through the Load dialog, found through the property
 * search and added, deleted, opened in their own window, saved, and listed both on screen and to a
 * file. Steps that reach the server are awaited by polling for a visible result rather than
 * assumed done when a click returns.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** Datasets loaded, searched, deleted, opened and listed. */
public class DatasetsTest {

    static Sedat sedat;
    static ProjectFrame project;
    static DatasetsList datasets;

    /**
     * Logs in once and creates a fresh project; every test then works in that same project's
     * datasets list.
     */
    @BeforeClass
    public static void openProject() throws Exception {
        sedat = Gui.login("alice", "wonderland");
        project = Gui.newProject(sedat, "survey");
        datasets = (DatasetsList)Gui.field(project, "datasetsList");
        // Tests start only once the project's datasets list has loaded from the server.
        Gui.waitFor("the datasets", () -> datasets.refreshedOK());
    }

    /**
     * Writes the text to a temporary file removed when the JVM exits, and loads it under the given
     * name, checking on the way that OK with no data URL is refused; returns once the list shows
     * the name under the logged-in user's prefix.
     */
    static void load(String name, String text) throws Exception {
        File file = File.createTempFile("sedat", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        Gui.click(Gui.item(datasets.getMenu(), "Load"));
        DatasetLoadDialog dialog = Gui.window(DatasetLoadDialog.class, "Load Dataset");
        ((TextField)Gui.field(dialog, "nameField")).setText(name);
        Gui.click(Gui.button(dialog, "OK"));
        assertEquals("An URL from which to fetch the data must be given.", Gui.alert());
        ((TextField)Gui.field(dialog, "dataField")).setText(file.toURI().toString());
        Gui.click(Gui.button(dialog, "OK"));
        Gui.items(datasets, "alice!" + name);
    }

    @Test
    public void datasetsAreLoadedFoundAndDeleted() throws Exception {
        load("spare", "x y\n1 2\n");
        Gui.click(Gui.item(datasets.getMenu(), "Property Search"));
        DatasetSearchDialog search = Gui.window(DatasetSearchDialog.class, "System Dataset search");
        java.awt.List regions = (java.awt.List)Gui.field(search, "regionList");
        // With both of the first two regions deselected the search is refused; the search that
        // follows uses only the first region.
        regions.deselect(0);
        regions.deselect(1);
        Gui.click(Gui.button(search, "Search"));
        assertEquals("No regions selected", Gui.alert());
        regions.select(0);
        Gui.click(Gui.button(search, "Search"));
        DatasetsList found = (DatasetsList)Gui.field(search, "datasetsList");
        // The first region yields exactly two system datasets; the full list is compared only
        // after protons has appeared.
        assertEquals(Arrays.asList("SYSTEM!electrons", "SYSTEM!protons"), Gui.items(found, "SYSTEM!protons"));
        Gui.select(found, "SYSTEM!electrons");
        Gui.click(Gui.button(search, "Add selected"));
        Gui.items(datasets, "SYSTEM!electrons");

        // Electrons was left selected by the add, so it is deselected first; otherwise the Delete
        // would cover two datasets, not just the one the question names.
        datasets.deselect(Arrays.asList(datasets.getItems()).indexOf("SYSTEM!electrons"));
        Gui.select(datasets, "alice!spare");
        Gui.click(Gui.item(datasets.getMenu(), "Delete"));
        assertEquals("Delete alice!spare?", Gui.answer("Yes"));
        Gui.waitFor("the delete", () -> !Arrays.asList(datasets.getItems()).contains("alice!spare"));
        // Re-reading from the server shows that the deletion held and that the added dataset was
        // stored.
        datasets.refresh(false);
        assertEquals(Arrays.asList("SYSTEM!electrons"), Gui.items(datasets, "SYSTEM!electrons"));
    }

    @Test
    public void aDatasetIsShownSavedAndListed() throws Exception {
        load("ranges", "a b c\n1 10 100\n2 20 200\n3 30 300\n");
        Gui.open(datasets, "alice!ranges");
        DatasetFrame frame = Gui.window(DatasetFrame.class, "DATASET : alice!ranges");
        TextField records = (TextField)Gui.field(frame, "numField");
        java.awt.List variables = (java.awt.List)Gui.field(frame, "variablesList");
        // The record count is shown before the variables are added one by one.
        Gui.waitFor("the variables", () -> variables.getItemCount() == 3);
        assertEquals("3", records.getText());
        assertArrayEquals(new String[] {"a", "b", "c"}, variables.getItems());
        // The save sends the users list back: it has loaded first.
        UsersList users = (UsersList)Gui.field(frame, "usersList");
        Gui.waitFor("the users", () -> users.isRefreshed());
        TextArea description = (TextArea)Gui.field(frame, "descriptionArea");
        assertTrue(description.isEditable());
        description.setText("Three ranges");
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Save"));
        // The save is over once the window's remembered description equals the new text.
        Gui.waitFor("the save", () -> Gui.field(frame, "originalDescription").equals("Three ranges"));

        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "List"));
        DatasetListFrame lister = Gui.window(DatasetListFrame.class, "Dataset Lister : alice!ranges");
        assertFalse(((Checkbox)Gui.field(lister, "browserBox")).isEnabled());
        Gui.click(Gui.button(lister, "OK"));
        assertEquals("No variables selected for listing", Gui.alert());
        ListPairMover mover = (ListPairMover)Gui.field(lister, "variablePanel");
        java.awt.List excluded = (java.awt.List)Gui.field(mover, "excludeList");
        // Indexes 0 and 2 are a and c; with records starting at 2, the listing is the header "a c"
        // followed by the rows 2 200 and 3 300.
        excluded.select(0);
        excluded.select(2);
        Gui.click(Gui.button(mover, ">>>"));
        ((TextField)Gui.field(lister, "recordStart")).setText("2");
        Gui.click(Gui.button(lister, "OK"));
        Lister listing = Gui.window(Lister.class, "Listing : alice!ranges");
        Gui.waitFor("the listing", () -> listing.text.getText().equals("a c\n2 200\n3 300\n"));
        listing.dispose();

        // AWT's own file dialog (see pom.xml) starts in the working folder, the project's.
        File out = new File("target/listing.txt");
        // An old output file is removed so that the length check waits for this run's write.
        out.delete();
        ((Checkbox)Gui.field(lister, "fileBox")).setState(true);
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "List"));
        Gui.click(Gui.button(lister, "OK"));
        FileDialog save = Gui.window(FileDialog.class, "Choose Listing File");
        save.setFile(out.getPath());
        // Hiding the dialog on the event thread ends its modal show with the file name already
        // set, as a confirmed choice would.
        java.awt.EventQueue.invokeAndWait(() -> save.setVisible(false));
        // The expected length is "a c\n" (4 bytes) plus "2 200\n" (6) plus "3 300\n" (6), which
        // makes 16.
        Gui.waitFor("the file", () -> out.length() == 16);
        assertEquals("a c\n2 200\n3 300\n", new String(Files.readAllBytes(out.toPath())));
        // Saved and unchanged: it closes without asking.
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Close"));
        Gui.waitFor("the window to close", () -> !frame.isDisplayable());
    }

    @Test
    public void theWindowOfADeletedDatasetKeepsItsChanges() throws Exception {
        load("gone", "a\n1\n");
        Gui.open(datasets, "alice!gone");
        DatasetFrame frame = Gui.window(DatasetFrame.class, "DATASET : alice!gone");
        TextArea description = (TextArea)Gui.field(frame, "descriptionArea");
        Gui.waitFor("the dataset", () -> description.isEditable());
        // The dataset is deleted on the server while its window is still open.
        Gui.delete(datasets, "alice!gone");

        // The refused save keeps the window and its changes.
        description.setText("Lost");
        // Agreeing to save brings two alerts, one for the save and one for the single list update,
        // and one of them must be "No such object"; the window has to survive the refused save.
        Gui.closeRefused(frame, "'alice!gone' has been modified.  Save it?", 1, DatasetFrame.SaveThread.class);
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Close"));
        // Declining the save and then confirming the close drops the change and closes the window.
        assertEquals("'alice!gone' has been modified.  Save it?", Gui.answer("No"));
        assertEquals("Close dataset window?", Gui.answer("Yes"));
        Gui.waitFor("the window to close", () -> !frame.isDisplayable());
    }
}
