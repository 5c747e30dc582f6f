/**
 * Receives a tool, with its input and output types and its input names, to add to a map.
 */
public interface MapProvider {


    public void addToMap (String tool, String input, String output, String names);


}
