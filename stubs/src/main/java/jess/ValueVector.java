package jess;

import java.util.Vector;

/** Stand-in for Jess: a list of values (a fact's data, a function call, a list value). */
public class ValueVector
{
    private final Vector v = new Vector();

    public int size()
    {
        return v.size();
    }

    public Value get(int i)
    {
        return (Value) v.elementAt(i);
    }

    public ValueVector add(Value value)
    {
        v.addElement(value);
        return this;
    }

    public ValueVector set(Value value, int i)
    {
        while (v.size() <= i) v.addElement(new Value("nil", Value.ATOM));
        v.setElementAt(value, i);
        return this;
    }

    ValueVector copy()
    {
        ValueVector c = new ValueVector();
        c.v.addAll(v);
        return c;
    }

    /** The values, separated by spaces. */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) sb.append(i > 0 ? " " : "").append(v.elementAt(i));
        return sb.toString();
    }
}
