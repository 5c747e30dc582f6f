/*
 * Asks, item by item, whether to delete each entry of a list, and passes confirmed items to the
 * Deleter. Each answer is kept in result: Cancel stops before the next item, "Yes to all" deletes
 * the rest without asking, and the "to first" buttons settle only the current item. Every prompt
 * is a modal dialog whose constructor returns only after it is disposed, so its answer can be read
 * right away.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// "Delete objectName ... ?"
// YES:   Delete object and proceed
// NO:    Don't delete object and proceed
// ALL:   Delete this and all remaining objects
// CANCEL:  Exit from operation


public class MultipleDeleteDialog {



    static final private String ALL = "All";
    static final private String NO = "No";
    static final private String CONFIRM = "Confirm";
    static final private String CANCEL = "Cancel";



    /**
     * Four-button modal prompt; result holds the action command of the button pressed.
     */
    static class MultipleDeleteFrame extends Dialog implements ActionListener {

        private String result;

        MultipleDeleteFrame (Frame frame, String message) {

            super (frame, true);
            setLayout(new BorderLayout());
            Label messageLabel = new Label(message);
            add("West", messageLabel);
            Panel buttonPanel = new Panel();
            Button confirmbutton = new Button("Yes to first");
            Button allButton = new Button("Yes to all");
            Button noButton = new Button("No to first");
            Button cancelButton = new Button("Cancel");
            confirmbutton.setActionCommand(CONFIRM);
            allButton.setActionCommand(ALL);
            noButton.setActionCommand(NO);
            cancelButton.setActionCommand(CANCEL);
            buttonPanel.add(confirmbutton);
            buttonPanel.add(allButton);
            buttonPanel.add(noButton);
            buttonPanel.add(cancelButton);
            add("South", buttonPanel);
            confirmbutton.addActionListener(this);
            allButton.addActionListener(this);
            noButton.addActionListener(this);
            cancelButton.addActionListener(this);

            Sedat.setColors(this);
            pack();
            Point parentLocation = getParent().getLocation();
            Dimension parentSize = getParent().getSize();
            Dimension mySize = getSize();
            // Centres the dialog over its parent: a 400-wide parent and a 200-wide dialog give an
            // offset of 100.
            parentLocation.translate((parentSize.width - mySize.width ) /2,
                (parentSize.height - mySize.height) / 2);
            setLocation(parentLocation);
            show();
        }

        public void actionPerformed(ActionEvent e) {
            result = e.getActionCommand();
            dispose();
        }

        public String getResult () {
            return result;
        }
    }



    public MultipleDeleteDialog (Component target, String[] items, Deleter deleter) {

        Frame frame = Alert.findFrame(target);
        String result = "";
        // Example: for a, b and c, "Yes to all" on a deletes all three after one prompt; "No to
        // first" on a keeps it and asks again for b.
        for (int i = 0; i < items.length; i++) {
            // Cannot delete object ALL
            if (items[i].endsWith("!ALL"))
                new Alert(target, "Cannot delete object ALL");
            else {
                if (result.equals(CANCEL))
                    return;
                if (result.equals(ALL))
                    deleter.deleteItem(items[i]);
                else {
                    // The last item, or a lone one, gets a plain Yes/No prompt instead of the
                    // four-button one.
                    if (i == items.length - 1) {
                        OKCancelDialog okDialog = new OKCancelDialog(frame,
                            "Delete " + items[i] + "?");
                        if (okDialog.isAccepted())
                            deleter.deleteItem(items[i]);
                    }
                    else {
                        MultipleDeleteFrame mdf =
                            new MultipleDeleteFrame(frame, "Delete " + items[i] + " ... ?");
                        result = mdf.getResult();
                        if (result.equals(ALL) || result.equals(CONFIRM))
                            deleter.deleteItem(items[i]);
                    }
                }
            }
        }

    }




}
