package org.mitre.pam.util;

import java.util.Date;
import java.util.Enumeration;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;

/** Utility class for an Archiver module with helper functions that can be
 * plugged into an Archiver module as desired.<P>
 *
 * This Archiver class provides methods that will 'juggle' an incoming Product
 * with an existing product found in a product store. One helper class also exists 
 * that provides product expiration
 * functionality. <P>
 * <CODE> 
 * public Product archive(Product prod) { <BR>
 *   Product newArcProd = null; // new archive product (return value) <BR>
 *   Memento memento = context.getMemento(); <BR>
 *   MarketSource marketRange = context.getMarketContext().getSource(); // or use getAllSources() <BR>
 *     // Get date we're going to use to inspect the archive product and determine its 'age'. This <BR>
 *     // is the value a new tag given to the top level of all incoming Products. The tag's value is <BR>
 *     // just a long value - the current date in milliseconds. Incoming Products that already have <BR>
 *     // the tag, will have it replaced with the current date. If a product is passed that does not <BR>
 *     // have the unique tag, then it will be added. If a product with the same key is encountered <BR>
 *     // on subsequent runs, then they will be juggled and the new date will be in place. <BR>
 *   String uniqueTag = Archiver.getUniqueTag(memento);  // Use Date Archive code <BR> 
 *     // Get the PRODUCT LIFETIME parameter - this is used to determine how long to keep products <BR>
 *     // in the database before they're deleted. <BR>
 *   int productLifetime = Archiver.getProductLifetime(memento); // Use Expiry code <BR>
 *     // Set the unique date-archived tag to the root BasicProduct of the incoming ContainerProduct tree. <BR>
 *   addDateArchivedTag(prod, false, uniqueTag); // Product -> Date Archive <BR>
 *     // Retrieve old product from product store <BR>
 *   Product oldProd = productRouter.get(prod.getId(), marketRange); <BR>
 *     // Merge the old and new products. If merged jugglersProduct comes back not equal to oldProduct, <BR>
 *     // then write the new product to the store using productRouter. <BR>
 *   Product jugglersProduct = Archiver.mergeProduct(prod, oldProd, uniqueTag); // Product -> Date Archive <BR>
 *     // If requested in parameters, delete all products in the archived product that have an <BR>
 *     // expired date-archived. <BR>
 *   if (Archiver.deleteExpired(memento)) { <BR>
 *     Archiver.deleteExpiredProducts(jugglersProduct, uniqueTag, productLifetime); // Product -> Date Archive <BR>
 *   } <BR>
 *     // Merging is finished, so if the finished product is not equal to the original, save the new stuff. <BR>
 *   if (!jugglersProduct.equals(oldProd)) { <BR>
 *     prod = productRouter.put(jugglersProduct, true, marketRange); <BR>
 *     reporter.log(Reporter.INFO, methodName + "Archiver asks productRouter to store archived Product " + <BR>
 *                  "and obtains a new id.", prod.getId());  <BR>
 *   } <BR>
 *   else { <BR>
 *     prod = jugglersProduct; <BR>
 *   } <BR>
 *   return prod; <BR>
 * } <BR>
 * </CODE> <P>
 */ 
public class Archiver { 
  
  protected static Reporter reporter = ExecGlobal.getExec().getExecAsAgent().getReporter();
  
  // number of days to keep products before deleting  
  public static final String LIFETIME = "productLifetime";  // product lifetime in days
  public static final String DELETE_EXPIRED = "deleteExpired";  // flag for if we should delete expired products
  
  // memento key holding the name of the unique date-archived tag
  public static final String DATE_ARCHIVED_TAG = "WhatIsMyUniqueDateArchivedTag?";
  public static final String DEBUG_KEY = "ArchiverUtils";
  
  // removes products from their parent once they are older than the configured product lifetime
  public static class ExpireFilter implements ProductFilter {

    protected String UNIQUE_TAG = null;
    protected int LIFETIME = 7;  // default

    // Constructor for an instance of this filter's implementing class.  
    public ExpireFilter(String uniqueTag, int productLifetime) { 
      UNIQUE_TAG = uniqueTag;
      LIFETIME = productLifetime;
    }
    
