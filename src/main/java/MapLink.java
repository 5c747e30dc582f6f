/**
 * Parses and rebuilds the text form of one map link, such as "D(in:?" or "V(x:[3.5]": a type
 * letter, an optional name after "(", then, after ":", the source. The source is free ("?"), a
 * literal value in brackets, a tool output if a '>' appears, or otherwise a dataset name. The
 * constructor hands the source part to the setSource methods, each of which sets source and clears
 * the fields of the other kinds. toString writes the same form back. Dataset and value sources are
 * taken only by a link of the matching type.
 */
public class MapLink {



    public static final int DATASET = 0;
    public static final int TOOL = 2;
    public static final int VALUE = 3;
    public static final int FREE = 4;

    public static final int NULLVALUE = -1;


    private Map theMap;
    private int type = NULLVALUE;
    private int source = NULLVALUE;
    private String name = null;
    private MapElement mapElement = null;
    private int position = NULLVALUE;
    private String valueString = null;
    private String linkName = "";




    public MapLink (Map map, String link) {
        theMap = map;
        // Any other first letter leaves type at NULLVALUE, so both setSourceDataset and
        // setSourceValue then do nothing.
        switch (link.charAt(0)) {
            case 'D':  type = DATASET; break;
            case 'V':  type = VALUE; break;
            default: type = NULLVALUE;
        }
        // A ':' is required here; the name is the text from index 2 up to it, so "D(in:?" gives
        // "in".
        int valueIndex = link.indexOf(':');
        if (link.charAt(1) == '(')
            linkName = link.substring(2, valueIndex);
        valueIndex++;
        if (link.charAt(valueIndex) == '?')
            setSourceFree();
        else if (link.charAt(valueIndex) == '[') {
            // Drops the '[' and the last character, so "V(x:[3.5]" stores "3.5".
            setSourceValue(link.substring(valueIndex + 1, link.length() - 1));
        } else {
            // A '>' anywhere in the link marks a tool output; any other text after ':' is taken as
            // a dataset name.
            int index = link.indexOf('>');
            if (index > 0)
                setSourceTool(link.substring(valueIndex));
            else
                setSourceDataset(link.substring(valueIndex));
        }
    }



    public int getType () {
        return type;
    }


    public int getSource () {
        return source;
    }


    public String getName () {
        return name;
    }


    public String getNamePosition () {
        return mapElement.getFullName() + ">" + position;
    }


    public String getValueString () {
        return valueString;
    }


    public String getLinkName () {
        return linkName;
    }


    public void setLinkName (String linkName) {
        this.linkName = linkName;
    }


    public void setSourceFree () {
        source = FREE;
        name = null;
        position = NULLVALUE;
        valueString = null;
    }


    public void setSourceDataset (String name) {
        if (type == DATASET) {
            source = DATASET;
            this.name = name;
            mapElement = null;
            position = NULLVALUE;
            valueString = null;
        }
    }


    /**
     * Expects "N!...>P", where N is a 1-based index into the map's vector and P is the output
     * position, so "2!f>1" picks the second element's first output.
     */
    public void setSourceTool (String namePosition) {
        source = TOOL;
        int index = namePosition.indexOf('!');
        index = Integer.parseInt(namePosition.substring(0, index));
        mapElement = (MapElement) theMap.getMapVector().elementAt(index - 1);
        index = namePosition.indexOf('>');
        position = Integer.parseInt(namePosition.substring(index + 1));
        name = null;
        valueString = null;
    }


    public void setSourceValue (String valueString) {
        if (type == VALUE) {
            source = VALUE;
            name = null;
            position = NULLVALUE;
            this.valueString = valueString;
        }
    }


    /**
     * No closing ')' is written, which matches how the constructor reads the name only up to ':'.
     */
    public String toString () {
        StringBuffer sb = new StringBuffer(10);
        switch (type) {
            case DATASET:  sb.append('D'); break;
            case VALUE:  sb.append('V');
        }
        sb.append('(').append(linkName).append(':');
        switch (source) {
            case DATASET:  sb.append(name); break;
            case TOOL:  sb.append(getNamePosition()); break;
            case VALUE:  sb.append('[').append(valueString).append(']'); break;
            case FREE:  sb.append('?');
        }
        return sb.toString();
    }


}
