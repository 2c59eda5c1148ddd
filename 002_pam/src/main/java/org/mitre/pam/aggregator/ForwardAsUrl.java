/*
 * Module that gathers, from a product hierarchy, the basic products whose content can be expressed
 * as a URL. buildProduct walks the input with FilterUrlProducts. That filter adds products with
 * URL content as they are, and replaces FileRef content with a shallow clone carrying a URL built
 * from the reference. Everything else is dropped. The collected products are returned as null, as
 * a single product, or inside a container, depending on how many were found.
 */
package org.mitre.pam.aggregator;

import java.net.URL;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Summary;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;

/**
 * Collects products whose content is a URL, turning file references
 * into URLs.
 * <br><br>
 *
 */
public class ForwardAsUrl extends NoSchedBase {

    class FilterUrlProducts implements ProductFilter {

        VectorProduct container;
        Reporter      reporter;

        FilterUrlProducts(VectorProduct vp, Reporter reporter) {
            container = vp;
            this.reporter = reporter;
        }

        public boolean filter(ContainerProduct parent, Product p) {

           if (!(p instanceof BasicProduct)) {
               return true;
           }

           Object content = ((BasicProduct)p).getContent();

           if (content != null) {

               if (content instanceof URL) {

                   container.addElement(p);

               } else if (content instanceof FileRef) {

                   try {
                       String url = ((FileRef)content).getReferenceAsFullURLString();

                       // The clone keeps the id and description of the original, and the URL is
                       // set on the copy rather than on the input product.
                       BasicProduct bp = (BasicProduct)p.cloneShallow(((Identifiable)p).getId(),
                                                                      ((Summary)p).getDescription());

                       bp.setContent(new URL(url));

                       container.addElement(bp);

                   } catch (Exception e) {
                       // A reference that cannot be turned into a URL is reported, and that
                       // product is left out while the walk goes on with the rest.
                       reporter.reportException(e);
                   }
               }
           }

           return true;
        }
    }

    /**
     * Creates a new instance of ForwardAsUrl object and sets
     * the default description.
     */
    public ForwardAsUrl() {

        setDescription("Changes file contents into URLs that point back to PAMs copy of the files");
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

        VectorProduct interimProduct = new VectorProduct(getId(), getDescription());

        FilterUrlProducts filter = new FilterUrlProducts(interimProduct, reporter);
        jugglersProduct.apply(filter);

        // Zero matches give null, and one match is returned on its own without the wrapper. Two or
        // more come back inside the container that carries this module's id and description.
        if (interimProduct.size() == 0) {

            return null;

        } else if (interimProduct.size() == 1) {

            return interimProduct.elementAt(0);

        } else {

            return interimProduct;
        }
    }
}
