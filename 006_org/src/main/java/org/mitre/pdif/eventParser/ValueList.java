package org.mitre.pdif.eventParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Object to hold a value list for an attribute of a node or connector.
 */
public final class ValueList implements Serializable
    {
    /**
     * Every list built from empty input shares this instance's Vector instead of owning one, so
     * that Vector must not be modified through any list.
     */
    public static ValueList EMPTY_VALUE_LIST = new ValueList ();

    /** internal representation of the value list */
    Vector valuesVector = new Vector (4);

    /**
     * make a value list from a Vector
     */
    public ValueList (Vector values)
        {
        // Stores each element's toString(). A null element throws NullPointerException.
        if (values.size() == 0)
            valuesVector = EMPTY_VALUE_LIST.valuesVector;
        else
            for (int i = 0; i < values.size (); i++)
                valuesVector.addElement (values.elementAt(i).toString());
        }

    /**
    * make a value list from a String
    * @param value - a Java string that represents a single value
    */
    public ValueList (final String value)
        {
        // A non-null string becomes exactly one value and is never split; parseValues is the way
        // to split quoted input.
        if (value == null)
            valuesVector = EMPTY_VALUE_LIST.valuesVector;
        else
            valuesVector.addElement (value);
        }


    /**
     * make a value list from a String array of multi-values
     * @param value - a Java String array representing the multi-values
     */
    public ValueList (final String[] value)
        {
        // Elements are stored as given, without calling toString().
        for (int i = 0; i < value.length; i++)
                valuesVector.addElement (value[i]);
        if (valuesVector.size() == 0)
                valuesVector = EMPTY_VALUE_LIST.valuesVector;
        }


    /**
     * make a value list from a Object array of multi-values
     * @param value - an Object array whose toString() will represent the multi-values
     */
    public ValueList (final Object[] value)
        {
        // A null element throws NullPointerException from toString().
        for (int i = 0; i < value.length; i++)
            valuesVector.addElement (value[i].toString());
        if (valuesVector.size() == 0)
            valuesVector = EMPTY_VALUE_LIST.valuesVector;
        }


    /**
     * make a value list from an Enumeration of multi-values
     * @param enumeration - an Enumeration object whose toString() will represent the multi-values
     */
    public ValueList (Enumeration enumeration)
        {
        while (enumeration.hasMoreElements())
            valuesVector.addElement (enumeration.nextElement().toString());
        if (valuesVector.size() == 0)
            valuesVector = EMPTY_VALUE_LIST.valuesVector;
        }

    /** package-private constructor to build the EMPTY_VALUE_LIST */
    ValueList() { }


    /**
     *  get a PDIF string representing this value list
     */
    public String toString ()
        {
        int n = valuesVector.size();

        if (n == 0)  return "";

        // A single value is returned bare. Two or more are each quoted and separated by one space,
        // e.g. [a, b c] gives "a" "b c".
        if (n == 1)  return (String) valuesVector.elementAt(0);

         // grow a buffer as big as needed for the string we will return
        StringBuffer out = new StringBuffer (30 * n);

        // build a string from the list
        for (int i = 0; i < n; i++)
            {
            if (i > 0)  out.append (' ');
            String s = (String) valuesVector.elementAt(i);
            out.append ('"');
            out.append (s);
            out.append ('"');
            }

        return out.toString();
        }


    /**
     * return an Enumeration of the contents of the value list
     */
    public Enumeration elements ()
        {
        // Enumerates the live Vector, not a copy.
        return valuesVector.elements();
        }

    /**
     * return a vector of the contents of the value list
     */
    public Vector getVectorOfElements ()
        {
        // Vector.clone is shallow: the caller gets its own Vector holding the same strings, so
        // adding or removing elements there does not affect this list.
        return (Vector) valuesVector.clone();
        }


    /**
     * return one of the strings in this list
     */
    public String elementAt (int i)
        {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException from Vector.
        return (String) valuesVector.elementAt (i);
        }


    /**
     * return the size of this value list
     */
    public int size ()
        {
        if (this == EMPTY_VALUE_LIST)
            return 0;
        return valuesVector.size ();
        }


    /**
     * Parse a PDIF string into a vector of strings
     * @param inputString - a string contining multi-values
     * @return a Vector of strings representing the input string
     */
    public static Vector parseValues (String inputString)
        {
        Vector v = new Vector (10);

        // argument is null
        if (inputString == null)  return v;

        // optimization when there are no quotes
        if (inputString.indexOf("\"") < 0)
            {
            // Without any quote, the whole string, spaces included, is one value.
            v.addElement (inputString);
            return v;
            }

        // parsing in case we run into quoted values
        StreamTokenizer st = new StreamTokenizer (new StringReader(inputString));
        // resetSyntax also turns off number parsing, so digits come back in sval as words and
        // never in nval.
        st.resetSyntax();
        st.lowerCaseMode (false);
        st.whitespaceChars (0,32);   // all chars up to 32 are whitespace
        st.wordChars (33,126);       // 33-126 all constitute a word
        // '#' is made a separator, not a comment start: x#y gives x and y.
        st.whitespaceChars (35,35);  // ignore comments
        st.whitespaceChars (128,255);
        // Quoted text becomes one value without its quotes: "a b" c gives [a b, c].
        st.quoteChar ('"');

        int tok;
        try
            {
            while ((tok = st.nextToken()) != StreamTokenizer.TT_EOF)
                v.addElement (st.sval);
            }
        catch (IOException e) { }

        return v;
        }


    /**
     * Compare this value list to another object for equality.  This
     * will return a result the same as if equals is called on every
     * element of the list as matched with the other list.
     * @param other - an Object to compare to.
     * @return true if the two objects contain identical lists.
     */
    public boolean equals (Object other)
        {
        if (other == this) return true;

        if (! (other instanceof ValueList)) return false;

        ValueList vOther = (ValueList) other;

        // must be same length
        if (valuesVector.size() != vOther.valuesVector.size()) return false;

        // members must be the same
        for (int i = 0; i < valuesVector.size(); i++)
            if (! valuesVector.elementAt(i).equals (vOther.valuesVector.elementAt (i)))
                return false;

        return true;
        }


    /**
     * Return a hash code consistent with equals.
     */
    public int hashCode ()
        {
        return valuesVector.hashCode ();
        }
    } // class ValueList
