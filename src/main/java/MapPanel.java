/*
 * Stacks one MapElementPanel per element of a Map and keeps mepVector in the same order as the
 * map's own vector, so a 1-based position means the same element in both. Additions append to both
 * lists. Removals come through actionPerformed and are followed by a full rebuild in update, and
 * checkLayout resizes the panel to fit its rows. Edits in a row end in stateChanged, which tells
 * the enclosing tool or query frame to refresh its signature.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

public class MapPanel extends Panel implements ActionListener {



    private DatasetsList datasetsList;
    private ToolsList toolsList;
    private Map theMap;
    private Vector mepVector;
    private GridBagConstraints gbc;
    private GridBagLayout mainLayout;



    public MapPanel (Map map, DatasetsList dList, ToolsList tList) {

        super();
        theMap = map;
        datasetsList = dList;
        toolsList = tList;

        mainLayout = new GridBagLayout();
        setLayout(mainLayout);

        Vector mapVector = theMap.getMapVector();
        mepVector = new Vector(mapVector.size());
        gbc = Sedat.makeGridCons (0, GridBagConstraints.RELATIVE,
            1, 1, 100, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
            0, 0, 0, 0, 0, 0);
        for (int i = 0; i < mapVector.size(); i++) {
            MapElement me = (MapElement) mapVector.elementAt(i);
            MapElementPanel mep = new MapElementPanel(this, me);
            mepVector.addElement(mep);
            add(mep, gbc);
        }
        checkLayout();
        return;
    }




    /**
     * Appends to the map first and then to the panel, keeping both lists aligned, and resizes
     * before notifying the frame.
     */
    public void addToMap (MapElementPanel mep) {
        theMap.addToMap(mep.getMapElement());
        mepVector.addElement(mep);
        gbc = Sedat.makeGridCons (0, GridBagConstraints.RELATIVE,
            1, 1, 100, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
            0, 0, 0, 0, 0, 0);
        add(mep, gbc);
        checkLayout();
        stateChanged();
        return;
    }



    /**
     * Rebuilds every row from the map and refreshes each with updatePanel, so tool-output choices
     * follow the current element order; resizing is left to checkLayout.
     */
    public void update () {

        // Update the GUI
        removeAll();
        mepVector.removeAllElements();
        Vector mapVector = theMap.getMapVector();
        GridBagConstraints gbc = Sedat.makeGridCons (0, GridBagConstraints.RELATIVE,
            1, 1, 100, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
            0, 0, 0, 0, 0, 0);
        for (int i = 0; i < mapVector.size(); i++) {
            MapElement me = (MapElement) mapVector.elementAt(i);
            MapElementPanel mep = new MapElementPanel(this, me);
            mepVector.addElement(mep);
            add(mep, gbc);
            mep.updatePanel();
        }
        return;

    }





    public Vector getMapVector () {
        return mepVector;
    }




    public Map getTheMap () {
        return theMap;
    }




    public void actionPerformed (ActionEvent ev) {
        // The action command carries a 1-based position, so "3" removes the third row (index 2).
        int position = Integer.parseInt(ev.getActionCommand()) - 1;
        MapElementPanel mep = (MapElementPanel) mepVector.elementAt(position);
        theMap.removeFromMap(mep.getMapElement());
        mepVector.removeElement(mep);
        update();
        checkLayout();
        stateChanged();
        return;
    }




    public DatasetsList getDatasetsList () {
        return datasetsList;
    }




    public ToolsList getToolsList () {
        return toolsList;
    }




    public void disableOutputs () {
        Enumeration en = mepVector.elements();
        while (en.hasMoreElements())
            ((MapElementPanel) en.nextElement()).disableOutputs();
        return;
    }




    /**
     * Sizes the panel to the sum of the rows' preferred heights and the widest row plus 40, then
     * scrolls an enclosing ScrollPane back to the top left and validates the parent.
     */
    public void checkLayout () {
        // Compute the minimum dimension
        int width = 0;
        int height = 0;
        for (int i = 0; i < mepVector.size(); i++) {
            Dimension dim = ((Component) mepVector.elementAt(i)).getPreferredSize();
            height += dim.height;
            width = Math.max(width, dim.width);
        }
        setSize(width + 40, height);
        // Fix the ScrollPane size
        Component parent = getParent();
        if (parent != null) {
            if (parent instanceof ScrollPane)
                ((ScrollPane) parent).setScrollPosition(0, 0);
            parent.validate();
        } else
            validate();
        return;
    }




    /**
     * Walks up to the first Frame; if there is none, or it is neither a ToolFrame nor a
     * QueryFrame, nothing happens.
     */
    public void stateChanged () {
        Component c = this;
        while (! (c instanceof Frame) && c != null)
            c = c.getParent();
        if (c instanceof ToolFrame)
            ((ToolFrame) c).updateSignature();
        else if (c instanceof QueryFrame)
            ((QueryFrame) c).updateSignature();
        return;
    }




}
