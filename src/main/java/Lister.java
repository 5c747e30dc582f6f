/*
 * A frame that shows read-only text in a monospaced area with an OK button. Clicking OK or closing
 * the window disposes the frame, and append adds more text after it opens.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** For listing text in a non-editable frame, with an
 *  OK button that closes it.
 */
public class Lister extends Frame implements ActionListener {

    TextArea text;

    public Lister(String title, String content) {
        setTitle(title);
        setSize(300,200);
        setLayout(new BorderLayout());
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    dispose();
                }
            }
        );
        text = new TextArea(15,80);
        text.setFont(new Font("Monospaced",Font.PLAIN,12));
        text.setEditable(false);
        add(text,BorderLayout.CENTER);
        Panel buttonPanel = new Panel();
        Button okButton = new Button("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        add(buttonPanel,BorderLayout.SOUTH);
        text.setText(content);
        Sedat.setColors(this);
        // pack sizes the frame to its parts' preferred size, which for a 15-row, 80-column area
        // replaces the 300x200 set earlier.
        pack();
    }

    public void actionPerformed(ActionEvent event) {
        dispose();
    }

    public void append(String more) {
        text.append(more);
    }
}
