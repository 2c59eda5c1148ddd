/*
 * Talks POP3 over one socket: connect opens it and reads the greeting, then each command sends one
 * line and turns the reply into a PopStatus. Commands must follow connect; before it, or after
 * close, they answer not connected without touching the network. Nothing here throws: I/O and
 * port-number failures come back as a status that is not OK, with the exception text as its
 * response.
 */
package org.mitre.pam.util.popmail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A POP3 client (RFC 1939) for one account. The host may carry a port, "host:port"; the default
 * port is 110. A failure to reach the server is an answer that is not OK.
 */
public class Pop3
{
    static final int DEFAULT_PORT = 110;
    private final String host, user, password;
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    public Pop3(String host, String user, String password)
    {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    /** Opens the connection and reads the server's greeting. */
    public PopStatus connect()
    {
        try
        {
            // For "host:995" the name before the colon is used and 995 is parsed as the port; a
            // non-numeric port lands in the NumberFormatException catch.
            int colon = host.indexOf(':');
            socket = colon < 0 ? new Socket(host, DEFAULT_PORT)
                : new Socket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            out = new PrintWriter(socket.getOutputStream(), true);
            return status(in.readLine(), null);
        }
        catch (IOException | NumberFormatException e)
        {
            return new PopStatus(false, e.toString(), new String[0]);
        }
    }

    public PopStatus login()
    {
        PopStatus status = command("USER " + user, false);
        // The password is sent only if the server accepted the user name; otherwise the USER
        // failure is returned.
        return status.OK() ? command("PASS " + password, false) : status;
    }

    public PopStatus stat()
    {
        return command("STAT", false);
    }

    /** Fetches a message; its lines, un-dot-stuffed, are the answer's Responses(). */
    public PopStatus retr(int message)
    {
        return command("RETR " + message, true);
    }

    public PopStatus dele(int message)
    {
        return command("DELE " + message, false);
    }

    public PopStatus rset()
    {
        return command("RSET", false);
    }

    public PopStatus quit()
    {
        return command("QUIT", false);
    }

    public void close()
    {
        try
        {
            if (socket != null) socket.close();
        }
        catch (IOException e)
        {
        }
        // Clearing the socket makes later commands report not connected.
        socket = null;
    }

    private PopStatus command(String command, boolean multiLine)
    {
        if (socket == null) return new PopStatus(false, "-ERR not connected", new String[0]);
        try
        {
            // Lines end with CR LF, as POP3 requires, whatever the platform's line separator.
            out.print(command + "\r\n");
            out.flush();
            String line = in.readLine();
            Vector lines = null;
            // Only a positive reply has a body to read; a -ERR reply is a single line.
            if (multiLine && line != null && line.startsWith("+OK"))
            {
                lines = new Vector();
                String l;
                // A line of just "." ends the body; if the connection closes first, the lines read
                // so far are kept.
                while ((l = in.readLine()) != null && !l.equals("."))
                {
                    // Un-dot-stuffing: a line sent as "..x" stands for ".x".
                    lines.addElement(l.startsWith("..") ? l.substring(1) : l);
                }
            }
            return status(line, lines);
        }
        catch (IOException e)
        {
            return new PopStatus(false, e.toString(), new String[0]);
        }
    }

    private static PopStatus status(String line, Vector lines)
    {
        String[] rest = new String[lines == null ? 0 : lines.size()];
        if (lines != null) lines.copyInto(rest);
        return new PopStatus(line != null && line.startsWith("+OK"), line == null ? "-ERR connection closed" : line, rest);
    }
}
