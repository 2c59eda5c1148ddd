package org.mitre.pam.aggregator;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;

/**
 * Collects all basic products of a product hierarchy into a single
 * flat container product.
 * <br><br>
 *
 */
public class FlattenHierarchy extends NoSchedBase {

    /**
     * Collects every BasicProduct reached by apply, in visiting order, into one container.
     * Containers themselves are not added, so nesting is dropped.
     */
    class WalkProductFilter implements ProductFilter {
        VectorProduct container;

        WalkProductFilter(VectorProduct vp) {
            container = vp;
        }

        public boolean filter(ContainerProduct parent, Product p) {
            
            if (p instanceof BasicProduct) {
                container.addElement(p);
            }
            return true;
        }
    }

    /**
     * Called via Module.processData.
     * <br>
     * @param jugglersProduct the product to be reworked.
     * @return a new product the contains filtered and reworked content.
     */
    protected Product buildProduct(Product jugglersProduct) {
        
        if (jugglersProduct == null) {
            return null;
        }
        
        VectorProduct interimProduct = new VectorProduct(getId(),
                                                         getDescription()
                                                         );
        
        WalkProductFilter filter = new WalkProductFilter(interimProduct);
        jugglersProduct.apply(filter);
        
        // An empty result yields no product. A single product is returned unwrapped instead of in
        // a one-element container. Otherwise the container is returned, carrying this module's id
        // and description.
        if (interimProduct.size() == 0) {
            return null;
        }
        else if (interimProduct.size() == 1) {
            
            return (Product)interimProduct.elementAt(0);
        }
        else {
            return interimProduct; }
                
    }
}
