package jess;

/** Stand-in for Jess: a set of functions added to an engine at once. */
public interface Userpackage
{
    void add(Rete engine);
}
