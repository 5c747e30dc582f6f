/*
 * Lists the figure names of one parent object and offers View and Delete menu commands on them.
 * The constructor installs its own labels, commands and enable flags into inherited fields before
 * building the menu. Viewing opens a FigureFrame and starts its fetch. Deleting hands the selected
 * names to a MultipleDeleteDialog with this list as its Deleter, and deleteItem then sends one
 * server request per figure and removes it from the list when the server reports success.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/** PURPOSE: A list of all figures for a particular module/tool/project
**
**	SYSTEM: SEDAT
**/

public class FiguresList extends ObjectsList implements Deleter {
	
	/**
	 * Parallel arrays: index 0 is View/"view" and index 1 is Delete/"delete", and both start
	 * disabled.
	 */
	private String[] myLabels = { "View", "Delete" };
	private String[] myCommands = { "view", "delete" };
	private boolean[] myEnable = { false, false };

	public FiguresList(int rows, boolean multipleMode, ObjectID parent, Authoriser auth) {
	
		super(rows, multipleMode, parent, null, auth);
		
		// Assigned before createMenu is called below.
		singleLabels = myLabels;
		singleCommands = myCommands;
		singleEnable = myEnable;
		
		type = ObjectID.FIGURE;
		createMenu();
		
		// Action events from the list itself carry the item text as their command, and that text
		// is used directly as the figure name; menu commands go through actionPerformed instead.
		addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					view(ev.getActionCommand());
				}
			}
		);

	}

	/**
	 * Dispatches the menu commands; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		if (command.equals("view")) {
			view();
		} else if (command.equals("delete")) {
			delete();
		}
	}

	public void view(String figureName) {
		if (figureName == null) {
			new Alert(this, "No figure selected.");
			return;
		}
		// The frame is shown before fetchData so the window is visible while the fetch blocks
		// loading the image.
		FigureFrame fFrame = new FigureFrame(parent, figureName, auth);
		fFrame.show();
		fFrame.fetchData();
		enableMenuItems();
	}

	public void view() {
		// Simply use the selected item
		view(getSelectedItem());
	}

	public void delete() {
		// This list is passed as the Deleter, so deleteItem is called back for the figures being
		// removed.
		new MultipleDeleteDialog(this, getSelectedItems(), this);
		// Inform any listeners that we have deleted something
		notifyListeners();
	}

	/**
	 * Removes one figure on the server and, only on an OK status, from this list; connection or
	 * authorisation failures leave the list unchanged.
	 */
	public void deleteItem(String item) {
		
		// =============================================
		// Access information in cgi server
		// =============================================
		CGIDataHandler h;
		try {
			h = new CGIDataHandler(new URL(SedatProperties.get("02-F-De"))
				, "figureDelete", auth);
		} catch(IOException e) {
			new Alert(this, "Connection to server failed.\n" + e);
			return;
		}

		// Set up data
		Pending pending = new Pending(this, "Deleting figure ...");
		Hashtable data = new Hashtable(4);
		data.put("object.type", parent.getTypeString());
		data.put("object.owner", parent.getOwner());
		data.put("object.name", parent.getName());
		// The figure goes under the key "figure" here, while FigureFrame sends "figureName".
		data.put("figure", item);

		try {
			h.sendData(data);
			data = h.readData();
			pending.dispose();
		} catch(FileNotFoundException e) {
			new Alert(this, "Bad authorisation");
			pending.dispose();
			return;
		} catch(IOException e) {
			new Alert(this, "Connection to server failed." + e);
			pending.dispose();
			return;
		}

		if (CGIDataHandler.statusOK(this, data)) {
			remove(item);
			enableMenuItems();
			repaint();
		}

	}

}
