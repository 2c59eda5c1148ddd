package org.mitre.pam.executive;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Tasker;

/** A command to distribute a Product "in parallel" to other things.<p>

    Delivers a product to the Doer objects at each sink on the sinks list. <p>
*/

public class CommandParallelOutputs extends SetFinisher {

  Enumeration sinks;

  /** Declares and initializes a CommandParallelOutputs,
      which takes a product and a set of sinks that are Doers
      and issues a SendCommand for each sink. */
  public CommandParallelOutputs(Tasker tasker, Enumeration sinks,
                                Product product) {
    super(tasker);
    this.sinks = sinks;
    productArg = product;
    if (product == null) throw new IllegalArgumentException("null product");
    if (sinks == null) throw new IllegalArgumentException("null sinks");
    if (tasker == null) throw new IllegalArgumentException("null tasker");
    reporter.debugMsg(this, "new()", toShortString(), null, "debugMessageFlow");
  }

  /**
   * Here sinks and product start null. setSinks must be called before getTaskEnumeration, which
   * throws on null sinks.
   */
  public CommandParallelOutputs(Tasker tasker) {
    super(tasker);
    this.sinks = null;
    productArg = null;
    reporter.debugMsg(this, "new()", toShortString(), null, "debugMessageFlow");
  }

  /** Sets the sinks for a CommandParallelOutputs
      which doesn't know its sinks when it's first created. */
  public void setSinks(Enumeration sinks) {
    if (sinks == null) throw new IllegalArgumentException("null sinks");
    this.sinks = sinks;
    if (reporter.isDebugKey("debugMessageFlow"))
        reporter.debugMsg(this, "setSinks(), ", toShortString(), null, "debugMessageFlow");
  }

  public String toString() {
    return "CmdPOut"+ Integer.toString(idNumber)+ " "+ command;
  }

  public String toShortString() {
    return "("+ command+ ", from= "+ tasker+ ", product= "+
      productArg+ " )";
  }

  /** Queues a SendCommand for each sink and returns
      an Enumeration of the queued Tasks.

      Sinks that have an Activator are skipped.

      @return The list of Tasks to perform */
  public Enumeration getTaskEnumeration () {
    if (sinks == null) throw new RuntimeException("null sinks");
    while (sinks.hasMoreElements()) {
      Doer doer = (Doer) sinks.nextElement();
      // Every sink must be an Agent for this cast. Sinks with an Activator get no SendCommand.
      if ( ((Agent) doer).getActivator() == null) {
        waitFor(new SendCommand(this, doer, getProduct()));
      }
    }
    // The sinks enumeration is consumed by this call. The clone gives callers a snapshot of
    // taskList.
    return ((Vector)taskList.clone()).elements();
  }

}
