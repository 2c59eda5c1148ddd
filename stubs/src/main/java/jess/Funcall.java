package jess;

/** Stand-in for Jess: the truth values functions return. */
public class Funcall
{
    private static final Value TRUE = new Value("TRUE", Value.ATOM);
    private static final Value FALSE = new Value("FALSE", Value.ATOM);

    public static Value TRUE()
    {
        return TRUE;
    }

    public static Value FALSE()
    {
        return FALSE;
    }
}
