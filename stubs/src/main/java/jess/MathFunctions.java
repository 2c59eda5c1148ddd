package jess;

/** Stand-in for Jess: arithmetic (+, -, *, /); integers stay integers except through /. */
public class MathFunctions implements Userpackage
{
    /**
     * Only these four operators are registered here, while Jess itself also provides functions
     * such as abs, max, min and sqrt; a call to any of those ends in the engine's "no such
     * function" error unless a Userfunction of that name is added.
     */
    private static final String[] NAMES = { "+", "-", "*", "/" };

    public void add(Rete engine)
    {
        for (int i = 0; i < NAMES.length; i++) engine.addUserfunction(new Operation(NAMES[i]));
    }

    static class Operation implements Userfunction
    {
        private final String name;

        Operation(String name)
        {
            this.name = name;
        }

        public String name()
        {
            return name;
        }

        public Value call(ValueVector params, Context context) throws ReteException
        {
            double r = params.get(1).floatValue();
            boolean integer = !name.equals("/");
            for (int i = 1; i < params.size(); i++)
            {
                integer &= params.get(i).type() == Value.INTEGER;
                double x = params.get(i).floatValue();
                if (i > 1) r = name.equals("+") ? r + x : name.equals("-") ? r - x : name.equals("*") ? r * x : r / x;
            }
            if (params.size() == 2 && name.equals("-")) r = -r;
            return integer ? new Value((int) r, Value.INTEGER) : new Value(r, Value.FLOAT);
        }
    }
}
