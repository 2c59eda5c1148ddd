package jess;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Jess: reads the rule language from a stream, one form at a time, and has the engine
 * run each form as soon as it is read (so a console stream works line by line).
 */
public class Jesp
{
    private static final Value CLOSE = new Value(")", Value.ATOM);
    private final InputStream in;
    private final Rete engine;
    private int peeked = -2;

    public Jesp(InputStream in, Rete engine)
    {
        this.in = in;
        this.engine = engine;
    }

    /** Runs each form up to the end of the stream; returns the last one's value. */
    public Value parse(boolean prompt) throws ReteException
    {
        Value result = Funcall.TRUE();
        for (Value form = read(); form != null; form = read())
        {
            if (form == CLOSE) throw new ReteException("Jesp", "unbalanced", ")");
            result = engine.eval(form, engine.global);
        }
        return result;
    }

    private int next() throws ReteException
    {
        int c = peeked;
        peeked = -2;
        try
        {
            return c != -2 ? c : in.read();
        }
        catch (IOException e)
        {
            throw new ReteException("Jesp", "cannot read:", e.toString());
        }
    }

    /** The next form, CLOSE for a ")", or null at the end of the stream. */
    private Value read() throws ReteException
    {
        int c = next();
        while (c == ';' || Character.isWhitespace(c))
        {
            if (c == ';') while (c != '\n' && c != -1) c = next();
            else c = next();
        }
        if (c == -1) return null;
        if (c == ')') return CLOSE;
        if (c == '(')
        {
            ValueVector list = new ValueVector();
            for (Value v = read(); v != CLOSE; v = read())
            {
                if (v == null) throw new ReteException("Jesp", "unexpected end of input in", "(" + list + " ...");
                list.add(v);
            }
            return new Value(list, Value.FUNCALL);
        }
        StringBuffer sb = new StringBuffer();
        if (c == '"')
        {
            for (c = next(); c != '"'; c = next())
            {
                if (c == -1) throw new ReteException("Jesp", "unterminated string", "\"" + sb);
                if (c == '\\') c = next();
                sb.append((char) c);
            }
            return new Value(sb.toString(), Value.STRING);
        }
        for (; c != -1 && !Character.isWhitespace(c) && "()\";".indexOf(c) < 0; c = next()) sb.append((char) c);
        peeked = c;
        String s = sb.toString();
        if (s.startsWith("$?")) return new Value(s.substring(2), Value.MULTIVARIABLE);
        if (s.startsWith("?")) return new Value(s.substring(1), Value.VARIABLE);
        try
        {
            return new Value(Integer.parseInt(s), Value.INTEGER);
        }
        catch (NumberFormatException e)
        {
        }
        try
        {
            if (Character.isDigit(s.charAt(s.length() - 1))) return new Value(Double.parseDouble(s), Value.FLOAT);
        }
        catch (NumberFormatException e)
        {
        }
        return new Value(s, Value.ATOM);
    }
}
