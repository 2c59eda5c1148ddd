package toc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Stand-in for the instant-message service's TOC server (a server that is gone; not rebuilt):
 * a small relay on loopback for the TOC protocol as AIMDriver speaks it. A client sends
 * "FLAPON", gets the sign-on frame, signs on with toc_signon (the password roasted), and is
 * answered SIGN_ON, or ERROR:980 for an unknown user or a wrong password; toc_send_im is relayed
 * to the named user, if signed on, as IM_IN, else the sender gets ERROR:901.
 * Usage: TocServer PORT USER:PASSWORD...
 */
public class TocServer
{
    private static final int[] ROAST = { 84, 105, 99, 47, 84, 111, 99 };
    private final Hashtable passwords = new Hashtable(); // normalized user -> password
    private final Hashtable online = new Hashtable();    // normalized user -> Client

    public static void main(String[] args) throws IOException
    {
        TocServer server = new TocServer();
        for (int i = 1; i < args.length; i++) server.addUser(args[i]);
        server.serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
    }

    public void addUser(String userColonPassword)
    {
        int colon = userColonPassword.indexOf(':');
        passwords.put(userColonPassword.substring(0, colon).toLowerCase(), userColonPassword.substring(colon + 1));
    }

    public void serve(ServerSocket server) throws IOException
    {
        while (true)
        {
            Client c = new Client(server.accept());
            new Thread(c::run, "TOC client").start();
        }
    }

    static String unroast(String roasted)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 2; i + 1 < roasted.length(); i += 2)
            sb.append((char) (Integer.parseInt(roasted.substring(i, i + 2), 16) ^ ROAST[(i / 2 - 1) % ROAST.length]));
        return sb.toString();
    }

    /** The text of a quoted, backslash-escaped argument. */
    static String unquote(String s)
    {
        s = s.trim();
        if (s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return s.replaceAll("\\\\(.)", "$1");
    }

    class Client
    {
        final Socket socket;
        DataOutputStream out;
        String user;
        int seq;

        Client(Socket socket)
        {
            this.socket = socket;
        }

        synchronized void send(String text) throws IOException
        {
            byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
            out.writeByte('*');
            out.writeByte(2);
            out.writeShort(seq++ & 0xffff);
            out.writeShort(b.length);
            out.write(b);
            out.flush();
        }

        void run()
        {
            try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream()))
            {
                out = new DataOutputStream(s.getOutputStream());
                in.readFully(new byte[10]); // FLAPON\r\n\r\n
                synchronized (this)
                {
                    out.writeByte('*');
                    out.writeByte(1);
                    out.writeShort(seq++);
                    out.writeShort(4);
                    out.writeInt(1);
                    out.flush();
                }
                while (true)
                {
                    if (in.readByte() != '*') return;
                    int type = in.readByte();
                    in.readUnsignedShort();
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    if (type == 2) command(new String(b, StandardCharsets.ISO_8859_1).replace("\0", ""));
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                if (user != null) online.remove(user);
            }
        }

        void command(String line) throws IOException
        {
            String[] w = line.split(" ", 3);
            if (w[0].equals("toc_signon"))
            {
                String[] a = line.split(" ");
                String name = a[3].toLowerCase();
                if (!unroast(a[4]).equals(passwords.get(name)))
                {
                    send("ERROR:980");
                    return;
                }
                user = name;
                online.put(name, this);
                send("SIGN_ON:TOC1.0");
            }
            else if (w[0].equals("toc_send_im") && user != null)
            {
                Client to = (Client) online.get(w[1].toLowerCase());
                if (to == null) send("ERROR:901:" + w[1]);
                else to.send("IM_IN:" + user + ":F:" + unquote(w[2]));
            }
        }
    }
}
