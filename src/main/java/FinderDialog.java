/*
 * Offers a non-modal Find/Replace dialog over a TextComponent. find searches from the caret, or
 * from just past the current match while findSuccess is true, and selects any hit. replace swaps
 * the current selection for the replacement text and selects what it inserted, so the next find
 * continues from there. findSuccess is shared by find, the button handlers and a text listener
 * that clears it on any edit, so a search after an edit restarts at the caret.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/** PURPOSE: Provide Find/Replace functionality to editable/scrollable text areas within
** SEDAT.
**
**	SYSTEM: SEDAT
**/

public class FinderDialog extends Dialog {

	private Frame parent;
	private TextComponent theText;
	/**
	 * True while the selection in theText is the last match found; this is what decides where find
	 * starts next.
	 */
	private boolean findSuccess = false;

	private TextField findText;
	private TextField replaceText;

	private Checkbox backwards;
	private Checkbox ignoreCase;

	private Button findButton;
	private Button replaceButton;
	private Button replaceAllButton;
	private Button doneButton;

	public FinderDialog(Frame parent, TextComponent theText) {

		// The dialog is non-modal so the user can keep working in the text while it is open.
		super(parent, false);
		this.parent = parent;
		this.theText = theText;

		// Add a listener to text to reset search
		this.theText.addTextListener(
			new TextListener() {
				public void textValueChanged(TextEvent ev) {
					findSuccess = false;
				}
			}
		);

		setTitle("Find/Replace");

		setLayout(new BorderLayout());

		// Text inputs panel
		Panel findPanel = new Panel();
		findPanel.setLayout(new GridLayout(0, 2));
		findPanel.add(new Label("Find :"));
		findPanel.add(findText = new TextField(15));

		Panel replacePanel = new Panel();
		replacePanel.setLayout(new GridLayout(0, 2));
		replacePanel.add(new Label("Replace :"));
		replacePanel.add(replaceText = new TextField(15));

		Panel checkPanel = new Panel();
		checkPanel.add(ignoreCase = new Checkbox("Ignore Case"));
		checkPanel.add(backwards = new Checkbox("Search backwards"));

		Panel inputPanel = new Panel();
		inputPanel.setLayout(new GridLayout(3, 1));
		inputPanel.add(findPanel);
		inputPanel.add(replacePanel);
		inputPanel.add(checkPanel);

		// Buttons panel
		Panel buttonPanel = new Panel();

		findButton = new Button("Find");
		replaceButton = new Button("Replace");
		replaceAllButton = new Button("Replace All");
		doneButton = new Button("Done");

		buttonPanel.add(findButton);
		buttonPanel.add(replaceButton);
		buttonPanel.add(replaceAllButton);
		buttonPanel.add(doneButton);

		add(inputPanel, "West");
		add(buttonPanel, "South");
		Sedat.setColors(this);

		pack();

		// Button behaviours
		findButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					find();
					// find has already updated findSuccess, so a false value here means this
					// search failed.
					if (!findSuccess) {
						new Alert(FinderDialog.this.parent, "'" + findText.getText()+ "' not found");
					}
				}
			}
		);

		replaceButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					replace();
				}
			}
		);

		replaceAllButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					find();
					// Repeats replace and find until a find fails. "Done replace" is shown even
					// when nothing matched. An empty search text replaces nothing. Forwards, the
					// next find starts at the end of the inserted text, so a replacement holding
					// the search text is not found again.
					while (findSuccess && findText.getText().length() > 0) {
						replace();
						// Going backwards, keeping findSuccess true makes the next find start one
						// character before the inserted text, so the search moves on toward the
						// start.
						findSuccess = backwards.getState();
						if (!findSuccess) theText.setCaretPosition(theText.getSelectionEnd());
						find();
					}
					new Alert(FinderDialog.this.parent, "Done replace");
				}
			}
		);

		doneButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					dispose();
				}
			}
		);

		// Lay out centrally w.r.t. parent
		Point parentLocation = getParent().getLocation();
		Dimension parentSize = getParent().getSize();
		Dimension mySize = getSize();
		// Centres the dialog on its parent: for a 600-wide parent and a 200-wide dialog, x moves
		// right by 200.
		parentLocation.translate((parentSize.width - mySize.width) / 2, (parentSize.height - mySize.height) / 2);
		setLocation(parentLocation);

		// Display the dialog
		show();

	}

	private void find() {

		boolean back = backwards.getState();
		String findString = findText.getText();
		String textString = theText.getText();

		// Case is ignored by upper-casing both strings before searching.
		if (ignoreCase.getState()) {
			findString = findString.toUpperCase();
			textString = textString.toUpperCase();
		}

		int currentPosition;
		// Continues from the current match: a match selected at 4 resumes at 5 going forwards, so
		// it is not found again, and at 3 going backwards.
		if (findSuccess) {
			currentPosition = theText.getSelectionStart();
			currentPosition += back ? -1 : 1;
		} else {
			// After a failure or an edit the search starts at the caret, so going forwards a match
			// starting exactly at the caret is found.
			currentPosition = theText.getCaretPosition();
		}

		int findPosition;

		if (back) {
			// lastIndexOf only finds matches starting at or before currentPosition; from a match
			// at 0 going backwards the index becomes -1 and the search fails.
			findPosition = textString.lastIndexOf(findString, currentPosition);
			if (findPosition != -1) {
				theText.setSelectionStart(findPosition);
				theText.setSelectionEnd(findPosition+findString.length());
				theText.setCaretPosition(findPosition);
			}
		} else {
			findPosition = textString.indexOf(findString, currentPosition);
			if (findPosition != -1) {
				theText.setSelectionStart(findPosition);
				theText.setSelectionEnd(findPosition+findString.length());
			}
		}

		// Every call updates findSuccess, which the Find handler and the Replace All loop test
		// after calling find.
		findSuccess = (findPosition != -1);

	}

	private void replace() {

		String textString = theText.getText();
		int selectionStart = theText.getSelectionStart();
		int selectionEnd = theText.getSelectionEnd();
		String replaceStr = replaceText.getText();

		// Rebuilds the text around the selection: "cat hat" with 4..7 selected and replacement
		// "mat" gives "cat mat". With an empty selection the replacement is inserted at that
		// point.
		StringBuffer newText = new StringBuffer(textString.substring(0, selectionStart));
		newText.append(replaceStr);
		newText.append(textString.substring(selectionEnd));

		theText.setText(newText.toString());
		theText.setSelectionStart(selectionStart);
		// Selects the inserted text, so a following find with findSuccess true measures from its
		// start.
		theText.setSelectionEnd(selectionStart + replaceStr.length());

	}

}
