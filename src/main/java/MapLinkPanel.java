/*
 * Builds one editable row for a single MapLink: a type label, a name field, a source choice, and a
 * card panel showing the matching editor (free label, dataset choice, tool-output choice or value
 * field). Listeners write each user edit straight into the link and then call the map panel's
 * stateChanged. updatePanel refills the dataset and tool-output choices and offers only sources
 * that fit the link's type and what is available. It resets a link whose dataset or tool output
 * has vanished to free, then selects controls to match the link. Item listeners live in fields so
 * updatePanel can detach and reattach them.
 */
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapLinkPanel extends Panel {


    private Label label;
    private RestrictedTextField linkName;
    private Choice source;
    private Panel idPanel;
    private TextField valueField;
    private CardLayout cards;
    private Choice dChoice;
    private Hashtable dHash;
    private Choice tChoice;
    private Hashtable tHash;
    private MapPanel theMapPanel;
    private MapElementPanel theElementPanel;
    private MapLink theLink;
    /**
     * True only while the value field has focus, so text that updatePanel puts into the field is
     * not written back to the link.
     */
    private boolean enableTextModify = false;
    /**
     * Same focus gate, for the name field.
     */
    private boolean enableNameModify = false;
    private ItemListener sourceListener;
    private ItemListener dChoiceListener;
    private ItemListener tChoiceListener;




    public MapLinkPanel (MapPanel mapPanel, MapElementPanel elementPanel, MapLink link) {

        setLayout(new FlowLayout(FlowLayout.LEFT));
        theMapPanel = mapPanel;
        theElementPanel = elementPanel;
        theLink = link;
        label = new Label();
        // Characters handed to the name field as its allowed set: ASCII letters, digits and
        // underscore.
        String allowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890_";
        linkName = new RestrictedTextField(allowed, 10);
        source = new Choice();
        idPanel = new Panel();
        dChoice = new Choice();
        dChoice.setForeground((Color) SedatProperties.getObject("DatasetsList.foreground"));
        tChoice = new Choice();
        tChoice.setForeground((Color) SedatProperties.getObject("ToolsList.foreground"));
        valueField = new TextField(20);
        dHash = new Hashtable(10);
        tHash = new Hashtable(10);
        cards = new CardLayout();
        idPanel.setLayout(cards);
        // Card names equal the source choice items, so the listener and updatePanel can show a
        // card by the selected item's text.
        idPanel.add(new Label("Free"), "Free");
        idPanel.add(dChoice, "Dataset");
        idPanel.add(tChoice, "Tool output");
        idPanel.add(valueField, "Value");
        add(label);
        add(linkName);
        add(source);
        add(idPanel);

        // Add the listeners
        sourceListener = new ItemListener() {
            public void itemStateChanged (ItemEvent event) {
                String sourceValue = source.getSelectedItem();
                if (sourceValue.equals("Dataset")) {
                    if (dChoice.getItemCount() > 0) {
                        theLink.setSourceDataset(dChoice.getSelectedItem());
                        cards.show(idPanel, "Dataset");
                    } else {
                        theLink.setSourceFree();
                        cards.show(idPanel, "Free");
                    }
                }
                else if (sourceValue.equals("Tool output")) {
                    if (tChoice.getItemCount() > 0) {
                        theLink.setSourceTool(tChoice.getSelectedItem());
                        cards.show(idPanel, "Tool output");
                    } else {
                        theLink.setSourceFree();
                        cards.show(idPanel, "Free");
                    }
                    cards.show(idPanel, "Tool output");
                }
                else if (sourceValue.equals("Value")) {
                    // Takes the field's current text, which setSourceValue ignores unless the link
                    // is of value type.
                    theLink.setSourceValue(valueField.getText());
                    cards.show(idPanel, "Value");
                }
                else {
                    theLink.setSourceFree();
                    cards.show(idPanel, "Free");
                }
                theMapPanel.stateChanged();
            }
        };
        source.addItemListener(sourceListener);
        // Picking another entry updates the link directly: a dataset name, or for tools the
        // "fullName>position" text built in setTools.
        dChoiceListener = new ItemListener() {
            public void itemStateChanged (ItemEvent event) {
                theLink.setSourceDataset((String) event.getItem());
                theMapPanel.stateChanged();
            }
        };
        dChoice.addItemListener(dChoiceListener);
        tChoiceListener = new ItemListener() {
            public void itemStateChanged (ItemEvent event) {
                theLink.setSourceTool((String) event.getItem());
                theMapPanel.stateChanged();
            }
        };
        tChoice.addItemListener(tChoiceListener);
        valueField.addTextListener(new TextListener() {
            public void textValueChanged (TextEvent e) {
                if (enableTextModify) {
                    theLink.setSourceValue(valueField.getText());
                    theMapPanel.stateChanged();
                }
            }
        });
        valueField.addFocusListener(new FocusListener() {
            public void focusLost (FocusEvent event) {
                enableTextModify = false;
            }
            public void focusGained (FocusEvent event) {
                enableTextModify = true;
            }
        });
        linkName.addTextListener(new TextListener() {
            public void textValueChanged (TextEvent e) {
                if (enableNameModify) {
                    theLink.setLinkName(linkName.getText());
                    theMapPanel.stateChanged();
                }
            }
        });
        linkName.addFocusListener(new FocusListener() {
            public void focusLost (FocusEvent event) {
                enableNameModify = false;
            }
            public void focusGained (FocusEvent event) {
                enableNameModify = true;
            }
        });

    }




    /**
     * Refills the dataset choice from the datasets list; dHash mirrors the items as a set, so
     * updatePanel can test whether the link's dataset still exists.
     */
    private void setDatasets () {
        DatasetsList dList = theMapPanel.getDatasetsList();
        dChoice.removeAll();
        dHash.clear();
        String[] items = dList.getItems();
        for (int i = 0; i < items.length; i++) {
            dChoice.add(items[i]);
            dHash.put(items[i], items[i]);
        }
        return;
    }




    /**
     * Lists outputs only from elements before this link's own element, stopping when it is
     * reached, and only where the output letter matches the link: 'D' for a dataset link, 'V'
     * otherwise.
     */
    private void setTools () {
        ToolsList tList = theMapPanel.getToolsList();
        char typeChar = theLink.getType() == MapLink.DATASET ? 'D' : 'V';
        tChoice.removeAll();
        tHash.clear();
        // With no tools list, both the choice and tHash stay empty, so updatePanel offers no tool
        // source.
        if (tList == null)
            return;
        Vector mepVector = theMapPanel.getMapVector();
        Enumeration en = mepVector.elements();
        while (en.hasMoreElements()) {
            MapElementPanel mep = (MapElementPanel) en.nextElement();
            if (mep == theElementPanel)
                break;
            MapElement me = mep.getMapElement();
            String theTool = me.getTheTool();
            String output;
            // An element whose tool is "[this]" uses its own output string; others look it up in
            // the tools list, and an unknown tool counts as having no outputs.
            if (theTool.equals("[this]"))
                output = me.getOutput();
            else {
                output = tList.getOutput(me.getTheTool());
                if (output == null)
                    output = "";
            }
            // Each matching letter becomes "fullName>position" with a 1-based position, the same
            // text getNamePosition builds: output "DVD" for a dataset link gives ">1" and ">3".
            for (int j = 0; j < output.length(); j++) {
                if (output.charAt(j) == typeChar) {
                    String outputName = me.getFullName() + ">" + (j + 1);
                    tChoice.add(outputName);
                    tHash.put(outputName, outputName);
                }
            }
        }
        return;
    }




    public void disableName () {
        linkName.setEditable(false);
    }




    /**
     * The choices are filled only here, so the row reflects datasets, tools and earlier elements
     * as of the last call.
     */
    public void updatePanel () {

        // Remove the ItemListeners
        source.removeItemListener(sourceListener);
        // Item listeners are detached while the choices are cleared, refilled and reselected, and
        // reattached at the end, keeping this rebuild apart from the handlers that write to the
        // link.
        dChoice.removeItemListener(dChoiceListener);
        tChoice.removeItemListener(tChoiceListener);
        // Update the DatasetsList
        setDatasets();
        // Update the ToolsList
        setTools();
        // Update the Source panel
        source.removeAll();
        linkName.setText(theLink.getLinkName());
        switch (theLink.getType()) {
            case MapLink.DATASET:
                label.setText("D");
                source.add("Free");
                // Dataset and tool sources are offered only when there is something to choose.
                if (dHash.size() > 0)
                    source.add("Dataset");
                if (tHash.size() > 0)
                    source.add("Tool output");
                switch (theLink.getSource()) {
                    case MapLink.DATASET:
                        // A link whose dataset or tool output is no longer listed is reset to
                        // free, and the map panel is notified before the controls are selected.
                        if (dHash.get(theLink.getName()) == null) {
                            theLink.setSourceFree();
                            theMapPanel.stateChanged();
                        }
                        break;
                    case MapLink.TOOL:
                        if (tHash.get(theLink.getNamePosition()) == null) {
                            theLink.setSourceFree();
                            theMapPanel.stateChanged();
                        }
                }
                // Reads the source again because the switch above may have reset it to free.
                switch (theLink.getSource()) {
                    case MapLink.DATASET:
                        source.select("Dataset");
                        dChoice.select(theLink.getName());
                        cards.show(idPanel, "Dataset");
                        break;
                    case MapLink.TOOL:
                        source.select("Tool output");
                        tChoice.select(theLink.getNamePosition());
                        cards.show(idPanel, "Tool output");
                        break;
                    case MapLink.FREE:
                        source.select("Free");
                        cards.show(idPanel, "Free");
                }
                break;
            // Value links always offer Free and Value; only a tool output can go stale here, so
            // only that is checked.
            case MapLink.VALUE:
                label.setText("V");
                source.add("Free");
                source.add("Value");
                if (tHash.size() > 0)
                    source.add("Tool output");
                if (theLink.getSource() == MapLink.TOOL)
                    if (tHash.get(theLink.getNamePosition()) == null) {
                        theLink.setSourceFree();
                        theMapPanel.stateChanged();
                    }
                switch (theLink.getSource()) {
                    case MapLink.TOOL:
                        source.select("Tool output");
                        tChoice.select(theLink.getNamePosition());
                        cards.show(idPanel, "Tool output");
                        break;
                    case MapLink.VALUE:
                        source.select("Value");
                        valueField.setText(theLink.getValueString());
                        cards.show(idPanel, "Value");
                        break;
                    case MapLink.FREE:
                        source.select("Free");
                        cards.show(idPanel, "Free");
                }
        }
        // Marks the row for relayout, since the label and choice contents may have changed.
        invalidate();

        // Re-add the listeners
        source.addItemListener(sourceListener);
        dChoice.addItemListener(dChoiceListener);
        tChoice.addItemListener(tChoiceListener);

        return;

    }




}
