package COM.TIBCO.rv;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): sends messages of bytes on a subject through its session's daemon.
 */
public class RvSender
{
    private final RvSession session;
    private final String subject;

    RvSender(RvSession session, String subject)
    {
        this.session = session;
        this.subject = subject;
    }

    public void send(Object data) throws RvException
    {
        if (!(data instanceof RvOpaque)) throw new RvException("only RvOpaque messages are carried");
        session.write("SEND " + subject, ((RvOpaque) data).contents);
    }
}
