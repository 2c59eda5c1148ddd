package COM.TIBCO.rv;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): a failure of a session.
 */
public class RvException extends Exception
{
    public RvException(String message)
    {
        super(message);
    }
}
