package jess;

/**
 * Stand-in for the Jess rule engine (no registry serves it): an error of the engine, a rule or a
 * user function, naming where it happened, what went wrong and the data involved.
 */
public class ReteException extends Exception
{
    public ReteException(String routine, String message, String data)
    {
        super(routine + ": " + message + " " + data);
    }
}
