package org.mitre.pam.executive;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.product.view.VectorProduct;

/** A command to collect products "together" into one product.
    This can collect products via parallel gets.
*/

public class CommandParallelInputs extends SetFinisher implements Sink {
  /**
   * product holds the lone product, or the VectorProduct once a second one arrives. vectorProduct
   * is non-null only in the second case.
   */
  Enumeration sources;
  Product product;
  VectorProduct vectorProduct;

  /** A new instance of CommandParallelInputs, a Command
      to collect products "together"
      into one product from a set of Agents that are its sources. <p>

      The collected product is delivered to the supplied sink with the token.
      @param requestingAgent The Agent which is asking for this set of Products.
      @param sink The Sink which is to be given the set of Products. 
      @param token The Task token passed along with the delivered product;
        must not be null.
      @param sources The Enumeration of sources from which we collect
        the set of Products.
  */
  public CommandParallelInputs(Agent requestingAgent, Sink sink, Task token, Enumeration sources) {
    super(requestingAgent);
    super.sinkArg = sink;
    super.putToken = token;
    this.sources = sources;
    if (sources == null) throw new IllegalArgumentException("null sources");
    if (token == null) throw new IllegalArgumentException("null token");
    if (sink == null) throw new IllegalArgumentException("null sink");
    if (requestingAgent == null)
        throw new IllegalArgumentException("null requestingAgent");
    reporter.debugMsg(this, "new()", toShortString(), null, "debugMessageFlow");
  }

  /** Sets the sources for a CommandParallelInputs
      which doesn't know its sources when it's first created. */
  public void setSources(Enumeration sources) {
    this.sources = sources;
    if (reporter.isDebugKey("debugMessageFlow"))
        reporter.debugMsg(this, "setSources() ", toShortString(), null, "debugMessageFlow");
  }

  public String toString() {
    return "CmdPIn"+ Integer.toString(idNumber)+ " "+ command;
  }

  public String toShortString() {
    return "("+ command+ ", from= "+ doer+
      ", deliverTo= "+ sinkArg+ ")";
  }

  /** Collects each new Product delivered by the sources. */
  public synchronized void pleasePutProduct(Product newProduct, Task token) {
    // Null products are ignored. With one product, the sink gets it unwrapped; with three, it gets
    // a VectorProduct of three.
    if (newProduct == null) {
      return;
    } else if (product == null) {
      product = newProduct;
      vectorProduct = null;
    } else if (vectorProduct == null) {
      vectorProduct = new VectorProduct("Multiple products", "");
      vectorProduct.addElement(product); 
      vectorProduct.addElement(newProduct); 
      product = vectorProduct;
    } else {
      vectorProduct.addElement(newProduct);
    }
  } 

  public void signalDone() {
    // Delivery happens before super.signalDone, so the sink has the product before waiters wake.
    // Clearing the product afterwards keeps a later call from delivering it again, and if nothing
    // arrived the sink gets nothing.
    if (product != null) getSink().pleasePutProduct(product, putToken);
    super.signalDone();
    product = null;
  }

  /**
   * The sources enumeration is used up, so a second call adds no new GetCommands. The clone gives
   * callers a snapshot of taskList.
   */
  public Enumeration getTaskEnumeration () {
    if (sources == null) throw new RuntimeException("null sources");
    while (sources.hasMoreElements()) {
      waitFor(new GetCommand(this, (Doer) sources.nextElement(), this, putToken));
    }
    return ((Vector)taskList.clone()).elements();
  }

}
