package org.mitre.pam.putter;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Source;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.util.EnabledTable;

/**
 * Provides utility methods to be used by clients that implement the DIM
 * interface.
 * @see DIM
 */
public abstract class DIMShell1 extends Module implements DIM {
  protected EnabledTable sourceList = new EnabledTable();

  public DIMShell1() {
    super();

    setProperty("meta_hasInputs", "true");
    setProperty("meta_hasSchedule", "false");
  }

  public final void doCommand(String command, Object userInfo) {
    // not used for DIMs
  }
  protected final void doSend(Source theSource) {
    // not used for DIMs
  }

  public synchronized void doCommittedTask() {
    Task task = taskHelper.getCommittedTask();
    String command = task.getCommand();

    if (command == "send") {
      declareStart(null);
      try {
        pleasePutProduct(task.getProduct(), task);
      } catch (Exception x) {
        reportException(x);
      }
      declareEnd(false); // TODO: pass updateLastRun value
    } else // logic error
    {
      assert_(false, "DIMShell1 received unknown command ", command, null, null);
    }
  }

  public void declareStart(String demand) {
    String currentState = getState();
    if ((currentState == ExecGlobal.IDLE)
        || (currentState == "executive.committed")) {
      if (logActivity) {
        reporter.log("begin dim");
      }
    }
    setState(ExecGlobal.WORKING);
  }

  /**
   * Sets state to IDLE. Must be called to complete the target.
   */
  public void declareEnd(boolean updateLastRun) {
    if (logActivity) {
      reporter.log("end dim");
    }
    setState(ExecGlobal.IDLE);
  }

  /**
   * This method provides access to the Hashtable containing the elements of the
   * DIM's source list. The DIM base class maintains the enabled states of the
   * elements and provides access for updating the states and querying active
   * states use doptions and/or the real contents of the list.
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

  protected final void setTargetSpec(String urlSpec) {
    throw new RuntimeException("don't use");
  }
  protected String getTargetSpec() {
    throw new RuntimeException("don't use");
  }

  protected final String makeDoingWhatWhenErrorString() {
    Task task = taskHelper.getCommittedTask();
    if (task != null) {
      return new StringBuffer("(on DIM: ").append(getId()).append(
          ", on task ").append(task.toString()).append(")").toString();
    } else {
      return new StringBuffer("(on DIM: ").append(getId()).append(
          ", on no task invocation)").toString();
    }
  }

  public Object getActivator() {
    return null;
  }

  public final void pleasePutProduct(Product p, Task callback) {
    taskHelper.pleasePutProduct(p, callback);
  }

}
