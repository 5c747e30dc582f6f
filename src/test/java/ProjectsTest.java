/*
 * Exercises projects from a single login shared by all the tests: creating, copying and deleting
 * them from the main window's list, editing and saving a project's description, and choosing the
 * datasets and users a project holds. It also covers what happens to the window of a project
 * deleted under it, help texts fetched from the server and the colour scheme. Each test creates
 * projects under names no other test uses, so the shared list never receives the same name twice.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Menu;
import java.awt.TextArea;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** Projects, the project window, its lists, help and colours. */
public class ProjectsTest {

    static Sedat sedat;
    static ProjectsList projects;

    /**
     * One login serves the whole class, and every test works through its projects list.
     */
    @BeforeClass
    public static void logIn() {
        sedat = Gui.login("alice", "wonderland");
        projects = (ProjectsList)sedat.getObjectsList(ObjectID.PROJECT);
    }

    static void create(String name) {
        Gui.create(projects, "project", name);
    }

    static ProjectFrame open(String project) {
        return Gui.openProject(projects, project);
    }

    @Test
    public void projectsAreCreatedCopiedDeletedAndOpened() {
        Gui.click(Gui.item(projects.getMenu(), "Create"));
        ObjectCreateDialog dialog = Gui.window(ObjectCreateDialog.class, "Create project");
        // OK with an empty name is refused with an alert, and the dialog is then cancelled.
        Gui.click(dialog.okButton);
        assertEquals("The name should be non-empty", Gui.alert());
        Gui.click(Gui.button(dialog, "Cancel"));
        create("gemini");
        create("mercury");

        Gui.select(projects, "alice!gemini");
        Gui.click(Gui.item(projects.getMenu(), "Copy"));
        CopyDialog copy = Gui.window(CopyDialog.class, "Copy project");
        // A copy with no name given is refused in the same way before a name is typed.
        Gui.click(copy.okButton);
        assertEquals("The object name must be given.", Gui.alert());
        copy.nameField.setText("gemini2");
        Gui.click(copy.okButton);
        Gui.items(projects, "alice!gemini2");

        // The entry at index 0 is deselected before gemini and mercury are selected, so the Delete
        // brings up the multiple-delete window for those two.
        projects.deselect(0);
        Gui.select(projects, "alice!gemini");
        Gui.select(projects, "alice!mercury");
        Gui.click(Gui.item(projects.getMenu(), "Delete"));
        Gui.click(Gui.button(Gui.window(MultipleDeleteDialog.MultipleDeleteFrame.class, ""), "Yes to all"));
        // Mercury's removal is awaited first; gemini must be gone by then as well, while its copy
        // stays.
        Gui.waitFor("the deletes", () -> !Arrays.asList(projects.getItems()).contains("alice!mercury"));
        assertFalse(Arrays.asList(projects.getItems()).contains("alice!gemini"));
        assertTrue(Arrays.asList(projects.getItems()).contains("alice!gemini2"));

        // The copy opens as a project in its own right, with its lists loaded.
        open("alice!gemini2").dispose();
    }

    @Test
    public void theOwnerEditsAndSavesTheDescription() {
        create("apollo");
        ProjectFrame frame = open("alice!apollo");
        TextArea description = (TextArea)Gui.field(frame, "descriptionArea");
        // For the owner, the description becomes editable once the project has loaded; the shared
        // project further down stays read-only.
        Gui.waitFor("an editable description", () -> description.isEditable());
        description.setText("Moon landing");
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Save"));
        // The save is over once the window's remembered description matches.
        Gui.waitFor("the save", () -> Gui.field(frame, "originalDescription").equals("Moon landing"));
        description.setText("Moon landing, unsaved");
        Gui.click(Gui.item(frame.getMenuBar().getMenu(0), "Close"));
        // A change made after the save counts as a modification, so closing asks first; No
        // followed by Yes closes the window without saving.
        assertEquals("alice!apollo has been modified.  Save it?", Gui.answer("No"));
        assertEquals("Close project window?", Gui.answer("Yes"));
        Gui.waitFor("the window to close", () -> !frame.isDisplayable());

        ProjectFrame again = open("alice!apollo");
        TextArea text = (TextArea)Gui.field(again, "descriptionArea");
        // Reopening shows the saved text, not the later unsaved one.
        Gui.waitFor("the saved description", () -> text.getText().equals("Moon landing"));
        again.dispose();
        ProjectFrame all = open("SYSTEM!ALL");
        TextArea shared = (TextArea)Gui.field(all, "descriptionArea");
        Gui.waitFor("the description", () -> shared.getText().startsWith("Every object"));
        assertFalse(shared.isEditable());
        all.dispose();
    }

