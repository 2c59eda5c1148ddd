package org.mitre.pdif.eventParser;

import java.util.Vector;

/**
 * An Attribute is a name/ValueList pair. Used for attribute fields in the PDIF.
 * Attributes are stored as a vector of lines.
 */

public class Attribute
{
    // The name of the instance variable
    public String name;
    
    // The stored values as a Vector of Strings and/or Files, etc.
    ValueList value = ValueList.EMPTY_VALUE_LIST;

    /**
     * A null name throws; a null or empty Vector, or one whose first element is null, keeps the
     * shared EMPTY_VALUE_LIST.
     */
    Attribute(String n, Vector vali)
    {
        if (n == null) throw new IllegalArgumentException("Attribute name can not be null");
        
        name = n;
        
        if ((vali == null) ||
            (vali.size() == 0) ||
            (vali.elementAt(0) == null)) return;
        
        value = new ValueList(vali);
    }
    /** Constructor.
     * @param n The name
     * @param val the value
     */
    Attribute(String n, String val)
    {
        // Unlike the Vector constructor, this one does not reject a null name.
        name = n;
        if (val == null) return;  // leave as empty ValueList
        value = new ValueList(val);
    }
    /** Return the first value in the value list as a String.
     * @return the value, or "" if there is none
     */
    public String getValue()
    {
        // Any RuntimeException from the lookup, such as on an empty list, yields "".
        try
        {
            return value.elementAt(0);
        } catch (RuntimeException rte)
        {
            return "";
        }
    }
    /**
     * Return the ValueList for this Attribute.  Should be used only in the case where
     * values stored for an attribute could be of types other than String.
     * @return the ValueList; could be empty list of values but will NOT be null.
     */
    public ValueList getValueList()
    {
        return value;
    }
}
