/*
 * A panel with an Exclude list and an Include list side by side, and a column of buttons between
 * them that moves items across. The includeIt table maps each item to TRUE or FALSE, and
 * setTheLists rebuilds both lists from it by walking allItems, so both lists show items in
 * allItems order. resetLists replaces the items and their starting placement. The single-item
 * buttons update the table and then rebuild, while the all-items buttons fill the lists directly.
 * getIncluded and getExcluded read back what the lists currently display.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/** A tool that has two dual lists and allows items to be
 *  moved across them.
 */
public class ListPairMover extends Panel {

    private String[] allItems;

    /**
     * Keyed by item text, so duplicate strings in allItems share one placement.
     */
    private Hashtable includeIt = new Hashtable();
    private java.awt.List includeList;
    private java.awt.List excludeList;

    public ListPairMover(String[] all) {
        this(all, null);
    }                                

    public ListPairMover(String[] all, String[] include) {
        setLayout(new GridBagLayout());
        Panel excludePanel = new Panel(new BorderLayout());
        excludePanel.add(new Label("Exclude"), BorderLayout.NORTH);
        // Seven visible rows, with multiple selection allowed.
        excludeList = new java.awt.List(7, true);
        excludePanel.add(excludeList, BorderLayout.CENTER);
        GridBagConstraints gbc = Sedat.makeGridCons(0,0,1,1,100,100,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.WEST,0,0,0,0,0,0);
        add(excludePanel, gbc);
        Panel includePanel = new Panel(new BorderLayout());
        includePanel.add(new Label("Include"), BorderLayout.NORTH);
        includeList = new java.awt.List(7, true);
        includePanel.add(includeList, BorderLayout.CENTER);
        gbc = Sedat.makeGridCons(2,0,1,1,100,100,
                                 GridBagConstraints.BOTH,
                                 GridBagConstraints.EAST,0,0,0,0,0,0);
        add(includePanel, gbc);
        // The lists are filled before the move buttons exist. The buttons' listeners read allItems
        // when clicked, so they follow any later resetLists.
        resetLists(all,include);
        GridBagLayout moveLayout = new GridBagLayout();
        Panel movePanel = new Panel(moveLayout);
        GridBagConstraints c = Sedat.makeGridCons(0,0,1,1,0,0,
                                             GridBagConstraints.NONE,
                                             GridBagConstraints.CENTER,
                                             5,5,5,5,0,0);
        Button excludeAllItemsButton = new Button("Exclude All");
        excludeAllItemsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                excludeList.removeAll();
                includeList.removeAll();
                for (int i=0;i<allItems.length;++i) {
                    // Both lists are emptied and every item goes to Exclude, with the table kept
                    // in step without a full rebuild.
                    includeIt.put(allItems[i],Boolean.FALSE);
                    excludeList.add(allItems[i]);
                }
            }
        });
        c.gridy = 0;
        moveLayout.setConstraints(excludeAllItemsButton,c);
        movePanel.add(excludeAllItemsButton);
        Button excludeButton = new Button("<<<");
        excludeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String[] toExclude = includeList.getSelectedItems();
                int done = 0;
                // Selected items come back in list order, which matches allItems order, so one
                // pass over allItems can advance through the selection in step. With the demo
                // data, selecting ccc and fff matches ccc at index 3 and fff at index 4, and the
                // loop then stops because done reaches 2.
                for (int i=0;i<allItems.length && done<toExclude.length;++i) {
                    if (allItems[i].equals(toExclude[done])) {
                        includeIt.put(allItems[i],Boolean.FALSE);
                        done++;
                    }
                }
                setTheLists();
            }
        });
        c.gridy = 1;
        moveLayout.setConstraints(excludeButton,c);
        movePanel.add(excludeButton);
        Button includeButton = new Button(">>>");
        includeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String[] toInclude = excludeList.getSelectedItems();
                int done = 0;
                for (int i=0;i<allItems.length && done<toInclude.length;++i) {
                    if (allItems[i].equals(toInclude[done])) {
                        includeIt.put(allItems[i],Boolean.TRUE);
                        done++;
                    }
                }
                setTheLists();
            }
        });
        c.gridy = 2;
        moveLayout.setConstraints(includeButton,c);
        movePanel.add(includeButton);
        Button includeAllItemsButton = new Button("Include All");
        includeAllItemsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                excludeList.removeAll();
                includeList.removeAll();
                for (int i=0;i<allItems.length;++i) {
                    includeIt.put(allItems[i],Boolean.TRUE);
		    includeList.add(allItems[i]);
                }
            }
        });
        c.gridy = 3;
        moveLayout.setConstraints(includeAllItemsButton,c);
        movePanel.add(includeAllItemsButton);
        gbc = Sedat.makeGridCons(1,0,1,1,100,100,
                                 GridBagConstraints.NONE,
                                 GridBagConstraints.CENTER,0,0,0,0,0,0);
        add(movePanel, gbc);
    }

    public void resetLists(String[] all, String[] include) {
        allItems = all;
        includeIt.clear();
        // Every item starts excluded, and names in include are then flipped to TRUE. An include
        // name that is absent from all becomes a key but is never shown.
        if (all!=null) for (int i=0;i<allItems.length;++i) includeIt.put(allItems[i],Boolean.FALSE);
        if (include!=null) for (int i=0;i<include.length;++i) includeIt.put(include[i],Boolean.TRUE);
        setTheLists();
    }

    private void setTheLists() {
        excludeList.removeAll();
        includeList.removeAll();
        if (allItems!=null) for (int i=0;i<allItems.length;++i)
            if (includeIt.get(allItems[i]).equals(Boolean.FALSE))
                excludeList.add(allItems[i]);
            else includeList.add(allItems[i]);
    }

    public String[] getIncluded() {
        // Returns the displayed items, so the result reflects the last button press or reset.
        return includeList.getItems();
    }

    public String[] getExcluded() {
        return excludeList.getItems();
    }

    /**
     * Demo with six items and ccc and fff preselected. Exclude shows aaa, bbb, ddd, eee and
     * Include shows ccc, fff, in array order rather than sorted.
     */
    public static void main(String[] args) {
        Frame f = new Frame("Mover Test");
        f.setSize(300,300);
        String[] all = new String[6];
        all[0] = "aaa";
        all[1] = "bbb";
        all[2] = "ddd";
        all[3] = "ccc";
        all[4] = "fff";
        all[5] = "eee";
        String[] include = new String[2];
        include[0] = "ccc";
        include[1] = "fff";
        ListPairMover lpm = new ListPairMover(all,include);
        f.add(lpm);
        f.pack();
        f.show();
    }
}
