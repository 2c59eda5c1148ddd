package COM.TIBCO.rv;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): what a listener is given each message of its subject.
 */
public interface RvDataCallback
{
    void onData(String subject, RvSender replySender, Object data, RvListener listener);
}
