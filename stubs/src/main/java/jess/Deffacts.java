package jess;

import java.util.Vector;

/** Stand-in for Jess: facts asserted at each reset. */
public class Deffacts
{
    final String name;
    final Vector facts = new Vector();

    Deffacts(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