    // Perform the filter check on this object; always returns "true",
    // also when there is no parent to remove the object from.
    public boolean filter(ContainerProduct parent, Product productToTest) {
      if (parent == null) return true;
      long now = System.currentTimeMillis(); 
      if (now > getDateArchived(productToTest, UNIQUE_TAG) + LIFETIME * 1000L * 60 * 60 * 24) {  // product has expired - remove it 
        parent.removeElement(productToTest);
      }
      return true;
    }
  }
  
  /** Get the long value of date treated as a tag for the juggler and emitter. */
  public static long getDateArchived(Product p, String uniqueTag) {
    long dateArchivedLong = System.currentTimeMillis();
    try {
      dateArchivedLong = Long.parseLong(p.getProperty(uniqueTag));  // milliseconds
    }
    catch (NumberFormatException e) {
      // tag the product with the current date for downstream modules' benefit
      addDateArchivedTag(p, true, uniqueTag); 
    }
    return dateArchivedLong;
  }
  
  /** Add date archived to product as per indicated params. */
  public static void addDateArchivedTag(Product prod, boolean retag, String uniqueTag) {
    reporter.debugMsg("adding date archived tag", null, null, null, DEBUG_KEY);  
    String value = prod.getProperty(uniqueTag);
    Long dateArchivedLong = new Long(System.currentTimeMillis());  // milliseconds
    if (value == null || value.equals("") || retag) {
      prod.setProperty(uniqueTag, dateArchivedLong.toString());  // milliseconds
    }
  }
  
  /** Determine equality between two products by ID, description, and content. */
  public static boolean isEqual(Product first, Product second, String uniqueTag) {
    if (first instanceof BasicProduct && second instanceof BasicProduct) {
      return first.getId().equals(second.getId()) && 
             first.getDescription().equals(second.getDescription()) &&
             first.equals(second);
    }
    else if (first instanceof ContainerProduct && second instanceof ContainerProduct) {
      ContainerProduct ac = (ContainerProduct)first;
      ContainerProduct bc = (ContainerProduct)second;
      Product rootA = ac.getRoot();
      Product rootB = bc.getRoot();
      if (rootA != null && rootB != null) { // both products have Roots
        return rootA.getId().equals(rootB.getId()) &&
               rootA.getDescription().equals(rootB.getDescription()) &&
               rootA.equals(rootB);
      }
      // At least one product had no root, compare the containers
      else return (ac.getId().equals(bc.getId()) &&
                   ac.getDescription().equals(bc.getDescription()));
    }
    else return false;  // don't have a BasicProduct, don't have a ContainerProduct
  }

  /**  Merge an incoming product with the matching product from the Product Store.
    *  Two ContainerProducts are merged element by element, and a BasicProduct is
    *  added to the archived ContainerProduct unless an equal product is already
    *  there.  Any other combination of types is reported as an assertion failure.
    *   
    *  @param jugglersProduct is the incoming Product that is a ContainerProduct or a
    *  BasicProduct - it's from the Agent that's calling the juggler method.
    *   
    *  @param archivedProduct is the Product from the 
    *  Product Store that is presumed to match the jugglersProduct in some way.
    *   
    *  @return the product that we want to store in the Product Store, or null if
    *  nothing was merged.
    */     
  public static Product mergeProduct(Object jugglersProduct, Object archivedProduct, 
                                     String uniqueTag) {
    if (jugglersProduct instanceof ContainerProduct && 
        archivedProduct instanceof ContainerProduct) {
      return mergeProduct((ContainerProduct)jugglersProduct, 
                          (ContainerProduct)archivedProduct, uniqueTag);
    }
    else if (jugglersProduct instanceof BasicProduct && 
             archivedProduct instanceof ContainerProduct) {
      // Merge the BasicProduct into the existing ContainerProduct from the Store
      return mergeProduct((BasicProduct)jugglersProduct, (ContainerProduct)archivedProduct, 
                          uniqueTag);
    }
    // Methods shouldn't get this far, but included for completeness.
    else if (jugglersProduct instanceof ContainerProduct && 
             archivedProduct instanceof BasicProduct) {
      reporter.assert_(false, "archivedProduct is always either null or a ContainerProduct.",
                       null, null, null);
      return null;
    }   
    else if (jugglersProduct instanceof BasicProduct && 
             archivedProduct instanceof BasicProduct) {
      reporter.assert_(false, "archivedProduct is always either null or a ContainerProduct.",
                       null, null, null);
      return null;
    }                    
    else {
      reporter.assert_(false, "Encountered unknown Product type(s) in Archiver Juggler.",
                       jugglersProduct.toString(), null, null);
      return null;
    }
  }

