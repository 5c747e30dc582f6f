/*
 * A modal dialog that asks for a line number, centred over its owner frame. The number is set when
 * OK is clicked or Enter is typed in the field. It is -1 after Cancel, or if the text does not
 * parse. The caller reads it with getLineNumber after the dialog closes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** For finding the line number to position the caret
 *  at in text editors.  Automatically translates
 *  itself to the screen centre of its parent.  It is
 *  modal.
 */
public class LineNumberRequester extends Dialog implements ActionListener {

    private RestrictedTextField numberField;
    Button okButton;
    private Button cancelButton;
    private int lineNumber;

    public LineNumberRequester(Frame parent) {
        super(parent,true); // modal
        setTitle("Goto line");
        setLayout(new BorderLayout());
        numberField = new RestrictedTextField("1234567890\n",4);
        numberField.addKeyListener( new KeyAdapter() {
            public void keyTyped(KeyEvent ev) {
                // Enter accepts the dialog as if OK were clicked; focus moves to OK first.
                if (ev.getKeyChar()=='\n') {
                    okButton.requestFocus();
                    actionIsOK();
                }
            }

        });
        Panel linePanel = new Panel();
        linePanel.setLayout(new BorderLayout());
        linePanel.add(new Label("Goto line :"),BorderLayout.WEST);
        linePanel.add(numberField,BorderLayout.EAST);
        Panel buttonPanel = new Panel();
        buttonPanel.add(okButton = new Button("OK"));
        buttonPanel.add(cancelButton = new Button("Cancel"));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        add(linePanel,BorderLayout.WEST);
        add(buttonPanel,BorderLayout.SOUTH);
        pack();
        // Centring happens after pack so that the dialog's own size is known. An owner at
        // (100,100) sized 400x300 with a 200x100 dialog gives (100+100, 100+100) = (200,200).
        Point parentLocation = getParent().getLocation();
        Dimension parentSize = getParent().getSize();
        Dimension mySize = getSize();
        parentLocation.translate((parentSize.width-mySize.width)/2,
                          (parentSize.height-mySize.height)/2);
        setLocation(parentLocation);
        // -1 stands for no line chosen, and it stays if the dialog is closed without OK.
        lineNumber = -1;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("OK")) actionIsOK();
        else if (command.equals("Cancel")) actionIsCancel();
    }

    final void actionIsOK() {
        try {
            // An empty or non-numeric field throws, and the catch resets the value to -1 through
            // actionIsCancel.
            lineNumber = Integer.parseInt(numberField.getText());
        } catch (NumberFormatException e) {
            actionIsCancel();
        }
        dispose();
    }

    private void actionIsCancel() {
        lineNumber = -1;
        dispose();
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
