package org.mitre.pam.interfaces;

/**
 * ProductWriter extends this to gather data for writeResults.
 */
public interface ProductVisitor
{
    /**
     * Call back method on the Product's visitor pattern.
     * Methods implementing this should be very quick
     *
     * @param theProduct used in the visitor pattern
     */
    public void visit( Product theProduct );
}