  /** Merge two products as needed to ensure that ContentElements are properly added.
    * Each incoming sub-Product that has a Root, or that matches no sub-Product of
    * the archived product, is added to the archived product.  A matching pair of
    * ContainerProducts replaces the archived one: by the incoming one if both have a
    * Root, otherwise by the recursively merged pair.
    *  
    * @param jugglersProduct is the incoming Product that is a ContainerProduct.
    * @param archivedProduct is the Product from the product store that is presumed to 
    *                        match the jugglersProduct in some way, and will contain the 
    *                        updated and merged product.
    */
  public static Product mergeProduct(ContainerProduct jugglersProduct, 
                                     ContainerProduct archivedProduct, 
                                     String uniqueTag) {
    reporter.debugMsg("Merging two ContainerProducts into a new jugglersProduct", 
                       null, null, null, DEBUG_KEY);
    Product interimProduct = null;
        
    Enumeration jugglersEnum = (Enumeration)jugglersProduct.getContent();
      
    // iterate on jugglersEnum
    while (jugglersEnum.hasMoreElements()) {
      Enumeration archivedEnum = (Enumeration)archivedProduct.getContent();
      Product jp = (Product)jugglersEnum.nextElement();
      // apply tag to the subproduct as well
      addDateArchivedTag(jp, false, uniqueTag);
      
      // Just add it if there is a Root.
      if (containsRoot(jp)) {
        archivedProduct.addElement(jp);
        addDateArchivedTag(archivedProduct, true, uniqueTag);
        continue;  // jp added to archivedProduct, get next element if there is one
      }
      
      boolean foundMatch = false;
      while (archivedEnum.hasMoreElements()) {
        Product ap = (Product)archivedEnum.nextElement();  // loop over outer, match w/inner
        if (isEqual(jp, ap, uniqueTag)) {
          foundMatch = true;
          // jugglersProduct is just another tree that needs to be merged (recursively)
          if (jp instanceof ContainerProduct && ap instanceof ContainerProduct) {
            ContainerProduct jpc = (ContainerProduct)jp;
            ContainerProduct apc = (ContainerProduct)ap;
            // Remove the archived sub-product; it is replaced below
            archivedProduct.removeElement(apc);
            // add the incoming Container in if both Containers have a root
            if (jpc.getRoot() != null && apc.getRoot() != null) {
              archivedProduct.addElement(jpc);
            }
            // Still just a regular ContainerProduct to merge
            else {
              // * recur *
              archivedProduct.addElement(
                mergeProduct((ContainerProduct)jp, (ContainerProduct)ap, uniqueTag));
            }
            addDateArchivedTag(archivedProduct, true, uniqueTag);
          }
          break;  // at first match
        }
      }
      // this product from the jugglersProduct was unique, add it to the archive
      if (!foundMatch) {
        archivedProduct.addElement(jp);
        addDateArchivedTag(archivedProduct, true, uniqueTag);
      }
    }
    interimProduct = archivedProduct;
    return interimProduct;
  }
    
