package org.mitre.pam.interfaces;

/**
 * Used with the method Product.apply()
 */
public interface ProductFilter
{
    /**
     * Callback method from within the apply method on Product
     *
     * @param parent the parent of thisProduct
     * @param thisProduct the product being applied to
     * @return true to skip children this node
     */
    public boolean filter( ContainerProduct parent, Product thisProduct );
}
