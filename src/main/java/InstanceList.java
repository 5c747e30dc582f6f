/*
 * Lists the instances of one query in a single column, filled by a background request. fetchData
 * starts OpenThread, which sends the query's type, name and owner, reads back parallel name and
 * status vectors, and replaces the panel's children with one QueryInstance per pair, or raises an
 * Alert on failure. Clicking a Checkbox that reports mouse events here asks the QueryFrame to show
 * the log named by that checkbox's label.
 */
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** Query tool instances list panel
 */
public class InstanceList extends Panel implements MouseListener {

    private QueryFrame queryFrame;
    /**
     * Taken once from the frame at construction, so a later change of query there is not seen
     * here.
     */
    private ObjectID theQuery;
    private Authoriser auth;
    private CheckboxGroup cbg;

    public InstanceList(QueryFrame queryFrame, Authoriser auth) {
        this.queryFrame = queryFrame;
        theQuery = queryFrame.getTheQuery();
        this.auth = auth;
        cbg = new CheckboxGroup();
        setLayout(new GridLayout(0,1)); // Single coloumn
    }

    public void mouseClicked(MouseEvent event) {
        Object source = event.getComponent();
        if (source instanceof Checkbox) {
            String instanceName = ((Checkbox)source).getLabel();
            queryFrame.showLog(instanceName);
        }
    }
    public void mouseEntered(MouseEvent event) { }
    public void mouseExited(MouseEvent event) { }
    public void mousePressed(MouseEvent event) { }
    public void mouseReleased(MouseEvent event) { }

    static class OpenThread extends Thread {
        private final InstanceList list;

        OpenThread(InstanceList list) {
            this.list = list;
        }

        public void run() {
            Hashtable data = new Hashtable(3);
            data.put("query.type", list.theQuery.getTypeString());
            data.put("query.name", list.theQuery.getName());
            data.put("query.owner", list.theQuery.getOwner());
            try {
                CGIDataHandler h =
                    new CGIDataHandler(new URL(SedatProperties.get("02-Q-GI")), "queryGetInstances", list.auth);
                h.sendData(data);
                data = h.readData();
                // Names and stats are read at the same index, so the stats vector must hold at
                // least as many entries as the names vector. removeAll runs first so that a
                // refetch replaces the list rather than adding to it.
                if (CGIDataHandler.statusOK(list, data)) {
                    Vector nameVector = (Vector)data.get("names");
                    Vector statVector = (Vector)data.get("stats");
                    list.removeAll();
                    for (int i=0;i<nameVector.size();++i) {
                        String name = nameVector.elementAt(i).toString();
                        String stat = statVector.elementAt(i).toString();
                        QueryInstance qi = new QueryInstance(list, name, stat);
                        list.add(qi);
                    }
                    // validate lays the panel out again once its children have changed.
                    list.validate();
                }
                else {
                    new Alert(list, "Failed to retrieve query instances");
                }
            } catch (IOException e) {
                new Alert(list, "$Id: InstanceList.java,v 1.2 2000/08/02 16:32:55 devuser Exp $ : Connection to server failed." + e);
            }
        }
    }

    public void fetchData() {
        OpenThread oThread = new OpenThread(this);
        oThread.start();
        // The log is cleared on the calling thread right after the thread starts, without waiting
        // for the fetch to finish.
        queryFrame.clearLog();
    }

    public ObjectID getQuery() {
        return theQuery;
    }

    public Authoriser getAuth() {
        return auth;
    }

    public CheckboxGroup getCheckboxGroup() {
        return cbg;
    }
}
