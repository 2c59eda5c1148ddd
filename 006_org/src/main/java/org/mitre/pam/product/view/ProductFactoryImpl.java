package org.mitre.pam.product.view;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.interfaces.ProductPool;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.FileRef;

/**
  * The factory for creating all types of products.
  */
public final class ProductFactoryImpl implements ProductFactory
{

private Reporter reporter;
/**
 * Shared by every factory instance and created by the first makeProductPool call. While it is
 * null, hashtable products skip usage counting.
 */
static Hashtable productPools;

public ProductFactoryImpl(Reporter reporter) {
  this.reporter=reporter;
}

/**
 * The basic method for creating a product.
 *
 * @param id the product id
 * @param description the description for the product
 * @param content the contents of the product
 * @return the product (id,description,contents)
 */
public Product makeProduct(String id,String description,String content) {
  // Every makeProduct overload returns a BasicProduct; the overload chosen decides the content
  // type.
  BasicProduct p=new BasicProduct(id,description);

  p.setContent(content);
  return p;
}

/**
 * The basic method for creating a product.
 *
 * @param id the product id
 * @param description the description for the product
 * @param content the contents of the product
 * @return the product (id,description,contents)
 */
public Product makeProduct(String id,String description,URL content) {
  BasicProduct p=new BasicProduct(id,description);

  p.setContent(content);
  return p;
}

/**
 * The method for creating a product containing a file.
 *
 * @param id the product id
 * @param description the description for the product
 * @param content the file reference for the product
 * @return the product (id,description,contents)
 */
public Product makeProduct(String id,String description,FileRef content) {
  BasicProduct p=new BasicProduct(id,description);

  p.setContent(content);
  return p;
}

/**
 * The basic method for creating a product.
 *
 * @param id the product id
 * @param description the description for the product
 * @param content the contents of the product
 * @return the product (id,description,contents)
 */
public Product makeProduct(String id,String description,byte[] content) {
  BasicProduct p=new BasicProduct(id,description);

  p.setContent(content);
  return p;
}

/**
 * Create a product containing a vector of products.
 *
 * @return the product (id,description,Vector)
 */
public ContainerProduct makeVectorProduct(String id,String description) {
  // The vector product starts with no contents.
  VectorProduct p=new VectorProduct(id,description);

  return p;
}

/**
 * The method for creating a product that is a vector of products.
 *
 * @param id the product id
 * @param description the description for the product
 * @param vector the vector of products representing the contents of this product
 * @return the product (id,description,vector)
 */
public ContainerProduct makeVectorProduct(String id,String description,Vector vector) {
  VectorProduct p=new VectorProduct(id,description);

  p.setContent(vector);
  return p;
}

public ProductPool makeProductPool(Object poolId,Product []members) {
  BasicProductPoolImpl pp;
     
  if(productPools==null) productPools=new Hashtable(20);
  // A duplicate id only produces a warning, and the new pool then replaces the earlier one under
  // that id. The warning needs a non-null reporter.
  if(productPools.containsKey(poolId))
    reporter.warning("A product pool with the specified id already exists: "+poolId);
  pp=new BasicProductPoolImpl(poolId,members);
  productPools.put(poolId,pp);
  return pp;
}

}
