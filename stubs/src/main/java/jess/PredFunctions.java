package jess;

/** Stand-in for Jess: comparisons (eq, neq, =, <>, <, >, <=, >=) and and, or, not. */
public class PredFunctions implements Userpackage
{
    private static final String[] NAMES = { "eq", "neq", "=", "<>", "<", ">", "<=", ">=", "and", "or", "not" };

    public void add(Rete engine)
    {
        for (int i = 0; i < NAMES.length; i++) engine.addUserfunction(new Predicate(NAMES[i]));
    }

    static class Predicate implements Userfunction
    {
        private final String name;

        Predicate(String name)
        {
            this.name = name;
        }

        public String name()
        {
            return name;
        }

        /** Each argument after the first against the first (eq, neq) or the one before it. */
        public Value call(ValueVector params, Context context) throws ReteException
        {
            boolean result = !name.equals("or");
            for (int i = 1; i < params.size(); i++)
            {
                // In this stub, <> compares each argument with the one before it, so (<> 1 2 1)
                // gives TRUE. Jess's <> compares the first argument with every later one, so there
                // it gives FALSE.
                Value a = params.get(name.startsWith("eq") || name.equals("neq") ? 1 : i - 1), v = params.get(i);
                boolean ok;
                if (name.equals("and") || name.equals("or") || name.equals("not")) ok = Rete.isTrue(v) != name.equals("not");
                else if (i == 1) continue;
                else if (name.equals("eq")) ok = a.equals(v);
                else if (name.equals("neq")) ok = !a.equals(v);
                else
                {
                    double x = a.floatValue(), y = v.floatValue();
                    ok = name.equals("=") ? x == y : name.equals("<>") ? x != y : name.equals("<") ? x < y
                        : name.equals(">") ? x > y : name.equals("<=") ? x <= y : x >= y;
                }
                if (name.equals("or") ? ok : !ok) return name.equals("or") ? Funcall.TRUE() : Funcall.FALSE();
            }
            return result ? Funcall.TRUE() : Funcall.FALSE();
        }
    }
}
