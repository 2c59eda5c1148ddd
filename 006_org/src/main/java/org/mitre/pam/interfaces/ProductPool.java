package org.mitre.pam.interfaces;

import org.mitre.pam.product.view.BufferEmptyException;

/**
 * Both get methods return a product whose usage is already counted for the given user. Each
 * product taken must be handed back through doneWithProduct by that same user.
 */
public interface ProductPool
{
    /**
     * Returns the next Product from the ProductPool, blocking if there
     * are no products available at this time
     *
     * @param user the Object that is ending the file (for usage
     *             tracking purposes)
     * @return he Product, with usage already notched up
     * @throws InterruptedException if something goes wrong while waiting
     */
    public Product getBlocking( Object user )
            throws InterruptedException;


    /**
     * Returns the next Product from the ProductPool, throwing a BufferEmptyException
     * if there are no products available at this time
     *
     * @throws BufferEmptyException thrown if there is no Product in the pool
     * @return the Product, with usage already notched up
     */
    public Product getWithoutBlocking( Object user )
            throws BufferEmptyException;


    /**
     * Tells the pool that the current product is no longer needed.
     *
     * @param user the Object that is ending the file (for usage
     *             tracking purposes)
     * @param theProd the Product that is no longer needed by the caller.
     */
    public void doneWithProduct( Object user, Product theProd );


    /**
     * Clears out the Products TreeSet and halts any threads that might be waiting
     * in getBlocking()
     */
    public void dispose();
}
