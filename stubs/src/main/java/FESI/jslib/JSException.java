package FESI.jslib;

/**
 * Stand-in for FESI's script exception (outside code that no registry serves): a script that
 * does not compile or that throws.
 */
public class JSException extends Exception
{
    public JSException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
