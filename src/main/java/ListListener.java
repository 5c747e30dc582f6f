import java.util.EventListener;

/** List listening interface.
 */
public interface ListListener extends EventListener {
    /**
     * le carries the change's type and affects values.
     */
    public void listChanged(ListEvent le); // Notify listeners
}
