package COM.TIBCO.rv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): a session with a daemon (see Rvd) on a host and port, through which messages go to the
 * sessions listening on their subject.
 */
public class RvSession
{
    private final Socket socket;
    private final DataOutputStream out;
    private final Vector listeners = new Vector();

    public RvSession(String host, Integer port) throws RvException
    {
        try
        {
            socket = new Socket(host, port.intValue());
            out = new DataOutputStream(socket.getOutputStream());
        }
        catch (IOException e)
        {
            throw new RvException("no daemon at " + host + ":" + port + " (" + e.getMessage() + ")");
        }
        Thread reader = new Thread(this::read, "RvSession " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public RvListener newListener(String subject, RvDataCallback callback) throws RvException
    {
        RvListener listener = new RvListener(subject, callback);
        listeners.addElement(listener);
        write("LISTEN " + subject, new byte[0]);
        return listener;
    }

    public RvSender newSender(String subject)
    {
        return new RvSender(this, subject);
    }

    public boolean isValid()
    {
        return !socket.isClosed();
    }

    public void term() throws RvException
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            throw new RvException(e.getMessage());
        }
    }

    /** One frame to the daemon: a command line, then the bytes. */
    synchronized void write(String command, byte[] bytes) throws RvException
    {
        try
        {
            out.writeUTF(command);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
        catch (IOException e)
        {
            throw new RvException(e.getMessage());
        }
    }

    /** Hands each message the daemon relays ("DATA subject") to the listeners of its subject. */
    private void read()
    {
        try (DataInputStream in = new DataInputStream(socket.getInputStream()))
        {
            while (true)
            {
                String subject = in.readUTF().substring("DATA ".length());
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                for (Object o : new Vector(listeners))
                {
                    RvListener l = (RvListener) o;
                    if (l.subject.equals(subject)) l.callback.onData(subject, null, new RvOpaque(bytes), l);
                }
            }
        }
        catch (IOException e)
        {
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }
}
