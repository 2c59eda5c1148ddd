package COM.TIBCO.rv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for TIBCO Rendezvous (outside code that no registry serves): the daemon, on loopback, that carries each message sent on a subject to the sessions
 * listening on it. Usage: Rvd PORT
 */
public class Rvd
{
    private final Hashtable listening = new Hashtable(); // subject -> Vector of DataOutputStream

    public static void main(String[] args) throws IOException
    {
        // Binds to loopback only, so unlike TIBCO's rvd it carries messages only between sessions
        // on the same host.
        new Rvd().serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
    }

    public void serve(ServerSocket server) throws IOException
    {
        while (true)
        {
            Socket s = server.accept();
            new Thread(() -> session(s), "Rvd session").start();
        }
    }

    private void session(Socket s)
    {
        try (s; DataInputStream in = new DataInputStream(s.getInputStream()))
        {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true)
            {
                String[] command = in.readUTF().split(" ", 2);
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                if (command[0].equals("LISTEN")) subscribers(command[1]).addElement(out);
                else if (command[0].equals("SEND")) relay(command[1], bytes);
            }
        }
        catch (IOException e)
        {
        }
    }

    private synchronized Vector subscribers(String subject)
    {
        Vector v = (Vector) listening.get(subject);
        if (v == null) listening.put(subject, v = new Vector());
        return v;
    }

    private void relay(String subject, byte[] bytes)
    {
        for (Object o : new Vector(subscribers(subject)))
        {
            DataOutputStream out = (DataOutputStream) o;
            try
            {
                synchronized (out)
                {
                    out.writeUTF("DATA " + subject);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            }
            catch (IOException e)
            {
                subscribers(subject).removeElement(out);
            }
        }
    }
}
