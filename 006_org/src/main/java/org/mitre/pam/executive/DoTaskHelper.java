package org.mitre.pam.executive;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Task;

/**
 * Helper used by a Module to manage tasking permission and the module's
 * state. A task must obtain tasking permission before it can put a product,
 * and setting the state back to ExecGlobal.IDLE signals the committed task
 * as done and wakes up threads waiting for the module to become idle.
 */

public final class DoTaskHelper {

  Module parentAgent;

  protected Task committedTask;

  private String moduleState = ExecGlobal.IDLE;

  public DoTaskHelper(Module parentAgent) {
    this.parentAgent = parentAgent;
  }

  /**
   * called by task to get exclusive access to executive on input
   * as part of boilerplate TaskingPermission idiom.
   */
  public boolean getTaskingPermission(Task task) {
    // A task that already holds permission gets it again.
    if (committedTask == task) {
      return true;
    }
    if (moduleState != ExecGlobal.IDLE) {
      return false;
    }
    if (committedTask != null) {
      return false;
    }
    // The checks above take no lock; only this locked test decides which task is committed.
    synchronized (this) {
      if (committedTask == null) {
        committedTask = task;
        return true;
      } else {
        return false;
      }
    }
  }

  synchronized public void releaseTaskingPermission(Task task) {
    if (committedTask == task) {
      committedTask = null;
    } else {
      parentAgent.getReporter().assert_(false,
                                        "Attempt to release tasking permission, new task: ",
                                        task,
                                        "\n\tcommitted task: ",
                                        committedTask);
    }
  }

  /**
   * States are compared by reference, so callers must pass the ExecGlobal constants, not equal
   * strings.
   */
  synchronized public void setState(String newState) {
    if (newState == null || newState.length() == 0) {
      parentAgent.getReporter().assert_(false,
                                        "can't set state to null",
                                        null, null, null);

      // fall back to idle
      newState = ExecGlobal.IDLE;
    }

    if (newState != moduleState) {
      moduleState = newState;
      parentAgent.stateMemento.setProperty(ExecGlobal.STATE, newState);
    }

    if (newState == ExecGlobal.IDLE) {
      if (committedTask != null) {
        try {
          // The field is cleared before signalDone so the task is released even if signalDone
          // throws, and is signalled only once.
          Task theTask = committedTask;
          committedTask = null;
          theTask.signalDone();
        } catch (Exception e) {
          parentAgent.getReporter().reportException(e);
        }
      }
      // Wakes threads blocked in waitTillIdle.
      notifyAll();
    }
  }

  /**
   * Waits once for at most delay milliseconds, or without limit when delay is 0, and may return
   * before the module is idle.
   */
  synchronized void waitTillIdle(long delay) throws InterruptedException {
    if (!isIdle())
      wait(delay);
  }

  // This is the state reported to the outside world
  public String getState() {
    // An idle module that still holds a committed task is reported as committed, not idle.
    if ((moduleState == ExecGlobal.IDLE) &&
        (committedTask != null))
      return "executive.committed";
    return moduleState;
  }

  public Task getCommittedTask() {
    return committedTask;
  }

  public boolean isIdle() {
    if (moduleState != ExecGlobal.IDLE)
      return false;
    if (committedTask != null)
      return false;
    return true;
  }

  /**
   * called by task to submit output
   */
  public void pleasePutProduct(Product product, Task token) {
    // Only the committed task may put a product; other requests are reported and dropped.
    if (committedTask != token) {
      parentAgent.getReporter().
          assert_(false,
                  "a request to put product without obtaining task permission, authorized task=",
                  committedTask, " request=", token);
      return;
    }
    parentAgent.putProduct(product);
  }

}
