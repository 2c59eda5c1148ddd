package FESI.jslib;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Stand-in for FESI's global object (outside code that no registry serves): a Rhino scope in
 * which scripts run.
 */
public class JSGlobalObject
{
    private final Scriptable scope;

    JSGlobalObject()
    {
        Context cx = Context.enter();
        try
        {
            scope = cx.initStandardObjects();
        }
        finally
        {
            Context.exit();
        }
    }

    /**
     * Runs the text as the body of a function with the named parameters, given the values, and
     * returns what it returns (the Java object for a wrapped one, null for nothing).
     */
    public Object evalAsFunction(String body, String[] names, Object[] values) throws JSException
    {
        Context cx = Context.enter();
        try
        {
            Function f = cx.compileFunction(scope, "function (" + String.join(", ", names) + ") {\n" + body + "\n}", "script", 0, null);
            Object[] args = new Object[values.length];
            for (int i = 0; i < values.length; i++) args[i] = Context.javaToJS(values[i], scope);
            Object result = f.call(cx, scope, scope, args);
            if (result instanceof Wrapper) return ((Wrapper) result).unwrap();
            if (result == null || result instanceof Undefined) return null;
            return Context.jsToJava(result, Object.class);
        }
        catch (RhinoException e)
        {
            throw new JSException(e.getMessage(), e);
        }
        finally
        {
            Context.exit();
        }
    }
}
