package jess;

/** Stand-in for Jess: a function rules can call; call gets the name, then the evaluated arguments. */
public interface Userfunction
{
    String name();

    Value call(ValueVector params, Context context) throws ReteException;
}
