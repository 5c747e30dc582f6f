/**
 * Receives a named entry with three further string arguments.
 */
public interface MapProvider {


    public void addToMap (String name, String s1, String s2, String s3);


}
