/*
 * An event carrying a change type and an affected value; the two-argument constructor makes the
 * affected value equal the type.
 */
import java.util.EventObject;

/** List event for telling listeners that a list changed.
 */
public class ListEvent extends EventObject {
    private int type;
    private int affects;

    public ListEvent(Object source, int type) {
        super(source);
        this.type = type;
        affects = type;
    }

    public ListEvent(Object source, int type, int affects) {
        super(source);
        this.type = type;
        this.affects = affects;
    }

    public int getType() {
        return type;
    }

    public int getAffects() {
        return affects;
    }
}
