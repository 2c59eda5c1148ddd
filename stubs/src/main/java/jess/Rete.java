/*
 * The constructs handled here are the ones listed in the class comment, while Jess also has
 * built-ins such as modify, deffunction and defglobal. Here a call to any of those falls through
 * to the Userfunction table and throws "no such function" unless a Userfunction of that name has
 * been added.
 */
package jess;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the Jess rule engine, which no registry serves: a small working forward-chaining
 * engine with naive matching. It keeps templates, facts and rules; run fires, rule by rule in the
 * order they were defined, each activation (a rule and the facts it matched) not fired before, and
 * a fact asserted again under its id counts as changed. Its own functions are deftemplate,
 * deffacts, defrule, assert, retract, printout, bind, if, reset, run, clear and facts; others are
 * added as Userfunctions (the comparison, arithmetic and string ones by their packages). Its lock
 * is not held while a rule's actions run, as they may call back into the engine from elsewhere.
 */
public class Rete
{
    private final ReteDisplay display;
    private final Hashtable functions = new Hashtable();
    private final Vector clearables = new Vector(), resetables = new Vector();
    private final Hashtable templates = new Hashtable();
    private final Vector rules = new Vector(), deffacts = new Vector();
    private final Vector facts = new Vector();       // stored copies of the asserted data
    private final Hashtable timeTags = new Hashtable(); // fact id -> Integer, bumped on change
    private final HashSet fired = new HashSet();
    private int nextId, time;
    final Context global = new Context(this, new Hashtable());

    public Rete(ReteDisplay display)
    {
        this.display = display;
    }

    public void addUserfunction(Userfunction f)
    {
        functions.put(f.name(), f);
    }

    public void addUserpackage(Userpackage p)
    {
        p.add(this);
    }

    public void addClearable(Clearable c)
    {
        clearables.addElement(c);
    }

    public void addResetable(Resetable r)
    {
        resetables.addElement(r);
    }

    public PrintStream errStream()
    {
        return display != null ? display.stderr() : System.err;
    }

    PrintStream outStream()
    {
        return display != null ? display.stdout() : System.out;
    }

    public Value executeCommand(String command) throws ReteException
    {
        return new Jesp(new ByteArrayInputStream(command.getBytes()), this).parse(false);
    }

    synchronized Deftemplate template(String name)
    {
        Deftemplate t = (Deftemplate) templates.get(name);
        if (t == null) templates.put(name, t = new Deftemplate(name));
        return t;
    }

    // ---- facts

    /**
     * Asserts the fact and writes its id into it; a fact carrying the id of one held is that fact
     * changed. Returns the id, or -1 when an equal fact is already held.
     */
    public synchronized int assert_(ValueVector fact) throws ReteException
    {
        int id = fact.get(2).factIDValue();
        int at = indexOf(id);
        if (at < 0)
        {
            if (find(fact) >= 0) return -1;
            fact.set(new Value(id = nextId++, Value.FACT_ID), 2);
            facts.addElement(fact.copy());
        }
        else
            facts.setElementAt(fact.copy(), at);
        timeTags.put(Integer.valueOf(id), Integer.valueOf(time++));
        if (display != null) display.assertFact(fact);
        return id;
    }

    /** Retracts the fact with the id it carries, or else an equal fact. */
    public synchronized void retract(ValueVector fact) throws ReteException
    {
        int at = indexOf(fact.get(2).factIDValue());
        if (at < 0) at = find(fact);
        if (at < 0) return;
        ValueVector gone = (ValueVector) facts.elementAt(at);
        facts.removeElementAt(at);
        timeTags.remove(Integer.valueOf(gone.get(2).factIDValue()));
        if (display != null) display.retractFact(gone);
    }

    synchronized void retract(int id) throws ReteException
    {
        int at = indexOf(id);
        if (at >= 0) retract((ValueVector) facts.elementAt(at));
    }

    /** The facts held, each as its data. */
    public synchronized Enumeration listFacts()
    {
        return ((Vector) facts.clone()).elements();
    }

    private int indexOf(int id) throws ReteException
    {
        for (int i = 0; id >= 0 && i < facts.size(); i++)
            if (((ValueVector) facts.elementAt(i)).get(2).factIDValue() == id) return i;
        return -1;
    }

