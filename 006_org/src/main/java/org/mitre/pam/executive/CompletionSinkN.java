package org.mitre.pam.executive;

import java.util.Enumeration;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.Tasker;

/**
 * Sink used by a Module to take an incoming product, build the module's
 * output product from it and pass that product on to the remaining clients.
 * It is also the task-done handler for the resulting output command, which
 * declares the end of the module's outstanding work.
 */
public final class CompletionSinkN implements Sink, Tasker {

  private Module parent;

  Enumeration clientList;

  boolean productAlreadyBuilt;

  Reporter reporter;

  /**
   * Both arguments are required; a null either way fails construction, and the reporter is taken
   * from the parent once here.
   */
  CompletionSinkN (Module parent, Enumeration clientList) {
    this.parent = parent;
    this.clientList = clientList;
    if (parent == null)
      throw new RuntimeException("null parent");
    if (clientList == null)
      throw new RuntimeException("null clientList");
    reporter = parent.getReporter();
  }

  /**
   * Any task may put a product to this sink; permission is never refused.
   */
  public boolean getTaskingPermission(Task ignoreThisToken) {
    return true;
  }

  public void pleasePutProduct(Product p,
                               Task ignoreThisToken) {
    if (p == null) {
      //ignore-- sink may input a end-of-stream product
      return;
    }

    // Every path below must pair this with a declareEnd, directly or later through taskDone.
    parent.declareStart("dims outstanding");

    Product outProduct = null;
    try {
      // When productAlreadyBuilt is set, the incoming product is passed on unchanged instead of
      // being rebuilt.
      outProduct = productAlreadyBuilt ? p : parent.buildProduct(p);
      parent.setProduct(outProduct);
      // A null build result ends the work as unsuccessful and stores null as the module's product.
      if (outProduct == null) {
        parent.declareEnd(false);
        return;
      }

      Module.copyAttributesToProduct(parent.getMemento(),
                                     outProduct);
      reporter.debugMsg(this,
                        "put product to N, product=",
                        outProduct,
                        null,
                        "debugMessageFlow");
      /*
       * Pass the product on if there are clients left, otherwise finish here
       */

      if (clientList.hasMoreElements()) {

        // This sink is the command's tasker, so the end is declared in taskDone once the command
        // finishes, not here.
        parent.notifyMyClients(new CommandParallelOutputs(this,
                                                          clientList,
                                                          outProduct));

      } else {
        parent.declareEnd(outProduct != null);
      }
    } catch (Error e) {
      // Only Errors are caught here; exceptions from building or notifying propagate to the
      // caller.
      reporter.reportException(e);
      //Report the problem and declare the end so that execution can continue.

      parent.declareEnd(outProduct != null);
      outProduct = null;
    }

  }

  public void taskDone(Task task) {
    reporter.debugMsg(this,
                      "output N command done",
                      null,
                      null,
                      "debugMessageFlow");
    parent.declareEnd(true);
  }

  public String toString() {
    return new StringBuffer("CompletionSinkN for ")
        .append(parent.toString()).toString();
  }

  public Agent getParent() {
    return parent;
  }

}
