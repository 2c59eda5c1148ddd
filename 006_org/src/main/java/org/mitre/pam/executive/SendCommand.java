package org.mitre.pam.executive;

import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Tasker;

/**
 * This command sends the product to the doer.
 */
public class SendCommand extends Command {
  
  /**
   * Construct the send command with a tasker, item to do
   * the tasking and the product to send.  Note that no assertions
   * are made as to the fitness of the doer to receive the doctype
   * of the product.
   *
   * @param tasker   the task to which we are a subtask
   * @param doer     the Doer to give the task to
   * @param product  the product to deliver
   */
  public SendCommand(Tasker tasker, Doer doer, Product product) {
    // super must come first, so the debug message is logged before the null checks. The checks run
    // in the order product, doer, tasker, and only the first null is reported.
    super(tasker, doer, "send");
    this.productArg = product;
    if (reporter.isDebugKey("debugMessageFlow")) {
      reporter.debugMsg(this, "new (),", toShortString(), null, "debugMessageFlow");
    }
    if (product == null) {
      throw new RuntimeException("null product");
    } else if (doer == null) {
      throw new RuntimeException("null doer");
    } else if (tasker == null) {
      throw new RuntimeException("null tasker");
    }
  }
  /**
   * Construct the send command without a doer or product.
   *
   * @param tasker  the task to which we are a subtask
   */
  SendCommand(Tasker tasker) {
    // Leaves the doer null and productArg as Command sets it; none of the null checks apply here.
    super(tasker, null, "send");
    if (reporter.isDebugKey("debugMessageFlow")) {
      reporter.debugMsg(this, "new (),", toShortString(), null, "debugMessageFlow");
    }
  }
  /**
   * @return "(send, product= %1, to=%2 )"
   *
   */
  public String toShortString() {
    // Null fields print as "null" through string concatenation.
    return "(" + command + ", product= " + productArg + ", to=" + doer + " )";
  }
  
  /**
   * @see Doer#toString
   */
  public String toString() {
    return "SendCommand" + Integer.toString(this.idNumber);
  }
}