    private int find(ValueVector fact)
    {
        for (int i = 0; i < facts.size(); i++)
        {
            ValueVector f = (ValueVector) facts.elementAt(i);
            boolean same = f.size() == fact.size() && f.get(0).equals(fact.get(0));
            for (int j = 3; same && j < f.size(); j++) same = f.get(j).equals(fact.get(j));
            if (same) return i;
        }
        return -1;
    }

    // ---- reset, clear, run

    public void reset() throws ReteException
    {
        synchronized (this)
        {
            facts.removeAllElements();
            timeTags.clear();
            fired.clear();
        }
        assertSpec(new ValueVector().add(new Value("initial-fact", Value.ATOM)), global);
        for (int i = 0; i < deffacts.size(); i++)
        {
            Vector specs = ((Deffacts) deffacts.elementAt(i)).facts;
            for (int j = 0; j < specs.size(); j++) assertSpec(((Value) specs.elementAt(j)).listValue(), global);
        }
        for (int i = 0; i < resetables.size(); i++) ((Resetable) resetables.elementAt(i)).reset();
    }

    public void clear()
    {
        synchronized (this)
        {
            facts.removeAllElements();
            timeTags.clear();
            fired.clear();
            rules.removeAllElements();
            deffacts.removeAllElements();
            templates.clear();
        }
        for (int i = 0; i < clearables.size(); i++) ((Clearable) clearables.elementAt(i)).clear();
    }

    /** Fires activations until none is left; returns how many fired. */
    public int run() throws ReteException
    {
        int n = 0;
        while (true)
        {
            Object[] a; // rule, bindings
            synchronized (this)
            {
                a = nextActivation();
                if (a == null) return n;
            }
            Defrule rule = (Defrule) a[0];
            if (display != null) display.fireRule(rule);
            Context c = new Context(this, (Hashtable) a[1]);
            for (int i = 0; i < rule.actions.size(); i++) eval((Value) rule.actions.elementAt(i), c);
            n++;
        }
    }

    private Object[] nextActivation() throws ReteException
    {
        for (int r = 0; r < rules.size(); r++)
        {
            Defrule rule = (Defrule) rules.elementAt(r);
            Object[] a = match(rule, 0, new Hashtable(), rule.name);
            if (a != null) return a;
        }
        return null;
    }

    /** The first activation of the rule from condition i on not fired before, marked fired. */
    private Object[] match(Defrule rule, int i, Hashtable b, String key) throws ReteException
    {
        if (i == rule.kinds.size())
        {
            if (!fired.add(key)) return null;
            return new Object[] { rule, b };
        }
        String kind = (String) rule.kinds.elementAt(i);
        Value p = (Value) rule.patterns.elementAt(i);
        if (kind.equals("test"))
            return isTrue(eval(p, new Context(this, b))) ? match(rule, i + 1, b, key) : null;
        for (int f = 0; f < facts.size(); f++)
        {
            ValueVector fact = (ValueVector) facts.elementAt(f);
            Hashtable nb = (Hashtable) b.clone();
            if (!matchFact(p.listValue(), fact, nb)) continue;
            if (kind.equals("not")) return null;
            String var = (String) rule.factVars.elementAt(i);
            if (var.length() > 0) nb.put(var, fact.get(2));
            Object[] a = match(rule, i + 1, nb, key + " " + fact.get(2).factIDValue() + "/" + timeTags.get(Integer.valueOf(fact.get(2).factIDValue())));
            if (a != null) return a;
        }
        return kind.equals("not") ? match(rule, i + 1, b, key) : null;
    }

    private boolean matchFact(ValueVector p, ValueVector fact, Hashtable b) throws ReteException
    {
        if (!p.get(0).equals(fact.get(0))) return false;
        if (fact.get(1).descriptorValue() == Value.UNORDERED_FACT)
        {
            Deftemplate t = template(fact.get(0).stringValue());
            for (int i = 1; i < p.size(); i++)
            {
                ValueVector slot = p.get(i).listValue();
                int at = 3 + t.slot(slot.get(0).stringValue());
                if (at >= fact.size() || !matchField(slot.get(1), fact.get(at), b)) return false;
            }
            return true;
        }
        return matchFields(p, 1, fact, 3, b);
    }

