package jess;

import java.util.Vector;

/** Stand-in for Jess: the named slots of unordered facts of one kind, with their defaults. */
public class Deftemplate
{
    final String name;
    final Vector slots = new Vector();
    final Vector defaults = new Vector();

    Deftemplate(String name)
    {
        this.name = name;
    }

    /** The slot's index, the slot added if it is new. */
    int slot(String slot)
    {
        if (!slots.contains(slot))
        {
            slots.addElement(slot);
            defaults.addElement(new Value("nil", Value.ATOM));
        }
        return slots.indexOf(slot);
    }

    public String getName()
    {
        return name;
    }
}
