package jess;

import java.util.Vector;

/**
 * Stand-in for Jess: a rule. Each condition is a pattern (perhaps bound to a fact variable), a
 * test or a negated pattern; the actions are function calls.
 */
public class Defrule
{
    final String name;
    final Vector kinds = new Vector();    // "pattern", "test" or "not"
    final Vector patterns = new Vector(); // the pattern, or the test's expression
    final Vector factVars = new Vector(); // the variable bound to a pattern's fact, or ""
    final Vector actions = new Vector();

    Defrule(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