    private boolean matchFields(ValueVector p, int pi, ValueVector fact, int fi, Hashtable b) throws ReteException
    {
        if (pi == p.size()) return fi == fact.size();
        Value field = p.get(pi);
        if (field.type() == Value.MULTIVARIABLE)
        {
            for (int end = fi; end <= fact.size(); end++)
            {
                ValueVector rest = new ValueVector();
                for (int k = fi; k < end; k++) rest.add(fact.get(k));
                Hashtable nb = (Hashtable) b.clone();
                if (matchField(new Value(field.stringValue(), Value.VARIABLE), new Value(rest, Value.LIST), nb)
                    && matchFields(p, pi + 1, fact, end, nb))
                {
                    b.putAll(nb);
                    return true;
                }
            }
            return false;
        }
        return fi < fact.size() && matchField(field, fact.get(fi), b) && matchFields(p, pi + 1, fact, fi + 1, b);
    }

    private boolean matchField(Value p, Value v, Hashtable b) throws ReteException
    {
        if (p.type() != Value.VARIABLE) return p.equals(v);
        String name = p.stringValue();
        if (name.length() == 0) return true;
        Value bound = (Value) b.get(name);
        if (bound == null) b.put(name, v);
        return bound == null || bound.equals(v);
    }

    static boolean isTrue(Value v)
    {
        return !(v.type() == Value.ATOM && v.equals("FALSE"));
    }

    // ---- evaluation

    Value eval(Value v, Context c) throws ReteException
    {
        if (v.type() == Value.VARIABLE || v.type() == Value.MULTIVARIABLE)
        {
            Value bound = (Value) c.vars.get(v.stringValue());
            if (bound == null) bound = (Value) global.vars.get(v.stringValue());
            if (bound == null) throw new ReteException("eval", "unbound variable", v.toString());
            return bound;
        }
        return v.type() == Value.FUNCALL ? call(v.listValue(), c) : v;
    }

