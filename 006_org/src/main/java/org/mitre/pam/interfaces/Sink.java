package org.mitre.pam.interfaces;

/**
 * The product arrives unlocked. A Sink that keeps it beyond the call copies it first if needed. A
 * null token means no token was assigned.
 */
public interface Sink
{
    /**
     * Asks the Sink to put the given Product somewhere.
     * The Product's contents are not locked - the caller is responsible
     * for calling Product.getLockableObject() if the data represented
     * by the Product needs to be locked.
     * Implementations should defensively copy the Product if
     * necessary.
     *
     * @param productToBePut - the product to be put somewhere
     * @param tokenReturned - the token identifying the location to which
     *            the product should be put.  null is
     *            indicative of no token assigned
     */
    public void pleasePutProduct( Product productToBePut, Task tokenReturned );
}
