package jess;

/** Stand-in for Jess: told when the engine is cleared. */
public interface Clearable
{
    void clear();
}