    private Value call(ValueVector form, Context c) throws ReteException
    {
        String name = form.get(0).stringValue();
        if (name.equals("deftemplate")) return deftemplate(form);
        if (name.equals("deffacts")) return deffacts(form);
        if (name.equals("defrule")) return defrule(form);
        if (name.equals("if"))
        {
            // The word after the condition is skipped without checking that it is "then", whereas
            // Jess requires the then keyword and reports an error without it.
            int then = 2, other = form.size();
            for (int i = 2; i < form.size(); i++) if (form.get(i).equals("else")) other = i;
            boolean yes = isTrue(eval(form.get(1), c));
            Value result = Funcall.FALSE();
            for (int i = yes ? then + 1 : other + 1; i < (yes ? other : form.size()); i++) result = eval(form.get(i), c);
            return result;
        }
        if (name.equals("assert"))
        {
            Value result = Funcall.FALSE();
            for (int i = 1; i < form.size(); i++)
            {
                int id = assertSpec(form.get(i).listValue(), c);
                result = id < 0 ? Funcall.FALSE() : new Value(id, Value.FACT_ID);
            }
            return result;
        }
        ValueVector args = new ValueVector().add(form.get(0));
        for (int i = 1; i < form.size(); i++)
        {
            Value a = name.equals("bind") && i == 1 ? form.get(i) : eval(form.get(i), c);
            if (form.get(i).type() == Value.MULTIVARIABLE)
                for (int k = 0; k < a.listValue().size(); k++) args.add(a.listValue().get(k));
            else args.add(a);
        }
        if (name.equals("bind"))
        {
            c.vars.put(args.get(1).stringValue(), args.get(2));
            return args.get(2);
        }
        if (name.equals("retract"))
        {
            for (int i = 1; i < args.size(); i++) retract(args.get(i).factIDValue());
            return Funcall.TRUE();
        }
        // The router argument (args.get(1), such as t) is ignored, so all output goes to
        // outStream. Jess instead sends printout to the router it names.
        if (name.equals("printout"))
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 2; i < args.size(); i++)
                sb.append(args.get(i).equals("crlf") ? "\n" : args.get(i).type() == Value.STRING ? args.get(i).stringValue() : args.get(i).toString());
            outStream().print(sb);
            outStream().flush();
            return Funcall.TRUE();
        }
        if (name.equals("reset"))
        {
            reset();
            return Funcall.TRUE();
        }
        if (name.equals("clear"))
        {
            clear();
            return Funcall.TRUE();
        }
        // Any limit argument is ignored, so this always fires until no activation is left. In
        // Jess, (run n) stops after n rules have fired.
        if (name.equals("run")) return new Value(run(), Value.INTEGER);
        if (name.equals("facts"))
        {
            int n = 0;
            for (Enumeration e = listFacts(); e.hasMoreElements(); n++)
            {
                ValueVector f = (ValueVector) e.nextElement();
                outStream().println("f-" + f.get(2).factIDValue() + "   " + new Fact(f, this));
            }
            outStream().println("For a total of " + n + " facts.");
            return Funcall.TRUE();
        }
        Userfunction f = (Userfunction) functions.get(name);
        if (f == null) throw new ReteException("call", "no such function:", name);
        return f.call(args, c);
    }

    /** Asserts a fact written as (head field...) or, for a template, (head (slot value)...). */
    private int assertSpec(ValueVector spec, Context c) throws ReteException
    {
        String head = spec.get(0).stringValue();
        boolean unordered;
        synchronized (this)
        {
            unordered = templates.containsKey(head);
        }
        Fact fact = new Fact(head, unordered ? Value.UNORDERED_FACT : Value.ORDERED_FACT, this);
        for (int i = 1; i < spec.size(); i++)
        {
            if (unordered)
            {
                ValueVector slot = spec.get(i).listValue();
                fact.addValue(slot.get(0).stringValue(), eval(slot.get(1), c));
                continue;
            }
            Value v = eval(spec.get(i), c);
            if (spec.get(i).type() == Value.MULTIVARIABLE)
                for (int k = 0; k < v.listValue().size(); k++) fact.addValue(v.listValue().get(k));
            else fact.addValue(v);
        }
        return assert_(fact.factData());
    }

    /** The index after the construct's name and its optional comment. */
    private static int body(ValueVector form)
    {
        return form.size() > 2 && form.get(2).type() == Value.STRING ? 3 : 2;
    }

    private Value deftemplate(ValueVector form) throws ReteException
    {
        Deftemplate t = new Deftemplate(form.get(1).stringValue());
        for (int i = body(form); i < form.size(); i++)
        {
            ValueVector slot = form.get(i).listValue();
            int at = t.slot(slot.get(1).stringValue());
            for (int k = 2; k < slot.size(); k++)
            {
                ValueVector option = slot.get(k).listValue();
                if (option.get(0).equals("default")) t.defaults.setElementAt(option.get(1), at);
            }
        }
        synchronized (this)
        {
            templates.put(t.name, t);
        }
        if (display != null) display.addDeftemplate(t);
        return Funcall.TRUE();
    }

    private Value deffacts(ValueVector form) throws ReteException
    {
        Deffacts d = new Deffacts(form.get(1).stringValue());
        for (int i = body(form); i < form.size(); i++) d.facts.addElement(form.get(i));
        synchronized (this)
        {
            deffacts.addElement(d);
        }
        if (display != null) display.addDeffacts(d);
        return Funcall.TRUE();
    }

    private Value defrule(ValueVector form) throws ReteException
    {
        Defrule r = new Defrule(form.get(1).stringValue());
        int i = body(form);
        for (; i < form.size() && !form.get(i).equals("=>"); i++)
        {
            String var = "";
            if (form.get(i).type() == Value.VARIABLE && i + 2 < form.size() && form.get(i + 1).equals("<-"))
            {
                var = form.get(i).stringValue();
                i += 2;
            }
            ValueVector ce = form.get(i).listValue();
            // Declarations such as salience are skipped, so they never change the firing order. In
            // Jess, a higher salience makes a rule's activations fire first.
            if (ce.get(0).equals("declare")) continue;
            String kind = ce.get(0).equals("test") ? "test" : ce.get(0).equals("not") ? "not" : "pattern";
            r.kinds.addElement(kind);
            r.patterns.addElement(kind.equals("pattern") ? form.get(i) : ce.get(1));
            r.factVars.addElement(var);
        }
        if (i == form.size()) throw new ReteException("defrule", "no => in rule", r.name);
        for (i++; i < form.size(); i++) r.actions.addElement(form.get(i));
        synchronized (this)
        {
            for (int k = 0; k < rules.size(); k++)
                if (((Defrule) rules.elementAt(k)).name.equals(r.name)) rules.removeElementAt(k);
            rules.addElement(r);
        }
        if (display != null) display.addDefrule(r);
        return Funcall.TRUE();
    }
}
