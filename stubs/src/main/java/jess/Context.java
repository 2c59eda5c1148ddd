package jess;

import java.util.Hashtable;

/** Stand-in for Jess: where a function runs, its engine and the variables bound there. */
public class Context
{
    private final Rete engine;
    final Hashtable vars;

    Context(Rete engine, Hashtable vars)
    {
        this.engine = engine;
        this.vars = vars;
    }

    public Rete engine()
    {
        return engine;
    }
}