  /** Merge a jugglersProduct into archivedProduct, ensuring in this case no duplicates.
    * Will add the jugglersProduct to the archivedProduct if it's not equal to an element 
    * of the archivedProduct.
    * 
    * @param jugglersProduct is Agent-incoming Product
    * @param archivedProduct is old ContainerProduct from the Product Store.
    * @return archivedProduct with jugglersProduct added, or null if an equal
    *         product was already there
    */
  public static Product mergeProduct(BasicProduct jugglersProduct, 
                                     ContainerProduct archivedProduct, 
                                     String uniqueTag) {
    reporter.debugMsg(
      "Merging BasicProduct and ContainerProduct into a new jugglersProduct", 
      null, null, null, DEBUG_KEY);
    addDateArchivedTag(jugglersProduct, false, uniqueTag);  // apply tag - can't get to it from comparison obj
    Product interimProduct = null;
    Enumeration archivedEnum = (Enumeration)archivedProduct.getContent();
    boolean foundMatch = false;
    while (archivedEnum.hasMoreElements()) {
      Product prod = (Product)archivedEnum.nextElement();
      if (isEqual(prod, jugglersProduct, uniqueTag)) {
        foundMatch = true;
        break;
      }
    }
    if (!foundMatch) {
      // set date archived tag if not equal to a report already in the archived product
      addDateArchivedTag(archivedProduct, true, uniqueTag); 
      VectorProduct compositeProduct = (VectorProduct)archivedProduct;
      compositeProduct.addElement(jugglersProduct);
      interimProduct = compositeProduct;
    }
    return interimProduct;
  }
  
  /** Traverse the tree, testing each ContentElement to see if it should be deleted. */
  public static void deleteExpiredProducts(Product jugglersProduct, 
      String uniqueTag, int productLifetime) {
    ExpireFilter expirationFilter = new ExpireFilter(uniqueTag, productLifetime);  
    if (jugglersProduct != null) {
      Product jp = jugglersProduct;
      jp.apply(expirationFilter);
    }
  }
  
  /** Return true if the supplied object is a ContainerProduct that has a Root,
    * false if not. */ 
  public static boolean containsRoot(Object prod) {
    if (prod instanceof ContainerProduct) {
      ContainerProduct cp = (ContainerProduct)prod;
      return cp.getRoot() == null ?false :true;
    }
    else return false;
  }
  
  /** Print out info from Product that is relevant to the Archiver Juggler routines.  */
  public static void printProductInfo(Product prod, String uniqueTag) {
    String dateArchived = prod.getProperty(uniqueTag);
    if (prod instanceof ContainerProduct) {
      reporter.debugMsg("ContainerProduct", null, null, null, DEBUG_KEY);  
    }
    else if (prod instanceof BasicProduct) {
      reporter.debugMsg("BasicProduct", null, null, null, DEBUG_KEY);
    }
    reporter.debugMsg("ID: ", prod.getId(), null, null, DEBUG_KEY);
    reporter.debugMsg("Description: ", prod.getDescription(), null, null, DEBUG_KEY); 
    if (dateArchived != null) {
      reporter.debugMsg("Date archived: ", 
        (new Date(Long.parseLong(dateArchived))).toString(), null, null, 
        DEBUG_KEY);  
    }
    else {
      reporter.debugMsg("Date archived: ", dateArchived, null, null, 
        DEBUG_KEY);
    }
  }
  
  /** Return the value for the unique date archived tag from the runtime memento. */
  public static String getUniqueTag(Memento memento) {
          // set new or retrieve existing tag  
    String uniqueTag = memento.getProperty(DATE_ARCHIVED_TAG);
    String UNIQUE_TAG = null;
      // if exists, fetch value from memento
    if (uniqueTag != null && !uniqueTag.equals("")) { 
      reporter.debugMsg("Restoring value of unique date archived tag", 
        null, null, null, DEBUG_KEY);
      UNIQUE_TAG = uniqueTag;
      memento.setProperty(DATE_ARCHIVED_TAG, UNIQUE_TAG);
    }
      // else create a new unique tag
    else {
      reporter.debugMsg("Creating a new unique date archived tag", null, null, null, 
        DEBUG_KEY);
      UNIQUE_TAG = FileRef.getNewFileId("DateArchived");
      memento.setProperty(DATE_ARCHIVED_TAG, UNIQUE_TAG);
    }
    return UNIQUE_TAG;
  }
  
  /** Return the product lifetime in days, 7 if not set. */
  public static int getProductLifetime(Memento memento) {
      int productLifetime = memento.getIntegerProperty(LIFETIME, 7);
      return productLifetime;
  }
  
  /** Return true if deleteExpired property is set, false if anything other than that or
      if not set at all. */
  public static boolean deleteExpired(Memento memento) {
      return memento.getBooleanProperty(DELETE_EXPIRED, false);
  }
  
  /** Currently leaves the contents in their existing order. */
  public static void sortReverseChronological(ContainerProduct cp) {}
  
}
