package COM.TIBCO.rv;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): a message of bytes.
 */
public class RvOpaque
{
    public byte[] contents;

    public RvOpaque(byte[] contents)
    {
        this.contents = contents;
    }
}
