/*
 * Builds a copy of a product tree whose file leaves without a URL point at fresh copies in a
 * working directory. visit stores the root, and isAllLocal flattens it with AsFlatFileList to
 * check whether every FileRef already has a URL. makeLocalClone recurses over BasicProduct,
 * VectorProduct and HashtableProduct nodes, cloning each one shallowly. localizedFiles lives as
 * long as the instance, so target names stay distinct across all clones made by one visitor.
 */
package org.mitre.pam.productVisitor;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.HashtableProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;

public class AsLocalProduct implements ProductVisitor {

  File workingDir;
  Product reviewProduct;
  Reporter reportingAgent;
  /**
   * Every target File handed out by makeLocalClone on this instance; the numbering loop checks it
   * so two sources with the same name never share a target.
   */
  Set localizedFiles = new HashSet();

  public AsLocalProduct(File workingDir, Reporter reportingAgent) {
    this.workingDir = workingDir;
    this.reportingAgent = reportingAgent;
  }
  public void visit(Product product) {
    reviewProduct = product;
  }

  /**
   * Returns true when every file product of the tree can be served (has a URL). It returns false
   * at the first FileRef that carries none.
   */
  public boolean isAllLocal() {

    AsFlatFileList lister = new AsFlatFileList();
    lister.visit(reviewProduct);
    Enumeration list = lister.getFileProductList();
    if (!list.hasMoreElements())
      return true;
    for (;list.hasMoreElements();) {
      // Each listed element must be a BasicProduct holding a FileRef, otherwise the casts throw
      // ClassCastException.
      BasicProduct p = (BasicProduct)list.nextElement();
      FileRef fr = (FileRef)p.getContent();
      if (!fr.hasURL())
        return false;
    }
    return true;
  }

  public Product makeLocalClone(Product source) throws IOException {
    if (source == null)
      return null;
    if (source instanceof BasicProduct) {
      BasicProduct clone = (BasicProduct)source.cloneShallow();
      Object content = source.getContent();
      if (content instanceof FileRef) {
        FileRef fr = (FileRef)content;
        if (!fr.hasURL()) {
          File from = fr.getFile();
          // The target is named by file name. A name already used by this visitor gets a numeric
          // prefix, so no copy replaces an earlier one.
          File to = new File(workingDir, from.getName());
          // Example: three sources all named a.txt go to workingDir/a.txt, then 1_a.txt, then
          // 2_a.txt.
          for (int i = 1; localizedFiles.contains(to); i++)
            to = new File(workingDir, i + "_" + from.getName());
          localizedFiles.add(to);
          // A file already on disk under the chosen name is deleted first, and the Reporter is
          // told if it still exists before the copy.
          if (to.exists())
            to.delete();
          reportingAgent.assert_(!to.exists(),
            "Trying to localize an existing file -", from.getName(), null, null);
          FileRef.copyFile(from, to);
          // The new FileRef keeps the source's modification date and source name; only the file
          // location changes.
          FileRef dupRef = new FileRef(to, fr.getModificationDateLong(), fr.getSourceName());
          clone.setContent(dupRef);
          return clone;
        }
      }
      // Content that is not a FileRef, or a FileRef that already has a URL, stays as the shallow
      // clone left it.
      return clone;
    }
    else if (source instanceof VectorProduct) {
      VectorProduct clone = (VectorProduct)source.cloneShallow();
      Enumeration e = (Enumeration)source.getContent();
      for (;e.hasMoreElements();) {
        Product p = (Product)e.nextElement();
        // Each child is cloned recursively in order; a child that comes back null is still added,
        // as null.
        clone.addElement(makeLocalClone(p));
      }
      return clone;
    }
    else if (source instanceof HashtableProduct) {
      HashtableProduct table = (HashtableProduct)source;
      HashtableProduct clone = (HashtableProduct)source.cloneShallow();
      Enumeration keys = table.keys();
      for (;keys.hasMoreElements();) {
        String key = (String)keys.nextElement();
        Product p = table.getElement(key);
        clone.addElement(key, makeLocalClone(p));
      }
      return clone;
    }
    // Reached for unknown classes.
    reportingAgent.assert_(false, "Don't understand class of -", source.toString(), null, null);
    // The Reporter gets a false assertion for any other Product class, and the caller receives
    // null.
    return null;
  }
}
