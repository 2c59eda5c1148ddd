/*
 * Chains two enumerations, yielding every element of e1 and then every element of e2.
 */
package org.mitre.pam.util;

import java.util.Enumeration;

public class JoinEnumeration implements Enumeration {

    /* yields the elements of e1, then those of e2
     */
    Enumeration     e1, e2;
    /**
     * Cleared the first time e1 reports no more elements and never set again, so from then on only
     * e2 is consulted.
     */
    boolean         firstSet;

    public JoinEnumeration(Enumeration e1, Enumeration e2) {
        this.e1 = e1;
        this.e2 = e2;
        firstSet = true;
    }
    public boolean hasMoreElements() {

        if (firstSet && e1.hasMoreElements())
            return true;
        else
            firstSet = false;

        return e2.hasMoreElements();
    }

    public Object nextElement() {

        if (firstSet && e1.hasMoreElements())
            return e1.nextElement();
        else
            firstSet = false;

        return e2.nextElement();
    }

}
