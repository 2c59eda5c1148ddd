package org.mitre.pam.interfaces;

/**
 * getProduct must not push products unasked. A null return means nothing is available right now,
 * so callers must handle null.
 */
public interface Source
{
    /**
     * Asks the Source to get a Product.  If there is a Product available,
     * that Product is returned.  If there is no Product available, this
     * method returns null.  A Source should only provide a Product on request
     * - it should not send unsolicited Products to its Sinks.
     *
     * @return the Next Product, or null if there is none available
     */
    public Product getProduct();
}
