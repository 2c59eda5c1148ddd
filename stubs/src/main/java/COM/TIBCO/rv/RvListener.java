package COM.TIBCO.rv;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): a subscription of a session to a subject.
 */
public class RvListener
{
    final String subject;
    final RvDataCallback callback;

    RvListener(String subject, RvDataCallback callback)
    {
        this.subject = subject;
        this.callback = callback;
    }
}
