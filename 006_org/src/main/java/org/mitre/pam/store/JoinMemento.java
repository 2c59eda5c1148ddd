/*
 * Presents a property set merged with an optional extra Hashtable: its own properties win on
 * lookup, and the key and property enumerations chain its own entries before the extra table's
 * keys.
 */
package org.mitre.pam.store;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.PropertySet;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.JoinEnumeration;

public class JoinMemento extends PropertySet
{
    public JoinMemento(String kind, String id, Hashtable v, Reporter r)
    {
        super(kind, id, r);
        this.addOn = v;
    }

    public Enumeration keys()
    {
        if (addOn != null)
            return new JoinEnumeration(super.keys(), addOn.keys());
        else
            return super.keys();
    }

    public Enumeration properties()
    {
        if (addOn != null)
            return new JoinEnumeration(super.getProperties(), addOn.keys());
        else
            return super.getProperties();
    }

    /**
     * A key present in both sources resolves to the own value; the extra table is read only on a
     * miss, so null means neither source holds the key.
     */
    public Object get(Object k)
    {
        if (super.containsKey(k))
            return super.getProperty(k.toString());
        if (addOn != null)
            return addOn.get(k);
        else
            return null;
    }

    public String getProperty(String k)
    {
        if (super.containsKey(k))
            return super.getProperty(k);

        if (addOn == null)
            return null;

        // Values in the extra table need not be strings and are turned into text with toString.
        Object o = addOn.get(k);
        if (o != null)
            return o.toString();
        else
            return null;
    }
}
