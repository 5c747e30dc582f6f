import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *
 * These boxes are put in map panels, and say whether a tool output should be
 * used in that tool.
 *
 */

public class ToolOutputBox extends Checkbox
{
    private MapPanel theMapPanel;
    private MapElementPanel theElementPanel;
    private ToolOutput theToolOutput = null;

    /**
     *
     * sets up the box
     *
     * @param mapPanel the MapPanel it belongs to
     * @param elementPanel the MapElementPanel it belongs to
     * @param toolOutput the ToolOutput it refers to
     *
     */
    
    public ToolOutputBox(MapPanel mapPanel, MapElementPanel elementPanel, ToolOutput toolOutput)
    {  // needs to know panels in order to inform them
        super();
        theMapPanel = mapPanel;
        theElementPanel = elementPanel;
        theToolOutput = toolOutput;
        setLabel(theToolOutput.getType() + " as output");
        setState(theToolOutput.isUsed());
        addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            {
                // The tool output is updated before the map panel is notified, so the panel sees
                // the new state.
                theToolOutput.setUsed(getState());
                theMapPanel.stateChanged();
            }
        });
    }
}
