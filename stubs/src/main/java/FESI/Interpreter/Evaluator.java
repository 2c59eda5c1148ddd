package FESI.Interpreter;

/**
 * Stand-in for FESI's evaluator (outside code that no registry serves). The program only looks
 * for this class to know an ECMAScript interpreter is there; see FESI.jslib.JSUtil.
 */
public class Evaluator
{
}
