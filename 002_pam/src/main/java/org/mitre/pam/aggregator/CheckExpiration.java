/*
 * Filters a product by age. A null or expired product becomes null, and a container is deep-copied
 * with its expired elements removed through RemoveExpiredFilter. Any other product passes through
 * as the same object.
 */
package org.mitre.pam.aggregator;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;

/**
 * Drops expired products, or removes expired elements from a copy of a
 * container product.
 *
 */
public class CheckExpiration extends NoSchedBase  {

  public CheckExpiration() {
      setDescription("Deletes expired products (based on product_lifetime)");
  }

  protected Product buildProduct(Product jugglersProduct) {
    if (jugglersProduct == null || isExpired(jugglersProduct)) {
      return null;
    }

    if (jugglersProduct instanceof ContainerProduct) {

      Product deepCopy = jugglersProduct.cloneDeeper();
      ProductFilter pf = new RemoveExpiredFilter();
      deepCopy.apply(pf);

      if (deepCopy == null) {
        return null;
      }

      return deepCopy;

    } else {
      return jugglersProduct;
    }
  }

  // **Assumes modificationDate is not null**

  private boolean isExpired(Product prod) {
    // Lifetime is taken as seconds and scaled to milliseconds. With a lifetime of 3600 and a
    // modification time T, the product expires once the clock passes T + 3,600,000, and a time
    // exactly equal to that is still live.
    long lifetime = prod.getLifetime() * 1000L;

    long modificationLong = prod.getModificationDate().getTime();

    if (System.currentTimeMillis() > (lifetime+modificationLong)) {
      return true;
    }

    return false;
  }

  public class RemoveExpiredFilter implements ProductFilter {

    public boolean filter(ContainerProduct parent, Product productToTest) {

      // A null parent gives no container to remove from, so the product is left alone.
      if (parent == null) {
        return true;
      }

      if (isExpired(productToTest)) {
        parent.removeElement(productToTest);
      }

      return true;
    }
  }   
}
