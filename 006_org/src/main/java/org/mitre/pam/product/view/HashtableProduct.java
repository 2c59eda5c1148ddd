/*
 * Keeps child products in a Hashtable, keyed either by each child's uid or by a key the caller
 * gives. Adding, removing and lookup work directly on that table. Size, usage counts and relation
 * output walk every entry. The clone methods first copy this product's properties, then add no
 * children, the same child objects, or each child's cloneDeeper result under the same keys. prune
 * and mapply recurse into child containers, so a whole product tree is walked through these
 * tables.
 */
package org.mitre.pam.product.view;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pdif.eventParser.PDIFItem;
import org.mitre.pdif.eventParser.PDIFWriter;

/**
 * Implements a hashtable-based product
 */

public class HashtableProduct extends EnumeratedProduct implements ContainerProduct {

/**
 * Keys are cast to String by getKey, storeRelations, prune and the clone methods, so only String
 * keys may be stored.
 */
Hashtable hash;

public HashtableProduct(String id,String description) {
  super(id,description);
  hash=new Hashtable(20);
}

protected HashtableProduct() {
  hash=new Hashtable(20);
}

public void addElement(Product p) {
  assert_(p!=null,"HashtableProduct.addElement(null) call");
  hash.put(p.getUid(),p);
}

public void addRootElement(Product p) {
  assert_(p!=null,"HashtableProduct.addRootElement(null) call");
  // The child is tagged with the property root=root before storing; putting an existing key
  // replaces the earlier child.
  p.setProperty("root","root");
  hash.put(p.getUid(),p);
}

public void addElement(String key,Product p) {
  assert_(p!=null,"HashtableProduct.addElement(key,null) call");
  assert_(key!=null,"HashtableProduct.addElement(null,element) call");
  hash.put(key,p);
}
public boolean containsElement(Product p) {

  // Hashtable.contains tests values with equals, not keys, so this finds p under any key.
  return hash.contains(p);
}

public boolean isEmpty() {

  return hash.isEmpty();
}

public void addRootElement(String key,Product p) {
  assert_(p!=null,"HashtableProduct.addRootElement(key,null) call");
  assert_(key!=null,"HashtableProduct.addRootElement(null,element) call");
  p.setProperty("root","root");
  hash.put(key,p);
}

/**
 * The uid key used by addElement(Product) is tried first; children stored under a custom key fall
 * back to getKey's linear identity scan, and a miss is only reported through assert_.
 */
public void removeElement(Product p) {
  String key=p.getUid();
  if(hash.containsKey(key))
   hash.remove(key);
  else {
   key=getKey(p);
   if(key!=null && hash.containsKey(key))
    hash.remove(key);
   else
    assert_(false,"HashtableProduct.removeElement can't find element");
  }
}

public void removeElement(String key) {
  hash.remove(key);
}

public Product getElement(String key) {
  return (Product)hash.get(key);
}

/**
 * Compares values by identity, returning the first matching key in table order, or null; cost
 * grows with table size.
 */
public String getKey(Product p) {
  Object key;

  for(Enumeration e=hash.keys();e.hasMoreElements();) {
   key=e.nextElement();
   if(hash.get(key)==p) return (String)key;
  }
  return null;
} 

public Object getContent() {
  return hash.elements();
}

public int size(){
  return hash.size();
}

public Product elementAt(int key) {
  throw new RuntimeException("don't call this method");
}

public double getSizeInBytesAsDouble() {
  double size=0;

  // Adds up each child's own size; an empty table gives 0.
  for(Enumeration e=hash.elements();e.hasMoreElements();)
   size+=((Product)e.nextElement()).getSizeInBytesAsDouble();
  return size;
} 

public Enumeration keys() {
  return hash.keys();
}

public void storeRelations(PDIFWriter pdifOut) throws IOException {
  String key;
  PDIFItem part;

  Enumeration e=hash.keys();
  if(!e.hasMoreElements()) return;
  while(e.hasMoreElements()) {
    key=(String)e.nextElement();
    part=(PDIFItem)hash.get(key);
    // Every child must be a PDIFItem; the table key is written alongside the child's uid.
    pdifOut.writeRelation(getKind(),"from",getUid(),part.getKind(),key,part.getUid());
  }
}

/**
 * Create a product object of the same class as this with the same properties.
 * The contents are not copied.
 */
public Product cloneShallow(String newId,String newDescription) {
  HashtableProduct clone;
     
  clone=new HashtableProduct(newId,newDescription);
  cloneTo(clone);
  return clone;
}

public Product cloneWithFirstLevelReferences(String newId,String newDescription) {
  HashtableProduct clone;
  String key;
  Enumeration e;
 
  clone=(HashtableProduct)cloneShallow(newId,newDescription);
  // Children are shared, not copied, so changes to a child show in both containers.
  for(e=hash.keys();e.hasMoreElements();)
  {
  	key=(String)e.nextElement();
  	clone.addElement(key,(Product)hash.get(key));
  }
  return clone;
}
public Product cloneDeeper(String newId,String newDescription) {
  Product p;
  HashtableProduct clone;
  String key;
 
  clone=(HashtableProduct)cloneShallow(newId,newDescription);
  for(Enumeration e1=hash.keys();e1.hasMoreElements();) {
    key=(String)e1.nextElement();
    p=(Product)hash.get(key);
    // Each child is cloned recursively and kept under its original key.
    clone.addElement(key,(Product)p.cloneDeeper());
  }
  return clone;
}

/**
 * Remove empty container subproducts from the product tree
 */
public boolean prune() {
  String key;
  Product p;
  Enumeration e;

  if(hash.size()==0) return false;
  for(e=hash.keys();e.hasMoreElements();) {
    key=(String)e.nextElement();
    p=(Product)hash.get(key);
    // A child container whose prune returns false is empty after pruning, so it is dropped;
    // returning false below lets the parent drop this one in turn.
    if((p instanceof ContainerProduct) && (!((ContainerProduct)p).prune()))
     hash.remove(key);
  }
  if(hash.size()==0) return false;
  return true;
}
 
protected boolean mapply(ProductFilter filter) {
  Enumeration e;

  // Every direct child is filtered, with this as parent, before any child recurses; a false from
  // either pass stops the walk.
  for(e=(Enumeration)getContent();e.hasMoreElements();)
   if(!filter.filter(this,(ProductShell)e.nextElement()))
    return false;
  for(e=(Enumeration)getContent();e.hasMoreElements();)
   if(!((ProductShell)e.nextElement()).mapply(filter)) return false; 
  return true;
}

public void incrementUsage(Object user) {
  Enumeration e;
  // Usage changes reach children only after makeProductPool has created the pool table; before
  // that this does nothing.
  if(ProductFactoryImpl.productPools==null) return;
  for(e=hash.elements();e.hasMoreElements();)
    ((Product)e.nextElement()).incrementUsage(user);
}

public void decrementUsage(Object user) {
  Enumeration e;
  if(ProductFactoryImpl.productPools==null) return;
  for(e=hash.elements();e.hasMoreElements();)
    ((Product)e.nextElement()).decrementUsage(user);
}

}
