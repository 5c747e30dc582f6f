import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** PURPOSE: To provide a search-by-keyword facility
**/

public class GetKeywordDialog extends Dialog implements ActionListener, ItemListener {

	private String[] newTools;
	private boolean success;
	private TextField keywordsField;
	private ObjectID project;
	private Choice projectSelect;
	private ToolsList toolsList;
	Button searchButton;
	private Button addButton;
	private Button cancelButton;
	private Frame parent;
	private Authoriser auth;	// Controller of access to server

	/**
	 * Modal, and the constructor does not show it. After the caller's show() returns, succeeded()
	 * and getTools() hold the outcome.
	 */
	public GetKeywordDialog(Frame parent, ObjectID project, Authoriser auth) {
		super(parent, true);			// Modal
		this.parent = parent;
		this.project = project;
		this.auth = auth;
		setResizable(true);
		makeGUI();
		// Lay out centrally w.r.t. parent
		Point parentLocation = getParent().getLocation();
		Dimension parentSize = getParent().getSize();
		Dimension mySize = getSize();
		parentLocation.translate((parentSize.width - mySize.width)/2, (parentSize.height - mySize.height)/2);
		setLocation(parentLocation);

		// Default search results to false

		success = false;

	}

	private void makeGUI() {

		//
		// Set overall layout manager
		//
		setTitle("Tool search by keywords");
		setLayout(new BorderLayout());

		//
		// Top panel (group of 3)
		//
		Panel searchPanel = new Panel(new GridLayout(3, 1));

		Panel projectPanel = new Panel();
		projectPanel.add(new Label("Project :", Label.LEFT));
		// prepare list of projects the user is eligible to choose from (for final user-selection)
		ObjectsList projectsList = auth.getObjectsList(ObjectID.PROJECT);
		projectSelect = new Choice();
		// populate choice with prepared list
		String[] projectNames = projectsList.getItems();
		for (int i=0; i<projectNames.length; i++) {
			projectSelect.add(projectNames[i]);
		}
		// Preselects the current project. Choice.select(String) has no effect if that name is not
		// among the items.
		projectSelect.select(project.getOwnerAndName());
		projectPanel.add(projectSelect);
		searchPanel.add(projectPanel);

		Panel keywordsPanel = new Panel();
		keywordsPanel.add(new Label("Keywords :", Label.LEFT));
		keywordsField = new TextField(20);
		keywordsPanel.add(keywordsField);
		searchPanel.add(keywordsPanel);

		Panel searchButtonPanel = new Panel();
		searchButton= new Button("Search");
		searchButton.addActionListener(this);
		searchButtonPanel.add(searchButton);
		searchPanel.add(searchButtonPanel);

		//
		// Centre Panel (to display tools)
		//
		Panel resultsPanel = new Panel(new BorderLayout());

		// Tools panel (to display found tools)
		Panel listPanel = new Panel(new BorderLayout());
		listPanel.add(new Label("Matching Tools"), "North");
		toolsList = new ToolsList(5, true, auth, null, project, null);
		toolsList.addItemListener(this);
		listPanel.add(toolsList);
		resultsPanel.add(listPanel, "Center");

		// Buttons panel (to add/cancel search results to actual matching tools labels)
		Panel submitButtonPanel = new Panel(new GridBagLayout());
		GridBagConstraints gbc = Sedat.makeGridCons(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, 5, 5, 5, 5, 0, 0);

		addButton = new Button("Add selected");
		addButton.addActionListener(this);
		addButton.setEnabled(false);
		submitButtonPanel.add(addButton, gbc);
		// The same constraints are reused with gridy moved to 1, so Cancel sits below Add.
		gbc.gridy = 1;

		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		submitButtonPanel.add(cancelButton, gbc);
		resultsPanel.add(submitButtonPanel, "East");


		//
		// Add the panels to the dialog
		//
		add(searchPanel, "North");
		add(resultsPanel, "Center");

		//
		// GUI now built. Set background and foreground colours.
		//
		Sedat.setColors(this);
		pack();

		keywordsField.addKeyListener(
			new KeyAdapter() {
				public void keyTyped(KeyEvent ev) {
					// Enter in the keywords field moves focus to Search and runs the search
					// directly.
					if (ev.getKeyChar() == '\n') {
						searchButton.requestFocus();
						actionIsSearch();
					}
				}
			}
		);

	}

	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source == searchButton) {
			actionIsSearch();
		} else if (source == addButton) {
			actionIsAdd();
		} else if (source == cancelButton) {
			actionIsCancel();
		}
	}

	/**
	 * itemStateChanged - enable add button when at least one tool is selected in the found list
	 */
	public void itemStateChanged(ItemEvent e) {

		int indexes[] = toolsList.getSelectedIndexes();
		addButton.setEnabled(indexes.length > 0);

	}

	/**
	 * actionIsSearch - search database for elligible tools due to project nd keywords specified
	 */
	final void actionIsSearch() {

		// check if at least one keyword has been input before actually running the search
		StringTokenizer st = new StringTokenizer(keywordsField.getText());
		int num = st.countTokens();
		if (num == 0) {
			new Alert(parent, "No keywords supplied");
		} else {
			Vector keywords = new Vector(num);
			while (st.hasMoreTokens()) {
				keywords.addElement(st.nextToken());
			}

			searchDatabase(keywords);
		}

	}

	private void searchDatabase(Vector keywords) {

		Hashtable data = new Hashtable(4);
		String projectSelected = projectSelect.getSelectedItem();
		// The chosen entry is split on '!' into owner and then name. An entry with fewer than two
		// parts makes nextToken() throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(projectSelected, "!");
		data.put("project.type", "P");
		data.put("project.owner", st.nextToken());
		data.put("project.name", st.nextToken());
		data.put("keywords", keywords);
		Pending pending = new Pending(this, "Searching for tools...");

		// Start search
		try {
			CGIDataHandler h = new CGIDataHandler(new URL(SedatProperties.get("02-T-KS")),
				"toolKeywordSearch", auth);
			h.sendData(data);
			data = h.readData();
		} catch (FileNotFoundException e) {
			new Alert(this, "Bad authorisation : " + e);
			pending.dispose();
			return;
		} catch (IOException e) {
			new Alert(this, "Connection to server failed : " + e);
			pending.dispose();
			return;
		}

		// Check search status returned and enable found labels
		if (CGIDataHandler.statusOK(this, data)) {
			Vector toolsFound = (Vector)data.get("tools");
			// Each result replaces the previous list entirely. The list is disabled while it is
			// refilled.
			toolsList.setEnabled(false);		// Remove everything as quickly as possible
			toolsList.removeAll();
			// Clearing the list fires no item event, so Add is disabled here until a new selection.
			addButton.setEnabled(false);
			Enumeration enumeration = toolsFound.elements();
			while (enumeration.hasMoreElements()) {
				toolsList.add(enumeration.nextElement().toString());
			}
			toolsList.setEnabled(true);
		}
		// Reached on both status outcomes, so the notice is always closed here.
		pending.dispose();

	}

	/**
	 * actionIsCancel - cancel button clicked
	 */
	private void actionIsCancel() {

		success = false;
		dispose();

	}

	/**
	 * actionIsAdd - selected tools are added to pre-existing tools
	 */
	private void actionIsAdd() {

		// The selection is captured at the moment Add is clicked. newTools stays null unless Add
		// was used.
		newTools = toolsList.getSelectedItems();
		success = true;
		dispose();
		
	}


	public boolean succeeded() {
		// True only after Add. Cancel sets it false.
		return success;
	}

	/**
	 * getTools will return the selected items in the found list at the time add was clicked
	 */
	public String[] getTools() {
		return newTools;
	}

}
