/*
 * Writes a product tree as ticker text on one line. Ids are upper-cased and joined by " -- ", and
 * each is followed by a "|" and its description. Multi-line descriptions and strings are joined
 * with single spaces. visit records the tree depth from AsTree, and process recurses with the same
 * container-root handling as AsPlainText. writeResults ends the output with a single newline.
 */
package org.mitre.pam.productVisitor;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductWriter;
import org.mitre.pam.interfaces.Summary;
import org.mitre.pam.store.FileRef;

public class AsTickerText implements ProductWriter {

  protected int depthOfProduct;

  protected Product inputProduct = null;

  protected boolean rootIdSuppress = false;

  public AsTickerText() {
  }

  /**
   * Only NO_ROOT_ID is recognised; unlike AsPlainText, any other option is ignored without error.
   */
  public AsTickerText(Vector options) {
    String opt;
    for (int i = 0; i < options.size(); i++) {
      opt = ((String)options.elementAt(i)).toLowerCase();
      if (opt.equals(AsPlainText.NO_ROOT_ID)) {
        rootIdSuppress = true;
      }
    }
  }

  public void writeResults(PrintWriter out) {
    process(out, inputProduct, 0);
    out.println();
    out.flush();
  }

  public void setRootIdSuppress(boolean suppress) {
    rootIdSuppress = suppress;
  }

  public void visit(Product inputProduct) {
    this.inputProduct = inputProduct;
    AsTree asTree = new AsTree();
    asTree.visit(inputProduct);
    this.depthOfProduct = asTree.getDepth();
  }

  protected void process(PrintWriter out, Product product) {
    process(out, product, 0);
  }

  protected void process(PrintWriter out, Product product, int level) {
    if (product == null)
      return;

    // The root of a deep tree prints its id bare, and every deeper node is prefixed with " -- ".
    // Example: root "a" with child "b" gives "A|... -- B|...".
    if (level == 0 && depthOfProduct > 1) {
      if (!rootIdSuppress)
        out.print(((Identifiable)product).getId().toUpperCase());
    }
    else if (level > 0) {
      out.print(" -- " + ((Identifiable)product).getId().toUpperCase());
    }
    else {
      if (!rootIdSuppress) {
        // This diagnostic line goes to System.out, not to out, each time a flat product's root id
        // is printed.
        System.out.println(" level= " + level + " product= " + product);
        out.print(((Identifiable)product).getId().toUpperCase());
      }
    }

    StringTokenizer st = new StringTokenizer(((Summary)product).getDescription(), "\n");
    // When the root id is suppressed, the root's bar is dropped too, so the line does not begin
    // with "|".
    if (!rootIdSuppress || level > 0)
      out.print("|");
    int count = 0;
    // Description lines are joined by single spaces; StringTokenizer drops empty lines.
    for (; st.hasMoreElements();) {
      String sub = (String)st.nextElement();
      if (count != 0)
        out.print(" ");
      out.print(sub);
      count++;
    }

    Object cv = product.getContent();
    if (cv instanceof Enumeration) {
      Product root = ((ContainerProduct)product).getRoot();
      if (root == null) {
        Enumeration enumeration = (Enumeration)cv;
        for (; enumeration.hasMoreElements(); )
          process(out, (Product)enumeration.nextElement(), level+1);
        return;
      }
      process(out, root, level);
    }
    else if (cv instanceof String) {
      String s = (String)cv;
      StringTokenizer std = new StringTokenizer(s, "\n");
      out.print("|");
      int count1 = 0;
      for (; std.hasMoreElements(); ) {
        String sub = (String)std.nextElement();
        if (count1 != 0)
          out.print(" ");
        out.print(sub);
        count1++;
      }
    }
    else if (cv instanceof byte[]) {
      out.print("|");
      AsPlainText.processByteArray(out, (byte[])cv);
      // Byte content is the only case that prints a newline mid-walk, so the output can span more
      // than one line.
      out.println();
    }
    else if (cv instanceof FileRef) {
      String name = ((FileRef)cv).getFile().getName();
      out.print("|File: " + name);
    }

    else if (cv instanceof URL) {
      String s = ((URL)cv).toString();
      out.print("|URL - " + s);
    }
    else {
      // Any other content, null included, throws IllegalArgumentException and leaves partial
      // output behind.
      throw new IllegalArgumentException("AsTickerText: unrecognized content " + cv);
    }
  }
}
