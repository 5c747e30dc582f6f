/*
 * Shows one MapElement as a panel. A top row holds Del, up and down buttons and the element's full
 * name, the links appear as MapLinkPanels on the left, and the outputs as ToolOutputBoxes on the
 * right. The Del button's action command carries the element's position to the MapPanel, which
 * listens to that button. Moving up or down swaps the element with its neighbour in the map's
 * vector and swaps their mapPosition values, then calls the map panel's update, checkLayout and
 * stateChanged in that order. updatePanel refreshes the command, button states, label and link
 * panels from the element's current position.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/** A gui panel showing a map step.  Has output panel,
 *  step title button bar, and map link panel.
 *  @see MapPanel
 *  @see ToolOutputBox
 *  @see MapLinkPanel
 */
public class MapElementPanel extends Panel {

    private MapPanel theMapPanel;
    private MapElement theElement;

    private Button removeMe;
    private Button moveUp;
    private Button moveDown;
    private Label label;

    /**
     * Kept so that disableOutputs and updatePanel can reach the sub-panels after construction.
     */
    private Vector mlpVector, tobVector;

    public MapElementPanel(MapPanel panel, MapElement element) {
        theElement = element;
        theMapPanel = panel;
        setLayout(new BorderLayout());
        Panel topPanel = new Panel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        removeMe = new Button("Del");
        // The position as text, for example "3", tells the shared listener which step to delete.
        removeMe.setActionCommand(Integer.toString(theElement.mapPosition));
        removeMe.addActionListener(theMapPanel);
        topPanel.add(removeMe);
        moveUp = new Button("^");
        // The first step cannot move up and the last cannot move down. The map length is read now
        // and read again in updatePanel.
        moveUp.setEnabled(theElement.mapPosition!=1);
        moveUp.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    doMoveUp();
                }
            }
        );
        topPanel.add(moveUp);
        moveDown = new Button("v");
        int len = theMapPanel.getTheMap().getMapVector().size();
        moveDown.setEnabled(theElement.mapPosition!=len);
        moveDown.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    doMoveDown();
                }
            }
        );
        topPanel.add(moveDown);
        label = new Label(element.getFullName());
        label.setForeground((Color)SedatProperties.getObject("ToolsList.foreground"));
        topPanel.add(label);
        add(topPanel,BorderLayout.NORTH);
        Panel inputPanel = new Panel();
        inputPanel.setLayout(new GridLayout(0,1));
        Vector linkVec = theElement.getTheLinks();
        mlpVector = new Vector(linkVec.size());
        for (int j=0;j<linkVec.size();++j) {
            MapLink ml = (MapLink)linkVec.elementAt(j);
            MapLinkPanel mlp = new MapLinkPanel(theMapPanel,this,ml);
            mlpVector.addElement(mlp);
            inputPanel.add(mlp);
        }
        add(inputPanel,BorderLayout.WEST);
        Panel outputPanel = new Panel();
        outputPanel.setLayout(new GridLayout(0,1));
        Vector outputVec = element.getTheOutputs();
        tobVector = new Vector(outputVec.size());
        for (int j=0;j<outputVec.size();++j) {
            ToolOutput to = (ToolOutput)outputVec.elementAt(j);
            ToolOutputBox tob = new ToolOutputBox(theMapPanel,this,to);
            tobVector.addElement(tob);
            outputPanel.add(tob);
        }
        add(outputPanel,BorderLayout.EAST);
    }

    /**
     * Disables every output box, the link names and the Del button; the move buttons are left as
     * they are.
     */
    public void disableOutputs() {
            Enumeration en = tobVector.elements();
            while (en.hasMoreElements()) ((ToolOutputBox)en.nextElement()).setEnabled(false);
            en = mlpVector.elements();
            while (en.hasMoreElements()) ((MapLinkPanel)en.nextElement()).disableName();
            removeMe.setEnabled(false);
    }

    public void updatePanel() {
        removeMe.setActionCommand(Integer.toString(theElement.mapPosition));
        moveUp.setEnabled(theElement.mapPosition!=1);
        int len = theMapPanel.getTheMap().getMapVector().size();
        moveDown.setEnabled(theElement.mapPosition!=len);
        label.setText(theElement.getFullName());
        for (int i=0;i<mlpVector.size();++i) ((MapLinkPanel)mlpVector.elementAt(i)).updatePanel();
    }

    public MapElement getMapElement() {
        return theElement;
    }

    public void setMapElement(MapElement element) {
        // The sub-panels are not rebuilt; updatePanel then reads the position and name from the
        // new element.
        theElement = element;
    }

    private void doMoveUp() { // ActionListener for the button '^'.
        int position = theElement.mapPosition;
        Vector mapVector = theMapPanel.getTheMap().getMapVector();
        // Position p sits at vector index p-1, so the previous step is at p-2. For position 3, the
        // step at index 1 becomes position 3 at index 2, and this one becomes position 2 at index
        // 1. This keeps mapPosition equal to index plus one.
        MapElement previousElement = (MapElement)mapVector.elementAt(position-2);
        previousElement.mapPosition = position;  // Swap Map Positions
        mapVector.setElementAt(previousElement,position-1);
        theElement.mapPosition = position-1;
        mapVector.setElementAt(theElement,position-2);
        theMapPanel.update();
        theMapPanel.checkLayout();
        theMapPanel.stateChanged();
    }

    private void doMoveDown() {
        int position = theElement.mapPosition;
        Vector mapVector = theMapPanel.getTheMap().getMapVector();
        // The next step is at index p, one past this step's index p-1; the swap mirrors doMoveUp.
        MapElement nextElement = (MapElement)mapVector.elementAt(position);
        nextElement.mapPosition = position; // Swap Map Positions
        mapVector.setElementAt(nextElement,position-1);
        theElement.mapPosition = position+1;
        mapVector.setElementAt(theElement,position);
        theMapPanel.update();
        theMapPanel.checkLayout();
        theMapPanel.stateChanged();
    }
}
