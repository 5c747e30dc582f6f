import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** This class represents an instance of a query in the
 *  query instance list panel.
 *  
 *  @see QueryFrame
 *  @see InstanceList
 */
public class QueryInstance extends Panel implements Deleter {

  /** The list of runs of this query.
   */
  private InstanceList instanceList;

  /** Identifies the run name.
   */
  private String instanceName;

  /** Reports state of job.
   */
  private String status;

  /** Halts the query instance.
   */
  private Button haltButton;

  /** Deletes the query instance. */
  private Button deleteButton;

  /** Selects the query log to be displayed when this button is pressed.
   */
  private Checkbox logDisplay;

  /** Displays status of the query instance. */
  private TextField statusField;

  /** Creates a set of components representing a
   *  query instance.
   *  @param instanceList The list of job runs
   *  @param instanceName The run name for this query instance.
   *  @param status The initial status of this query instance.
   */
  public QueryInstance(InstanceList instanceList,String instanceName,String status) {
    super();
    this.instanceList = instanceList;
    this.instanceName = instanceName;
    setLayout(new GridBagLayout());
    haltButton = new Button("Halt");
    haltButton.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        haltInstance();
      }
    });
    GridBagConstraints gbc = Sedat.makeGridCons(GridBagConstraints.RELATIVE,
                                           0,1,1,0,100,GridBagConstraints.NONE,
                                           GridBagConstraints.CENTER,2,2,2,2,0,0);
    add(haltButton,gbc);
    deleteButton = new Button("Delete");
    deleteButton.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteInstance();
      }
    });
    gbc = Sedat.makeGridCons(GridBagConstraints.RELATIVE,
                                           0,1,1,0,100,GridBagConstraints.NONE,
                                           GridBagConstraints.CENTER,2,2,2,2,0,0);
    add(deleteButton,gbc);
    // The checkbox joins the list's CheckboxGroup, so only one instance is selected for log
    // display at a time.
    logDisplay = new Checkbox(instanceName,false,instanceList.getCheckboxGroup());
    logDisplay.addMouseListener(instanceList);
    logDisplay.addMouseListener(
    new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        getStatus();
      }
    });
    gbc = Sedat.makeGridCons(GridBagConstraints.RELATIVE,
                                           0,1,1,0,100,GridBagConstraints.HORIZONTAL,
                                           GridBagConstraints.CENTER,0,0,0,0,0,0);
    add(logDisplay,gbc);
    // An empty label acts as a spacer between the checkbox and the status field.
    Label filler = new Label();
    gbc = Sedat.makeGridCons(GridBagConstraints.RELATIVE,
                                           0,1,1,100,100,GridBagConstraints.HORIZONTAL,
                                           GridBagConstraints.CENTER,0,0,0,0,0,0);
    add(filler,gbc);
    statusField = new TextField(10);
    // setStatus ignores any value outside the six known states. If the initial status is unknown,
    // status stays null, the field stays empty and both buttons keep their default enabled state.
    setStatus(status);
    gbc = Sedat.makeGridCons(GridBagConstraints.RELATIVE,
                                           0,1,1,0,100,GridBagConstraints.NONE,
                                           GridBagConstraints.CENTER,0,0,0,0,0,0);
    statusField.setEditable(false);
    add(statusField,gbc);
  }

  /** Initiates a transaction on the server to
   *  fetch the status of the job run for this
   *  query instance.
   */
  public void getStatus() {
    CGIDataHandler h;
    try {
      // The handler is created before the pending indicator, so an early failure returns with
      // nothing to dispose.
      h = new CGIDataHandler(new URL(SedatProperties.get("02-Q-GS")),
                             "queryGetStatus",instanceList.getAuth());
    }
    catch (IOException e) {
      new Alert(this,"Connection to server failed.\n"+e);
      return;
    }
    Pending pending = new Pending(this,"Fetching status...");
    ObjectID theQuery = instanceList.getQuery();
    Hashtable data = new Hashtable(4);
    data.put("query.type",theQuery.getTypeString());
    data.put("query.owner",theQuery.getOwner());
    data.put("query.name",theQuery.getName());
    data.put("instanceName",instanceName);
    try {
      h.sendData(data);
      data = h.readData();
      if (CGIDataHandler.statusOK(this,data)) {
        Vector statusVector = (Vector)data.get("status");
        // An empty status vector leaves the current status unchanged.
        if (statusVector.size() > 0) {
          setStatus(statusVector.elementAt(0).toString()); 
        }
      }
      pending.dispose();
    }
    catch (FileNotFoundException e) {
      new Alert(this,"queryGetStatus: Bad authorisation");
      pending.dispose();
    }
    catch (IOException e) {
      new Alert(this,"Connection to server failed."+e);
      pending.dispose();
    }

  }

  /** Makes sure everything fits properly.
   */
  public void setSize() {
    // Walks up the parent chain to the enclosing Frame and repacks it. Nothing happens if there is
    // no enclosing Frame.
    Component comp = this;
    while ((comp != null) && (!(comp instanceof Frame))) {
      comp = comp.getParent();
    }
    if (comp != null) {
      ((Frame)comp).pack();
    }
  }

  /** Initiates a transaction on the server to
   *  halt this query instance.
   */
  private void haltInstance() {
    CGIDataHandler h;
    try {
      h = new CGIDataHandler(new URL(SedatProperties.get("02-Q-Ha")),
                             "queryHaltInstance",instanceList.getAuth());
    }
    catch (IOException e) {
      new Alert(this,"Connection to server failed.\n"+e);
      return;
    }
    Pending pending = new Pending(this,"Stopping query instance ...");
    ObjectID theQuery = instanceList.getQuery();
    Hashtable data = new Hashtable(4);
    data.put("query.type",theQuery.getTypeString());
    data.put("query.owner",theQuery.getOwner());
    data.put("query.name",theQuery.getName());
    data.put("queryInstance",instanceName);
    try {
      h.sendData(data);
      data = h.readData();
      if (CGIDataHandler.statusOK(this,data)) {
        // The status becomes Halted only after the server reports success.
        setStatus("Halted");
      }
      pending.dispose();
    }
    catch (FileNotFoundException e) {
      new Alert(this,"Bad authorisation");
      pending.dispose();
    }
    catch (IOException e) {
      new Alert(this,"Connection to server failed."+e);
      pending.dispose();
    }
  }

  /** Opens a dialog to confirm deletion of this query
   *  instance, then refreshes the instance list.
   */
  private void deleteInstance() {
    String[] items = {instanceName};
    new MultipleDeleteDialog(this,items,this);
    // The list is refetched after the dialog returns, so rows for deleted instances are rebuilt.
    instanceList.fetchData();
  }

  /** Carries out the query instance delete operation
   *  on the server. */
  public void deleteItem(String item) {
    CGIDataHandler h;
    try {
      h = new CGIDataHandler(new URL(SedatProperties.get("02-Q-DI")),
                             "queryDeleteInstance",instanceList.getAuth());
    }
    catch (IOException e) {
      new Alert(this,"Connection to server failed.\n"+e);
      return;
    }
    Pending pending = new Pending(this,"Deleting query instance ...");
    ObjectID theQuery = instanceList.getQuery();
    Hashtable data = new Hashtable(4);
    data.put("query.type",theQuery.getTypeString());
    data.put("query.owner",theQuery.getOwner());
    data.put("query.name",theQuery.getName());
    data.put("instanceName",instanceName);
    try {
      h.sendData(data);
      data = h.readData();
      CGIDataHandler.statusOK(this,data);
      pending.dispose();
    }
    catch (FileNotFoundException e) {
      new Alert(this,"Bad authorisation");
      pending.dispose();
    }
    catch (IOException e) {
      new Alert(this,"Connection to server failed."+e);
      pending.dispose();
    }
  }

  /** Sets the status text field and accompanying buttons
   *  for this job run according to the current status.
   */
  private void checkStatus() {
    statusField.setText(status);
    // Halt is offered only while the job is Running or Queued, and Delete only in any other known
    // state. For example, "Failed" enables Delete and disables Halt.
    boolean enable = status.equals("Running") || status.equals("Queued");
    haltButton.setEnabled(enable);
    deleteButton.setEnabled(!enable);
  }
  
  /** Sets the status and updates the display of
   *  status field and accompanying buttons.
   *  @param newStatus The new status.
   */
  public void setStatus(String newStatus) {
    if (newStatus.equals("Queued") ||
        newStatus.equals("Running") ||
        newStatus.equals("Failed") ||
        newStatus.equals("Completed") ||
        newStatus.equals("Halted") ||
        newStatus.equals("Shutdown")) {
      status = newStatus;
      checkStatus();
    }
  }

}
