/**
 * Shows a list of users with no menu commands: it supplies empty label, command and enable arrays
 * and the USER type before building the menu.
 */
public class UsersList extends ObjectsList {
    private String[]
        myLabels = {},
        myCommands = {};
    private boolean[] myEnable = {};

    public UsersList(int rows, boolean multipleMode, ObjectID parent,
		     ObjectID project, Authoriser auth) {
	super(rows, multipleMode, parent, project, auth);
	singleLabels = myLabels;
	singleCommands = myCommands;
	singleEnable = myEnable;
	type = ObjectID.USER;
	createMenu();
    }
}
