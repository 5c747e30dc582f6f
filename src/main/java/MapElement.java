/*
 * One step of a dataflow, parsed from a string of the form position!tool, then an optional outputs
 * token, then semicolon-separated links. Map owns the element, and Map and MapElementPanel adjust
 * mapPosition directly when the order changes. toString writes the element back without its
 * position.
 */
import java.util.StringTokenizer;
import java.util.Vector;

/** A single executable unit in the tool dataflow.
 */
public class MapElement {

    private Map theMap;

    private String theTool = null;

    protected int mapPosition;

    private Vector theLinks = null;
    private Vector theOutputs = null;

    private String input = null;
    private String output = null;

    public MapElement(Map map, String input) {
        theMap = map;
        theLinks = new Vector(10);
        // Spaces and semicolons both end the first two tokens, so the tool name and the outputs
        // token cannot hold spaces.
        StringTokenizer st = new StringTokenizer(input,"; ");
        theTool = st.nextToken().trim();
        int divider = theTool.indexOf('!');
        mapPosition = Integer.parseInt(theTool.substring(0,divider));
        theTool = theTool.substring(divider+1);
        if (st.hasMoreTokens()) {
            String output = st.nextToken().trim();
            theOutputs = new Vector((output.length()-1)/2);
            // An output token such as AB:YN gives divider 2 and output AB. Output A is used
            // because char 3 is Y, and output B is unused because char 4 is N. Without a colon, no
            // outputs are added.
            divider = output.indexOf(':');
            if (divider>=0) {
                this.output = output.substring(0,divider);
                for (int i=0;i<divider;++i) theOutputs.addElement(new
                ToolOutput(output.charAt(i),output.charAt(divider+i+1)=='Y'));
            }
        } else theOutputs = new Vector(0);
        StringBuffer inputB = new StringBuffer();
        while (st.hasMoreTokens()) {
            // Switching the delimiter to ; alone lets a link's text contain spaces. input keeps
            // the first character of each link.
            String link = st.nextToken(";").trim();
            theLinks.addElement(new MapLink(map,link));
            inputB.append(link.charAt(0));
        }
        this.input = inputB.toString();
    }

    public void validate() {
        mapPosition = theMap.getMapVector().indexOf(this)+1;
    }

    public String getTheTool() {
        return theTool;
    }

    public String getFullName() {
        return ""+mapPosition+'!'+theTool;
    }

    public Vector getTheLinks() {
        return theLinks;
    }

    public Vector getTheOutputs() {
        return theOutputs;
    }

    public String getInput() {
        return input;
    }

    public String getOutput() {
        return output;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer(theTool);
        final StringBuffer temp = new StringBuffer(theOutputs.size());
        sb.append("; ");
        for (int i=0;i<theOutputs.size();++i) {
            final ToolOutput to = (ToolOutput)theOutputs.elementAt(i);
            sb.append(to.getType());
            temp.append(to.isUsed() ? 'Y' : 'N');
        }
        sb.append(':');
        // The Y and N flags go after the colon, giving for example tool; AB:YN; followed by each
        // link.
        if (temp.length()>0) sb.append(temp);
        for (int i=0;i<theLinks.size();++i) sb.append("; ").append(theLinks.elementAt(i));
        return sb.toString();
    }
}