    @Test
    public void addRemoveStoresTheChosenDatasetsAndUsers() {
        create("skylab");
        ProjectFrame frame = open("alice!skylab");
        DatasetsList datasets = (DatasetsList)Gui.field(frame, "datasetsList");
        Gui.click(Gui.item(datasets.getMenu(), "Add/Remove"));
        AddRemoveFrame add = Gui.window(AddRemoveFrame.class, "Add/Remove Datasets");
        // Choosing the shared project fills the excluded side with its datasets.
        Gui.choose((java.awt.Choice)Gui.field(add, "project"), "SYSTEM!ALL");
        ListPairMover mover = (ListPairMover)Gui.field(add, "mover");
        Gui.select((java.awt.List)Gui.field(mover, "excludeList"), "SYSTEM!protons");
        Gui.click(Gui.button(mover, ">>>"));
        Gui.click(Gui.button(add, "OK"));
        assertArrayEquals(new String[] {"SYSTEM!protons"}, datasets.getItems());

        Gui.click(Gui.item(datasets.getMenu(), "Add/Remove"));
        add = Gui.window(AddRemoveFrame.class, "Add/Remove Datasets");
        Gui.click(Gui.button((ListPairMover)Gui.field(add, "mover"), "Exclude All"));
        // Cancel discards the Exclude All, so the list keeps the dataset added before.
        Gui.click(Gui.button(add, "Cancel"));
        assertArrayEquals(new String[] {"SYSTEM!protons"}, datasets.getItems());

        UsersList users = (UsersList)Gui.field(frame, "usersList");
        Gui.click(Gui.item(users.getMenu(), "Add/Remove"));
        add = Gui.window(AddRemoveFrame.class, "Add/Remove Users");
        Gui.choose((java.awt.Choice)Gui.field(add, "project"), "SYSTEM!ALL");
        mover = (ListPairMover)Gui.field(add, "mover");
        Gui.select((java.awt.List)Gui.field(mover, "excludeList"), "bob");
        Gui.click(Gui.button(mover, ">>>"));
        Gui.click(Gui.button(add, "OK"));
        // The owner is already in the users list, and the chosen user is added after it.
        assertArrayEquals(new String[] {"alice", "bob"}, users.getItems());
        frame.dispose();

        // Stored: the lists read back from the server show them.
        ProjectFrame again = open("alice!skylab");
        Gui.items((DatasetsList)Gui.field(again, "datasetsList"), "SYSTEM!protons");
        Gui.items((UsersList)Gui.field(again, "usersList"), "bob");
        again.dispose();
    }

    @Test
    public void theWindowOfADeletedProjectKeepsItsChanges() {
        ProjectFrame frame = Gui.newProject(sedat, "vega");
        DatasetsList datasets = (DatasetsList)Gui.field(frame, "datasetsList");
        Gui.click(Gui.item(datasets.getMenu(), "Add/Remove"));
        AddRemoveFrame add = Gui.window(AddRemoveFrame.class, "Add/Remove Datasets");
        // The project is deleted on the server while its Add/Remove window is still open.
        Gui.delete(projects, "alice!vega");

        // Listing the deleted project fails with a message, and the last project's children go.
        java.awt.Choice choice = (java.awt.Choice)Gui.field(add, "project");
        Gui.choose(choice, "SYSTEM!ALL");
        // Listing the deleted project fails, and the datasets shown for the previous choice are
        // cleared instead of left in place.
        Gui.choose(choice, "alice!vega");
        assertEquals("Failed to list objects", Gui.alert());
        ListPairMover mover = (ListPairMover)Gui.field(add, "mover");
        java.awt.List excluded = (java.awt.List)Gui.field(mover, "excludeList");
        assertEquals(0, excluded.getItemCount());
        Gui.choose(choice, "SYSTEM!ALL");
        Gui.select(excluded, "SYSTEM!protons");
        Gui.click(Gui.button(mover, ">>>"));
        Gui.click(Gui.button(add, "OK"));
        // The OK's update to the deleted project's list is refused; both alerts are read and
        // sorted, since they may arrive in either order.
        assertEquals(Arrays.asList("Failed to list objects", "The list of alice!vega cannot be changed"), Gui.alerts(2));
        // The refused update leaves the list marked as modified.
        Gui.waitFor("the refused update", () -> (Boolean)Gui.field(datasets, "modified"));
        // A refresh cancelled to keep the changes leaves the list refreshed.
        Gui.click(Gui.item(datasets.getMenu(), "Refresh"));
        // A modified list asks before refreshing; answering No keeps the changes.
        assertEquals("Changes will be lost", Gui.answer("No"));
        Gui.waitFor("the list to stay refreshed", () -> datasets.isRefreshed());
        Gui.click(Gui.item(datasets.getMenu(), "Add/Remove"));
        // Add/Remove now fails at once, because listing the deleted project fails.
        assertEquals("Failed to list objects", Gui.alert());
        Gui.click(Gui.button(Gui.window(AddRemoveFrame.class, "Add/Remove Datasets"), "Cancel"));

        ((TextArea)Gui.field(frame, "descriptionArea")).setText("Bright star");
        // Four list updates plus the save make five alerts, and the window has to stay open
        // throughout.
        Gui.closeRefused(frame, "alice!vega has been modified.  Save it?", 4, ProjectFrame.SaveThread.class);
        frame.dispose();
    }

    @Test
    public void helpComesFromTheServer() {
        // Each help item fetches its text from the server and shows it in a Lister titled with the
        // item's name.
        Menu help = sedat.getMenuBar().getHelpMenu();
        Gui.click(Gui.item(help, "Contents"));
        Lister lister = Gui.window(Lister.class, "Contents");
        assertTrue(lister.text.getText().startsWith("SEDAT help contents"));
        lister.dispose();
        Gui.click(Gui.item(help, "SEDAT Window"));
        Gui.window(Lister.class, "SEDAT Window").dispose();
    }

    @Test
    public void windowsTakeTheColourScheme() {
        // The main window's projects list is drawn in red.
        assertEquals(Color.red, projects.getForeground());
        create("voyager");
        ProjectFrame frame = open("alice!voyager");
        // The project window has a pink background, its description a white one, and its datasets
        // list a darker green foreground.
        assertEquals(new Color(250, 150, 150), frame.getBackground());
        assertEquals(Color.white, ((TextArea)Gui.field(frame, "descriptionArea")).getBackground());
        assertEquals(Color.green.darker(), ((DatasetsList)Gui.field(frame, "datasetsList")).getForeground());
        frame.dispose();
    }
}
