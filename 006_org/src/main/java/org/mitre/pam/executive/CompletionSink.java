package org.mitre.pam.executive;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.Tasker;

/** A Sink that builds the parent Module's product from each received product
    and passes it on to the recepient.
*/
final class CompletionSink implements Sink, Tasker {
  /**
   * Builds the parent Module's product from each arriving product, stores it on the parent, and
   * forwards it to productRecepient with putToken.
   */
  private Module parent;
  Sink productRecepient;
  Task putToken;
  boolean productAlreadyBuilt;
  Reporter reporter;

  CompletionSink (Module parent, Sink productRecepient, Task putToken) {
    this.parent = parent;
    this.productRecepient = productRecepient;
    this.putToken = putToken;
    if (parent == null) throw new RuntimeException("null parent");
    if (productRecepient == null) throw new RuntimeException("null productRecepient");
    if (putToken == null) throw new RuntimeException("null putToken");
    reporter = parent.getReporter();
  }

  /** Fufills the Tasker interface; always returns true. */
  public boolean getTaskingPermission(Task ignoreThisToken) {
    return true;
  }

  public void pleasePutProduct(Product newProduct, Task ignoreThisToken) {
    if (newProduct == null) return;

    // increment count of products not fully done with dim processing
    parent.declareStart("dims outstanding");

    Product gJugglersProduct = null;
    try {
      gJugglersProduct = 
        (productAlreadyBuilt? newProduct: parent.buildProduct(newProduct));
      // The parent's product is replaced even when the build gives null.
      parent.setProduct(gJugglersProduct);

      // if unable to make a product, end without passing anything on.
      if (gJugglersProduct == null) {
        parent.declareEnd(false);
        return;
      }
      Module.copyAttributesToProduct(parent.getMemento(), gJugglersProduct);
      reporter.debugMsg(this, "put product to 1, product=", gJugglersProduct, productRecepient, "debugMessageFlow");
      productRecepient.pleasePutProduct(gJugglersProduct, putToken);
    }
    catch (Error e) {
      reporter.reportException(e);
    }
    parent.declareEnd(gJugglersProduct != null);
    gJugglersProduct = null;
  }

  /** Notification that the task associated with this sink is complete. */
  public void taskDone(Task task) {
    reporter.debugMsg( this, "output 1 command done", null, null, "debugMessageFlow");
    // Closes one outstanding item with success.
    parent.declareEnd(true);
  }

  public String toString() {
    return "CompletionSink for "+ parent.toString();
  }

} /* end CompletionSink class. */
