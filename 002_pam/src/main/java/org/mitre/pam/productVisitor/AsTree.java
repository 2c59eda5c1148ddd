/*
 * Measures the product tree stored by visit. getDepth returns the longest chain of nested
 * containers, and getLeafCount returns the number of leaves. Both return 0 when no product, or a
 * null one, was visited.
 */
package org.mitre.pam.productVisitor;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;

public class AsTree implements ProductVisitor {

  protected Product myProduct;

   public void visit(Product product) {
     myProduct = product;
   }

   public int getDepth() {
     if (myProduct == null)
       return 0;
     return findDepth(myProduct);
   }

   private int findDepth(Product product) {

     int depth = 0;
     int newDepth;
     Object content = product.getContent();

     // A leaf has depth 0 and a container of leaves has depth 1; an empty container also has depth
     // 0.
     if (content instanceof Enumeration) {
       Enumeration cv = (Enumeration)content;
       for (; cv.hasMoreElements(); ) {
         newDepth = 1 + findDepth(cv.nextElement());
         if (newDepth > depth)
           depth = newDepth;
       }
       return depth;
     }
     else if (content instanceof Vector) {
       Vector cv = (Vector)content;
       Object o;
       for (int i = 0; i < cv.size(); i++) {
         o = cv.elementAt(i);
         newDepth = 1 + findDepth(o);
         if (newDepth > depth)
           depth = newDepth;
       }
       return depth;
     }
     return depth;
   }

   /**
    * A non-Product element counts as depth 0, which adds 1 to its parent through the caller.
    */
   private int findDepth(Object product) {

     if (product instanceof Product) {
       return findDepth((Product)product);
     }
     return 0;
   }

    public int getLeafCount() {
      if (myProduct == null)
        return 0;

      return findLeaves(myProduct);
    }

    private int findLeaves(Product product) {

      int leafCount = 0;
      Object content = product.getContent();

      if (content instanceof Enumeration) {
        Enumeration cv = (Enumeration)content;
        for (; cv.hasMoreElements(); ) {
          leafCount = leafCount + findLeaves(cv.nextElement());
        }
        // An empty container counts as one leaf, while non-Product elements count as none;
        // example: a container with two leaves and one empty container gives 3.
        if (leafCount == 0)
          leafCount = 1;
        return leafCount;
      }
      leafCount = 1;
      return leafCount;
    }

   private int findLeaves(Object product) {

     if (product instanceof Product) {
       return findLeaves((Product)product);
     }
     return 0;
   }

}
