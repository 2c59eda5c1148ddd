package org.mitre.pam.putter;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.executive.QueueModuleHelper;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.ManagesOwnInputQueue;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.QueueAgentAttributes;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.util.EnabledTable;
import org.mitre.pdif.eventParser.ValueList;

/**
 * The QueuedDIMShell class may be used by DIMs that accept data whenever the
 * producer is ready, so that data is queued in the DIM if the output is not
 * ready to receive it.
 * <p>
 * Such DIMs need to implement the 
 * {@link #putQueuedProduct putQueuedProduct}
 * method, which is used to write to the I/O device that needs to have
 * data pushed to it. The constructor calls initializeQueuedDIM, which
 * creates the queue helper.
 * <p>
 * The ManagesOwnInputQueue interface is implemented so that this DIM base class
 * will be used for autonomous data transfer.
 * 
 * @see org.mitre.pam.executive.QueueModuleHelper
 */

public abstract class QueuedDIMShell extends Module implements DIM,
    ManagesOwnInputQueue, AsynchronousAgent,
    QueueAgentAttributes {
  protected EnabledTable sourceList = new EnabledTable();
  protected QueueModuleHelper queueHelper;

  public QueuedDIMShell() {
    super();
    setProperty("meta_hasInputs", "true");
    setProperty("meta_hasSchedule", "false");

    initializeQueuedDIM();
  }

  /**
   * This method must be called before startService is invoked.
   */
  protected void initializeQueuedDIM() {
    queueHelper = new QueueModuleHelper(this);
  }

  public void setProperty(String key, String val) {
    // check whether the queueHelper cares about the property first:
    if (queueHelper != null && queueHelper.setProperty(key, val)) {
      // queueHelper handled the property: don't let the parent see it.
    } else {
      super.setProperty(key, val);
    }
  }

  /*
   * From DIM interface:
   */

  public synchronized void doCommittedTask() {
    declareStart(ExecGlobal.WORKING);
    Task task = taskHelper.getCommittedTask();
    putProduct(task.getProduct());
  }

  public void putProduct(Product input) {
    if (enabled) {
      queueHelper.queueProduct(input);
    }
    declareEnd(false);
  }

  final public void declareStart(String state) {
    setState(state);
  }

  final public void declareEnd(boolean updateLastRun) {
    setState(ExecGlobal.IDLE);
  }

  /*
   * From ManagesOwnInputQueue interface:
   */

  public void enableService() {
    queueHelper.enableService();
  }

  public void disableService() {
    queueHelper.disableService();
  }

  public void pauseService() {
    queueHelper.pauseService();
  }

  public void resumeService() {
    queueHelper.resumeService();
  }

  public Product getPersistentProduct() {
    // not used for queued DIMs
    return null;
  }

  public void setPersistentProduct(Product persistent) {
    // not used for queued DIMs.
  }

  /**
   * This method provides access to the Hashtable containing the elements of
   * the DIM's source list. The DIM base class maintains the enabled states of
   * the elements and provides access for updating the states and querying
   * active states use doptions and/or the real contents of the list.
   */
  public Hashtable getSourceList() {
    return sourceList;
  }

  /**
   * This method provides access to the ValueObject enumeration of the DIM
   * source list. The DIM base class maintains the enabled states of the
   * elements and provides access for updating the states and querying active
   * states. Use doptions and/or the real contents of the list.
   */
  public Enumeration getFullSourceElementEnumeration() {
    return sourceList.allElements();
  }

  public Object getActivator() {
    // not used for this type
    return null;
  }

  /**
   * the subclass must implement this method to write the data out to the
   * device...
   */
  abstract protected void putQueuedProduct(Product input);

  final public void startService() {
    super.startService();
  }

  final public void stopService() {
    super.stopService();
  }

  public final void pleasePutProduct(Product p, Task callback) {
    taskHelper.pleasePutProduct(p, callback);
  }

  public String getProperty(String key) {
    // update the stats and then call the parent to get the property
    queueHelper.updateStats(key);
    return super.getProperty(key);
  }

  public Memento getMemento() {
    // update the stats and then call the parent to get the memento
    queueHelper.updateStats(null);
    return super.getMemento();
  }

  public ValueList getPropertyValues(String attributeName) {
    // update the stats and then call the parent to get the property
    queueHelper.updateStats(attributeName);
    return super.getPropertyValues(attributeName);
  }
}
