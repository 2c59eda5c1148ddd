package org.mitre.pam.interfaces;

/** Contains a set of additional subproducts.
 */
public interface ContainerProduct extends Product {
    
    /** @returns number of subproducts
     */
    public int size();
    
    /** Add the subproducts to this container.  The order of subproducts added preserved
    * and can be used to get successive subproducts
    */
    public void addElement(Product p);
    
    /** Remove this subproduct from list */
    public void removeElement(Product p);
    
    /** Does this container have more stuff in it?*/
    public boolean isEmpty();
    
    /** Does this container have this exact Product? Note that it does not check to any sub-containers.*/
    public boolean containsElement(Product p);
    
    /** A named container has some (perhaps implied) index of elements by which you can access elements without
    * enumerating.
    */
    public void addElement(String key, Product p);
    
    /** If the ContainerProduct has a root Product, set it here. If there already is a root, replace it.*/
    public void addRootElement(Product root);
    
    /**Returns the root ("skeleton") stripped of its children.
     * If no skeleton available, this returns null.
     */
    public Product getRoot();

    /** @returns false if this ContainerProduct is empty and not valid
    * (Use this after apply-ing a filter to eliminate empty containers).
    */
    public boolean prune();

    /** Returns the element at the given index.
    * Choose the 0th element if you are just wanting a single element.
    */
    public Product elementAt(int index);
}
