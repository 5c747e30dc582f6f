/*
 * Shows a modal Yes/No question centred on the frame found for a component, and reports whether
 * Yes was pressed. The constructor returns only once the inner dialog is disposed, so isAccepted
 * can be read right after it.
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

public class OKCancelDialog {


    static class OKCancelFrame extends Dialog implements ActionListener {


        /**
         * Starts false; only the Yes button sets it true.
         */
        protected boolean accepted;


        OKCancelFrame (Frame parent, String message) {

            super (parent, true);
            accepted = false;
            setLayout(new BorderLayout());
            Label messageLabel = new Label(message);
            add("West", messageLabel);
            Panel buttonPanel = new Panel();
            Button okButton = new Button("Yes");
            Button cancelButton = new Button("No");
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            add("South", buttonPanel);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            Sedat.setColors(this);
            pack();
            Point parentLocation = getParent().getLocation();
            Dimension parentSize = getParent().getSize();
            Dimension mySize = getSize();
            parentLocation.translate((parentSize.width - mySize.width ) /2,
                (parentSize.height - mySize.height) / 2);
            setLocation(parentLocation);
            show();
        }




        public void actionPerformed(ActionEvent e) {

            // A button's action command defaults to its label, so only the "Yes" button makes this
            // true.
            accepted = e.getActionCommand().equals("Yes");
            dispose();
        }
    }



    private OKCancelFrame okCancelFrame;


    public OKCancelDialog (Component target, String message) {

        Frame frame = Alert.findFrame(target);
        okCancelFrame = new OKCancelFrame(frame, message);
    }



    public boolean isAccepted () {
        return okCancelFrame.accepted;
    }



}
