package jess;

/** Stand-in for Jess: told when the engine is reset, after the deffacts are asserted. */
public interface Resetable
{
    void reset() throws ReteException;
}
