package nntp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Stand-in for a news (NNTP) server, which no registry serves: a small loopback server that takes
 * the POST command as PutNews (through NNTPClient) sends it. Each folder of the spool folder is a
 * newsgroup; a posted article is stored as the next numbered file of each folder its Newsgroups
 * header names, and an article naming no carried group is refused with 441.
 * Usage: NewsServer PORT SPOOLDIR
 */
public class NewsServer
{
    private final File spool;

    public NewsServer(File spool)
    {
        this.spool = spool;
    }

    public static void main(String[] args) throws IOException
    {
        new NewsServer(new File(args[1])).serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
    }

    public void serve(ServerSocket server) throws IOException
    {
        while (true)
        {
            Socket s = server.accept();
            new Thread(() -> session(s), "NNTP session").start();
        }
    }

    void session(Socket s)
    {
        try (Socket socket = s)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("200 news stand-in ready, posting allowed\r\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null)
            {
                String command = line.trim().toUpperCase();
                if (command.equals("QUIT"))
                {
                    out.print("205 closing\r\n");
                    out.flush();
                    return;
                }
                if (command.equals("POST"))
                {
                    out.print("340 send article, end with a single period\r\n");
                    out.flush();
                    StringBuffer article = new StringBuffer();
                    while ((line = in.readLine()) != null && !line.equals("."))
                        article.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                    out.print(store(article.toString()) ? "240 article posted\r\n" : "441 no newsgroup carried here\r\n");
                }
                else out.print("500 command not recognized\r\n");
                out.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Stores the article in each carried group its Newsgroups header names; false if none. */
    synchronized boolean store(String article) throws IOException
    {
        String groups = "";
        for (StringTokenizer lines = new StringTokenizer(article, "\r\n"); lines.hasMoreTokens();)
        {
            String header = lines.nextToken();
            if (header.regionMatches(true, 0, "Newsgroups:", 0, 11))
            {
                groups = header.substring(11);
                break;
            }
        }
        boolean stored = false;
        for (StringTokenizer st = new StringTokenizer(groups, ", \t"); st.hasMoreTokens();)
        {
            File group = new File(spool, st.nextToken());
            if (!group.isDirectory()) continue;
            int number = group.list().length + 1;
            try (FileWriter w = new FileWriter(new File(group, Integer.toString(number))))
            {
                w.write(article);
            }
            stored = true;
        }
        return stored;
    }
}
