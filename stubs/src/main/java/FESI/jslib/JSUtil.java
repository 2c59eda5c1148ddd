package FESI.jslib;

/**
 * Stand-in for FESI's entry point (outside code that no registry serves): an evaluator over
 * Rhino. Rhino's standard objects give scripts Java access (FESI's JavaAccess extension); the
 * other extension names are accepted and have no counterpart here.
 */
public class JSUtil
{
    public static JSGlobalObject makeEvaluator(String[] extensions) throws JSException
    {
        return new JSGlobalObject();
    }
}
