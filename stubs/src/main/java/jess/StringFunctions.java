package jess;

/** Stand-in for Jess: the string function rules use, str-cat (its arguments' text joined). */
public class StringFunctions implements Userpackage, Userfunction
{
    public void add(Rete engine)
    {
        engine.addUserfunction(this);
    }

    public String name()
    {
        return "str-cat";
    }

    public Value call(ValueVector params, Context context) throws ReteException
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < params.size(); i++) sb.append(params.get(i).stringValue());
        return new Value(sb.toString(), Value.STRING);
    }
}
