package org.mitre.pam.aggregator;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.util.Archiver;

/**
 * This module manages an archive of products to optionally merge with new
 * products coming in.
 * It uses a unique tag to merge new products into the archive,
 * and sets new merged products with a modification date of the current time.
 * The set property productLifetime gives the product lifetime in days
 * and is used to delete expired products before returning the archive.
 *
 */
public class Archive extends BufferBase {
    
    /**
     * Debug key for this module.
     */
    protected static final String DEBUG_KEY = "archive";
    
   /*
    * this is used to control whether to look for like elements 
    * while adding elements to an existing aggregate product
    */
    protected String UNIQUE_TAG = null;
    
    /*
    * Life to use for the product when polled
    */
    protected int LIFETIME = 7;
    
    /**
     * Creates archive object with default properties.
     */
    public Archive() {
        setDescription("Archives all product from input and routes merged " +
                                                    "products to output.");
        
        /*
        ** Property to define how old (in days since last modification) 
        ** that an archived product can be before it is eligible to be 
        ** deleted
        */
        setProperty("productLifetime", "7");
        setProperty("deleteExpired", "true");
        
        metaStringInfo("productLifetime", "7", "Product lifetime in days");
        metaBooleanInfo("deleteExpired", true, "Set to delete expired products");
        
    }

    /**
     * Runs on every incoming product, so changes to the unique tag, lifetime or memento take
     * effect on the next merge.
     */
    protected void initialize() {
      UNIQUE_TAG = getUniqueTag();
  	  LIFETIME = Archiver.getProductLifetime(getMemento());
      reporter.debugMsg("UNIQUE_TAG: ", UNIQUE_TAG, null, null, DEBUG_KEY);
    }

    /**
     * Null input returns the current archive as it is, with no expiry pass and no new modification
     * date.
     */
    protected Product buildProduct(Product inProduct) {
        
        if (inProduct == null) {
            return gAgentsProduct;
        }

		Product archivedProduct = gAgentsProduct;
        Product ourProduct = inProduct.cloneDeeper();
        
        initialize();

        if (archivedProduct == null) {
            
            reporter.debugMsg("Adding product to archivedProduct container "+
                              "after archive was null", null, null, null, DEBUG_KEY);
            
            // On the first product, a lone BasicProduct is wrapped in a VectorProduct so later
            // merges always have a container to add into.
            if (ourProduct instanceof BasicProduct) {

                VectorProduct interimProduct = new VectorProduct(getId(), getDescription());
                interimProduct.addElement(ourProduct);
                ourProduct = interimProduct;
            }
            
            archivedProduct = ourProduct;

        } else {
            
            reporter.debugMsg("Merging new products with archived products.",
                              null, null, null, DEBUG_KEY);
        
            // Both arguments are declared as Product, so the (Object, Object) overload is chosen
            // at compile time. The typed overloads are reached only through narrower static types.
            archivedProduct = mergeProduct(ourProduct, archivedProduct);
        }

        // Expiry runs after the merge, so newly merged elements are checked as well. LIFETIME is
        // in days, as the productLifetime property describes.
        if (deleteExpired()) {
            deleteExpiredProducts(archivedProduct);
        }

        // The whole archive is stamped with the current time on every non-null result, not only
        // when something changed.
        if (archivedProduct != null) {
            archivedProduct.setModificationDate(System.currentTimeMillis());
        }

        return archivedProduct;
    }

    protected String getUniqueTag() {
        return Archiver.getUniqueTag(getMemento());
    }

    protected boolean deleteExpired() {
        return Archiver.deleteExpired(getMemento());
    }

    private Product mergeProduct(Object newProduct, Object archivedProduct) {
        return Archiver.mergeProduct(newProduct, archivedProduct, UNIQUE_TAG);
    }

    private Product mergeProduct(ContainerProduct newProduct, ContainerProduct archivedProduct) {
        return Archiver.mergeProduct(newProduct, archivedProduct, UNIQUE_TAG);
    }

    private Product mergeProduct(BasicProduct newProduct, ContainerProduct archivedProduct) {
        return Archiver.mergeProduct(newProduct, archivedProduct, UNIQUE_TAG);
    }

    protected void deleteExpiredProducts(Product bigProduct) {
        Archiver.deleteExpiredProducts(bigProduct, UNIQUE_TAG, LIFETIME);
    }

    /**
     * Returns the archived product.
     */
    public Product getPersistentProduct() {
    	return gAgentsProduct;
    }

    /**
     * Returns the archived product.
     */
    public Product getProduct() {
    	return gAgentsProduct;
    }
    

    /**
     * Sets the archived product.
     */
    public void setPersistentProduct(Product p) {
    	gAgentsProduct = p;
    }

    private void printProductInfo(Product prod) {
        Archiver.printProductInfo(prod, UNIQUE_TAG);
    }
}
