package org.mitre.pam.executive;

import java.util.Enumeration;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.Tasker;

/** A Command is the means by which jugglers tell other jugglers
    what they want done.
    A Command carries a command string
    (e.g. "send", "get") naming the action to perform. <p>
*/

public abstract class Command implements Task {

  // True when this Task is finished or inactive
  private boolean isDone = true;

  /**
   * Each construction takes the next id from a shared counter; the id appears in toString.
   */
  private static int nextIdNumber = 0;
  protected int idNumber = ++ nextIdNumber;

  protected static Reporter reporter;
  protected static ExecCallbacks exec;

  protected Tasker tasker;
  protected Doer doer;
  protected String command;
  protected Product productArg;
  protected Sink sinkArg;
  protected Task putToken;

  public Command(Tasker tasker, Doer doer, String command) {
    this.doer = doer;
    this.command = command;
    this.tasker = tasker;
  }

  /**
   * This must be called before any Command logs, because the shared reporter comes from here.
   */
  public static void setExec(ExecCallbacks exec) {
    Command.exec = exec;
    reporter = exec.getExecAsAgent().getReporter();
  }

  public Tasker getTasker() {
    return tasker;
  }

  public Doer getDoer() {
    return doer;
  }

  public Product getProduct() {
    return productArg;
  }

  public synchronized void setProduct(Product newProduct) {
    productArg = newProduct;
  }

  public Task getPutToken() {
    return putToken;
  }

  public Sink getSink() {
    return sinkArg;
  }

  /** Returns the command. for example "send"  or  "get". */
  public String getCommand() {
    return command;
  }

  public String toShortString() {
    if (command == "send") {
      return "("+ command+ ", product= "+ productArg+
          ", to="+ doer+ " )";
    }
    else if (command == "get") {
      return "("+ command+ ", from= "+ doer+ ", deliverTo= "+
          sinkArg+ ")";
    }
    return "("+ command+ ", doer= "+ doer+ ")";
  }

  public String toLongString() {
    String myDoerString = null;
    // A doer or tasker that is itself a Command is printed in its short form, so long strings do
    // not expand whole chains of commands.
    if (doer == null) {
      myDoerString = "<>";
    } else {
      if (doer instanceof Command) {
        myDoerString = ((Command) doer).toShortString();
      } else {
        myDoerString = doer.toString();
      }
    }
    String myTaskerString = null;
    if (tasker == null) {
      myTaskerString = "<>";
    } else {
      if (tasker instanceof Command) {
        myTaskerString = ((Command) tasker).toShortString();
      } else {
        myTaskerString = tasker.toString();
      }
    }
    if (command == "send") {
      return "(Command "+ command+ " (doer: "+ myDoerString +")"+
      "(product: "+ productArg+ ")(tasker: "+ myTaskerString+ "))";
    }
    else if (command == "get") {
      return "(Command "+ command+ " (doer: "+ myDoerString +")"+ 
      "(sink: "+ sinkArg+ ")(tasker: "+ myTaskerString+ "))";
    }
    return "(Command "+ command+ " (doer: "+ myDoerString +")"+ 
    "(tasker: "+ myTaskerString+ "))";
  }

  public String toString() {
    return "Command"+ Integer.toString(idNumber)+ " "+ command;
  }

  public String getAsDisplayString() {
    return doer.getId()+ ", "+ command;
  }

  public void perform() {
    // perform blocks until the doer grants permission, waiting for the doer to go idle between
    // tries.
    while (! doer.getTaskingPermission(this)) {
      reporter.debugMsg(this, "waiting for tasking permission", null, null, "debugMessageFlow");
      doer.waitTillIdle();
    }
    reporter.debugMsg(this, "doCommittedTask()", null, null, "debugMessageFlow");
    doer.doCommittedTask();
  }

  /** Informs the tasker that this
      object will not do anything more; isDone becomes true
      and any threads waiting for this Task to
      complete are notified and proceed. */
  public void signalDone() {
    // The tasker hears taskDone before isDone is set, so threads in waitTillDone wake only after
    // the tasker has been told.
    if (tasker == null) {
      reporter.debugMsg(this, "signalDone(), <no tasker to signal to>", null, null, "debugMessageFlow");
    } else {
      reporter.debugMsg(this, "signalDone() ", null, null, "debugMessageFlow");
      tasker.taskDone(this);
    }
    synchronized (this) {
      isDone = true;
      notifyAll();
    }
  }

  /** To be overridden by Command subclasses that can be parents. */
  public Enumeration getTaskEnumeration() {
    throw new RuntimeException("not implemented");
  }

  /** Identifies an Agent corresponding to the task
   *  which requested this action.
   *  @returns
   *      An Agent corresponding to the command.
   *  @throws RuntimeException if an agent source could not be identified.
   */
  public Agent identifyAgentSource() {
    Tasker t;
    Agent source = null;
    // At most 10 taskers are followed. Every link above the first must be a Task, or the walk
    // stops and an exception is thrown.
    int iterations = 10;

    //Follow chain through taskers until an Agent or Module is found
    for (t=getTasker(); t != null && iterations-- > 0; t = ((Task) t).getTasker()){
      if (t instanceof Agent) {
        source = (Agent) t;
        break;

      } else if (t instanceof org.mitre.pam.executive.CompletionSinkN) {
        //If completion sink, use its enclosing Module as the source
        return ((CompletionSinkN) t).getParent();
      } else if (! (t instanceof Task))
        //Something unexpected; cannot tolerate at this point
        break;
    }

    if (source == null) {
      throw new RuntimeException("Unable to resolve sending agent, can not execute");
    }

    return source;
  }

  /** Does not return until the Task in question is complete,
      or disables the module after waiting too long. */
  public synchronized void waitTillDone(Module parentModule) {
    // 36 waits of 5 s each is about 180 s. The error is logged when iter is 25, 13 and 1, that is
    // after 11, 23 and 35 waits, and then the module is disabled. An interrupt returns only if the
    // command is already done; otherwise the wait continues.
    int iter = 36;   // This is about 3 minutes of wait time.
    do {
      if (isDone) {
        return;
      }
      try {
        wait(5000);
      } catch (InterruptedException e) {
        if (isDone) {
          return;
        }
      }
      iter--;
      if (iter % 12 == 1) {
        parentModule.getReporter().error("Waiting for asynchronous output to complete.");
      }
    } while (iter > 0);
    parentModule.getReporter().error("Waited too long for asynchronous output to complete; Will now auto-disable");
    parentModule.setEnabled(false);
  }

  /** Provides this Command as a Task with an indication
      it is committed to doing something, poss. after waiting.
      Derived Command classes should make sure this Command is
      being done in appropriate sequence with other Commands,
      and then should call this method. */
  public synchronized void setBusy() {
    // A command starts as done, so waitTillDone returns at once until setBusy is called.
    isDone = false;
  }

}  // end class Command
