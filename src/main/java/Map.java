/*
 * Holds the ordered MapElements of a dataflow and keeps each element's mapPosition equal to its
 * 1-based index. The constructor builds elements from strings, and removeFromMap renumbers the
 * elements that follow the removed one. The other methods walk the elements' links and outputs to
 * build strings for the whole map.
 */
import java.util.Enumeration;
import java.util.Vector;

/** The dataflow connections, holding all MapElements.
 *  @see MapElement
 */
public class Map {

    private Vector mapVector;

    public Map(Vector mapping) {
        mapVector = new Vector();
        for (int i=0;i<mapping.size();++i) {
            MapElement me = new MapElement(this,""+mapping.elementAt(i));
            mapVector.addElement(me);
            // validate runs after the add so that indexOf finds the element. It replaces any
            // position parsed from the string with the real index plus one.
            me.validate();
        }
    }

    public void addToMap(MapElement element) {
        mapVector.addElement(element);
    }

    public void removeFromMap(MapElement element) {
        Enumeration en = mapVector.elements();
        // The first loop skips up to and past the removed element, and the second decrements only
        // the elements after it. Positions 1,2,3,4 with 2 removed become 1,2,3.
        while(en.hasMoreElements()) 
            if (en.nextElement()==element) break;
        while(en.hasMoreElements()) {
            MapElement me = (MapElement)en.nextElement();
            --me.mapPosition;
        }
        mapVector.removeElement(element);
    }

    public Vector getMapVector() {
        return mapVector;
    }

    public Vector toStringVector() {
        Vector strVec = new Vector(mapVector.size());
        for (int i=0;i<mapVector.size();++i)  // Note 1-indexing of tools
          strVec.addElement(""+(i+1)+'!'+mapVector.elementAt(i));
        return strVec;
    }

    /**
     * One letter per link with source FREE, in map order: D for type DATASET, V otherwise.
     */
    public String getInputSig() {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<mapVector.size();++i) {
            Vector linkVec = ((MapElement)mapVector.elementAt(i)).getTheLinks();
            for (int j=0;j<linkVec.size();++j) {
                MapLink ml = (MapLink)linkVec.elementAt(j);
                if (ml.getSource()==MapLink.FREE)
                    sb.append(ml.getType()==MapLink.DATASET ? 'D' : 'V');
            }
        }
        return sb.toString();
    }

    public String getInputNames() {
        StringBuffer sb = new StringBuffer("");
        for (int i=0;i<mapVector.size();++i) {
            Vector linkVec = ((MapElement)mapVector.elementAt(i)).getTheLinks();
            for (int j=0;j<linkVec.size();++j) {
                MapLink ml = (MapLink)linkVec.elementAt(j);
                if (ml.getSource()==MapLink.FREE)
                    sb.append('(').append(ml.getLinkName()).append(';');
            }
        }
        String result = sb.toString();
        if (result.length()==0) return result;
        // Drops the last semicolon. Free links named a and b give (a;(b; and then (a;(b. No free
        // links gives an empty string.
        return result.substring(0,result.length()-1);
    }

    public String getOutputSig() {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<mapVector.size();++i) {
            Vector outVec = ((MapElement)mapVector.elementAt(i)).getTheOutputs();
            for (int j=0;j<outVec.size();++j) {
                ToolOutput to = (ToolOutput)outVec.elementAt(j);
                if (to.isUsed())
                    sb.append(to.getType());
            }
        }
        return sb.toString();
    }
}
