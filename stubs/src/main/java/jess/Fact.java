package jess;

/**
 * Stand-in for Jess: builds a fact's data, laid out as the rules package indexes it: [0] head,
 * [1] descriptor (128 ordered, 256 unordered), [2] fact id (-1 until asserted), [3...] the
 * fields of an ordered fact or the slots of an unordered one in its template's order.
 */
public class Fact
{
    private final ValueVector data;
    private final Deftemplate template;

    public Fact(String name, int type, Rete engine)
    {
        data = new ValueVector().add(new Value(name, Value.ATOM)).add(new Value(type, Value.DESCRIPTOR)).add(new Value(-1, Value.FACT_ID));
        template = type == Value.UNORDERED_FACT ? engine.template(name) : null;
        if (template != null)
            for (int i = 0; i < template.defaults.size(); i++) data.add((Value) template.defaults.elementAt(i));
    }

    public Fact(ValueVector data, Rete engine) throws ReteException
    {
        this.data = data;
        template = data.get(1).descriptorValue() == Value.UNORDERED_FACT ? engine.template(data.get(0).stringValue()) : null;
    }

    public void addValue(Value v)
    {
        data.add(v);
    }

    public void addValue(String s, int type)
    {
        data.add(new Value(s, type));
    }

    public void addValue(int i, int type)
    {
        data.add(new Value(i, type));
    }

    public void addValue(double d, int type)
    {
        data.add(new Value(d, type));
    }

    /** Sets the named slot of an unordered fact. */
    public void addValue(String slot, Value v)
    {
        data.set(v, 3 + template.slot(slot));
    }

    public Value findValue(String slot)
    {
        int i = 3 + template.slot(slot);
        return i < data.size() ? data.get(i) : new Value("nil", Value.ATOM);
    }

    public ValueVector factData()
    {
        return data;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("(").append(data.get(0));
        for (int i = 3; i < data.size(); i++)
        {
            if (template == null) sb.append(' ').append(data.get(i));
            else sb.append(" (").append(template.slots.elementAt(i - 3)).append(' ').append(data.get(i)).append(')');
        }
        return sb.append(')').toString();
    }
}
