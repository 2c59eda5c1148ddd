package org.mitre.pam.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Reporter;

/**
 * A simple FTP client implementation.  
 * Some assumptions are made within this implementation, since we 
 * are not building a client that needs full functionality.
 *
 * This class may be used as a library, and included in another piece of code.
 *
 */
public class FTP {

    /**
     * Default data connection port
     */
    protected static final int DEFAULT_DATA_PORT = 20;
    /**
     * Default control connection port
     */
    protected static final int DEFAULT_CONTROL_PORT = 21;

    /**
     * "CWD". Change Working Directory
     */
    public static final String CWD = "CWD";

    /**
     * "LIST". List files
     */
    public static final String LIST = "LIST";

    /**
     * "MKD". Make Directory
     */
    public static final String MKD = "MKD";

    /**
     * "PWD". Print Working Directory
     */
    public static final String PWD = "PWD";

    /**
     * "QUIT"
     */
    public static final String QUIT = "QUIT";

    /**
     * "RETR". Retrieve/get file
     */
    public static final String RETR = "RETR";

    /**
     * "STOR". store/put file
     */
    public static final String STOR = "STOR";

    /**
     * "DELE". Delete file, (cannot delete directory)
     */
    public static final String DELE = "DELE";


    /**
     * Make directory if not exist, recursively going down through the path.
     */
    public static final String RMKD = "RMKD";

    /**
     * Tag passed with every debug message from this class, so the reporter can group FTP traffic.
     */
    private static final String DEBUG_KEY = "FTP";

    /**
     * Input stream from the server
     */
    protected BufferedReader serverInputStream = null;


    /**
     * Output stream to the server
     */
    protected BufferedWriter serverOutputStream = null;

    /**
     * Host to connect to
     */
    protected String host;

    /**
     * User to log in as
     */
    protected String user;

    /**
     * Password
     */
    protected String pass;

    /**
     * Port of the host
     */
    protected int port;



    /**
     * Create a Socket for connection to the server
     */
    protected Socket server = null;

    /**
     * Server response, hold information returned by client actions like 
     * connect().
     */
    protected String response = new String();

    /**
     * The lines of the server response to a command, which let you 
     * know if the command was successful, etc.
     */
    protected String[] responses = null;

    /**
     * Data gathered from the connection
     */
    protected String[] data = null;

    /**
     * Connection flag
     */
    protected boolean connected = false;

    /**
     * Receives every server reply line as a debug message and the sendPort warning; must be
     * non-null before any reply is read.
     */
    protected Reporter reporter;

    /**
     * Creates an FTP object in preparation of a connection.  This only 
     * supports the default port of 21.
     * 
     * @param host The name or IP address of the host
     * @param user The username to connect with
     * @param pass The password to log in with
     */
    public FTP(String host, String user, String pass, Reporter reporter) {
        this.host = host;
        this.user = user;
        this.pass = pass;
        // Only the control port is set; data connections use a port picked by the local machine in
        // sendPort, not DEFAULT_DATA_PORT.
        this.port = DEFAULT_CONTROL_PORT;
        this.reporter = reporter;
    }

    /**
     * Creates an FTP object in preparation of a connection
     * 
     * @param host The name or IP address of the host
     * @param port The port number (default is 21)
     * @param user The username to connect with
     * @param pass The password to log in with
     */

    public FTP(String host, int port, String user, String pass, 
                                                            Reporter reporter) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.reporter = reporter;
    }

    /**
     * Connects this server object to the host name on the object 
     *      (if not already connected). In the event of
     *      unsuccessful connections, this method attempts to clean itself up.
     *  After getting a successful connection, a USER command is executed 
     *  with the username on this object.  If that username requires a 
     *  password, then a PASS command is issued with the password from this 
     *  object.
     * 
     * @throws IOException           if it can't set up a stream
     * @throws UnknownHostException  if it can't find the host name
     */
    public void connect() throws IOException, UnknownHostException {

        // Don't attempt to connect if already connected
        if (connected) return;

        boolean allowConnection = false;

        // The socket is created outside the try, so a failed lookup or refused connection throws
        // before any stream exists and there is nothing to clean up.
        server = new Socket(host, port);

        try {
            serverInputStream = new BufferedReader(
                         new InputStreamReader(server.getInputStream()));
            serverOutputStream = new BufferedWriter(
                         new OutputStreamWriter(server.getOutputStream()));

            // Set before the first reply() because reply() and send() refuse to run while not
            // connected.
            connected = true;

            // Reads the server greeting; a 2xx code means the server is ready.
            reply();

            // Only care about first digit response
            if (response.charAt(0) != '2') {
                throw new IOException(
                                "Error establishing connection with host " +
                                  host);
            }

            // With a null user the session stays anonymous at the protocol level and no USER or
            // PASS is sent.
            if (user != null) {

                send("USER " + user);

                // 4xx or 5xx rejects the user outright; 3xx asks for a password; a 2xx reply means
                // the user is logged in without one and nothing more is sent.
                if ((response.charAt(0) == '4') || 
                                    (response.charAt(0) == '5')) {
                    throw new IOException(responses[0]);

                } else if (response.charAt(0) == '3') {
                    // A null password cannot answer a 3xx request, so the login fails here instead
                    // of sending "PASS null".
                    if (pass == null) throw new IOException(responses[0]);
                    send("PASS " + pass);
                    if (response.charAt(0) != '2')
                        throw new IOException(responses[0]);
                }
            }

            // Reached only when greeting and login both succeeded; any earlier exception leaves
            // this false so the finally block tears the socket down and clears the connected flag.
            allowConnection = true;

        } finally {
            if (!allowConnection) {
                closeResources();
            }
        }
    }

    /**
     * Closes the connection to the server by sending the QUIT
     * command, if connected.
     *
     * @throws IOException if QUIT fails
     */
    public void close() throws IOException {
        // The finally block releases the sockets even when QUIT fails or gets a non-2xx reply, so
        // a failed close still leaves the object disconnected.
        try {
            if (connected) {
                send(QUIT);

                if (response.charAt(0) != '2') {
                    throw new IOException(responses[0]);
                }
            }
        } finally {
            closeResources();
        }
    }

    /**
     * Idempotent: safe to call when nothing was opened, and it always clears the connected flag,
     * so connect() may be retried afterward.
     */
    private void closeResources() {
        if (server != null) {

            // errors while closing are ignored

            if (serverOutputStream != null) {
                try {
                    serverOutputStream.close();
                } catch (Exception ex) {
                }
            }

            if (serverInputStream != null) {
                try {
                    serverInputStream.close();
                } catch (Exception ex) {
                }
            }

            try {
                server.close();
            } catch (Exception ex) {
            }
        }
        connected = false;
    }


    /**
     * Gets a server response
     */
    protected void reply() throws IOException {
        // Reads one complete server reply into response and responses; response ends as the last
        // line read and responses holds every line.
        if (!connected) throw new IOException("Not connected");

        Vector replies = new Vector();

        try {
            response = serverInputStream.readLine();

            reporter.debugMsg("FTP ", response, null, null, DEBUG_KEY);

            // a multi-line reply ends with the reply code followed by a space
            if (response.charAt(3) == '-') {
                // For a first line of "150-Opening" the tag is "150 ", and lines are read until
                // one starts with that code and a space.
                String tag = response.substring(0, 3) + " ";
                replies.addElement(response);

                while (! (response = serverInputStream.readLine()).
                                                startsWith(tag)) {
                    reporter.debugMsg("FTP ", response, null, null,
                                                DEBUG_KEY);

                    replies.addElement(response);
                }
                replies.addElement(response);
            }
        } finally {
            // Runs even if reading fails, so responses always reflects what was read; a
            // single-line reply becomes a one-element array.
            if (replies.size() != 0) {
                responses = new String[replies.size()];
                for (int i = 0; i < responses.length; i++) {
                    responses[i] = (String) replies.elementAt(i);
                }
            } else {
                responses = new String[1];
                responses[0] = response;
            }
        }
    }


    /**
     * Send's the data connection port, which is half of what you 
     * need to set up the data portion of the connection.
     */
    private void sendPort(ServerSocket serverSocket) throws IOException {
        // The listening socket was bound to port 0 by the caller, so this is the free port the
        // system chose.
        int localPort = serverSocket.getLocalPort();

        InetAddress myAddress;

        try {
            // The address sent to the server comes from the host in ExecGlobal's URL, so the
            // server connects back to that host; if that lookup fails the local host address is
            // used instead.
            URL url = new URL(ExecGlobal.getProtocolHostNoPort());
            myAddress = InetAddress.getByName(url.getHost());
        } catch(Exception ex) {
            reporter.warning("FTP " + ex.toString());
            myAddress = InetAddress.getLocalHost();
        }

        byte address[] = myAddress.getAddress();
        short addrshorts[] = new short[4];

        // Only four address bytes go into PORT, which carries an IPv4 address. Java bytes are
        // signed, so 0xC0 reads as -64 and adding 0x100 gives 192.
        for (int i=0;i<=3;i++) {
            addrshorts[i] = (short) address[i];
            if(addrshorts[i] < 0) addrshorts[i] += 0x100;
        }

        // The port is split into high and low bytes; for port 50000 (0xC350) the command ends
        // ",195,80".
        String commandSend = "port " + addrshorts[0] + "," + addrshorts[1] +
            "," + addrshorts[2] + "," + addrshorts[3] + "," +
            ((localPort & 0xff00) >> 8) + "," + (localPort & 0x00ff);
        send(commandSend);
        if (responses[0].charAt(0)!='2') {
            throw new IOException(
                         "Error creating data connection with host " + host + 
                         " " + responses[0] + " in response to " +
                         commandSend);
        }
    }

    /**
     * Catch-all method, to send any command that does not require
     * a special data implementation.
     *
     * @param command The command to send to the server
     */
    protected void send(String command) throws IOException {
        // Writes one command line, then waits for and parses the full reply before returning, so
        // responses always belongs to this command.
        if (!connected) throw new IOException("Not connected");

        serverOutputStream.write(command);
        serverOutputStream.newLine();
        serverOutputStream.flush();
        reply();

        // special code to handle data connection errors
        if (responses[0].startsWith("425")) {
            // On 425 the command is reissued through sendDataCommand, which opens a fresh
            // listening socket and sends PORT before repeating it.
            sendDataCommand(command);
        }
    }

    /**
     * Fulfills elements of the FTP protocol for dealing with commands 
     * that bring some data back (typically from a remote 
     * directory/file-system, but could be any type of data ) by 
     * performing the following actions:
     *    - Setting up the data portion of the connection by using 
     *      sendPort()
     *    - Sends the command to the server.
     *    - Accepts the data connection and stores that data
     *    - Closes all connections
     *
     * Once the method tries to read the data but receives an error, 
     * the data input stream is lost and the connection cannot be 
     * recovered.
     *
     * @param command       The command to ask of the server
     */
    protected void sendDataCommand(String command) throws IOException {

        /* This reads the entire data stream and fills up the data 
           field with that raw data.
        */

        ServerSocket serverSocket = null;
        Socket socket = null;

        try {
            Vector dataVector = new Vector();

            // Port 0 lets the system pick any free local port; sendPort then tells the server
            // which one.
            serverSocket = new ServerSocket(0);
            // PORT must be accepted before the data command is sent, or the server has nowhere to
            // connect.
            sendPort(serverSocket);

            serverOutputStream.write(command);
            serverOutputStream.newLine();
            serverOutputStream.flush();

            reply();

            // A 1xx preliminary reply means the server is about to open the data connection;
            // anything else means no data will arrive, so accept() would block.
            if (responses[0].charAt(0)!='1')
                throw new IOException(responses[0]);

            // Blocks until the server connects to the port sent in PORT.
            socket = serverSocket.accept();
            BufferedReader br = new BufferedReader(
                             new InputStreamReader(socket.getInputStream()));

            String s;
            // The data is read as text lines until the server closes the connection; an empty
            // listing leaves data as an empty array, not null.
            while ((s = br.readLine()) != null)
                dataVector.addElement(s);
            data = new String[dataVector.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = (String) dataVector.elementAt(i);
            }

            br.close();

            // finish reply process for the 226 message
            reply();

        } finally {
            // Both sockets are closed on every path so a failed transfer does not leave the
            // listening port open.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }


    /**
     * Used to get a file from, or put a file on, the remote system.
     *
     * @param command       The command to ask of the server
     * @param rmtFile       the name and location of the remote file in 
     *                              the FTP path
     * @param localFile     the local file to write out or to read from
     */
    protected void sendFileCommand(String command, File rmtFile, 
                                                    File localFile) 
                                       throws IOException
    {

        ServerSocket serverSocket = null;
        Socket socket = null;


        try {

            // Same order as sendDataCommand: listen, send PORT, then the command, so the server
            // can connect back.
            serverSocket = new ServerSocket(0);
            sendPort(serverSocket);

            // Binary mode keeps the bytes unchanged; in ASCII mode line endings could be rewritten
            // during transfer.
            serverOutputStream.write("TYPE i"); // switch to binary mode
            serverOutputStream.newLine();
            serverOutputStream.flush();

            reply();

            if (responses[0].charAt(0)!='2') {
                throw new IOException(responses[0]);
            }

            // Only the last name component of rmtFile is sent, so its parent path is dropped and
            // the file is taken relative to the current remote directory.
            serverOutputStream.write(command + ' ' + rmtFile.getName());
            serverOutputStream.newLine();
            serverOutputStream.flush();

            reply();

            // Requires a 1xx reply before accepting, as in sendDataCommand.
            if (responses[0].charAt(0)!='1') {
                throw new IOException(responses[0]);
            }

            socket = serverSocket.accept();

            // Matching is by prefix, so the command string is only used to choose the direction
            // here.
            if (command.startsWith(RETR)) {
                InputStream in = socket.getInputStream();
                FileOutputStream os = new FileOutputStream(localFile);
                StreamCopy.copyFully(in, os);
                // Reads the transfer-complete reply after the whole file has been copied from the
                // data socket.
                reply();  // "Transfer Complete" message
            } else if (command.startsWith(STOR)) {
                OutputStream out = socket.getOutputStream();
                BufferedOutputStream bout = new BufferedOutputStream(out);
                FileInputStream is = new FileInputStream(localFile);
                StreamCopy.copyFully(is, bout);
                reply();  // "Transfer Complete" message
            } else {
                throw new IllegalArgumentException(
                                 "Unrecognized command: " + command);
            }

        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Sends a command that takes no argument to the server.
     *
     * @param command       the command to send to the connected server
     * @return              a String array of the response the server
     *                          gave after the command was sent
     */
    public String[] sendCommand(String command) throws IOException {
        if (!connected) throw new IOException("Not connected");

        // Cleared first so that if the command throws, callers see null instead of the previous
        // command's results.
        responses = null;  // clear for the next send
        data = null;


        // handle basic commands without args
        if (command.startsWith(LIST)) {
            // Any command starting with LIST goes through a data connection; its lines end up in
            // getData(), and responses holds the final reply.
            sendDataCommand(command);
        } else if (command.startsWith(RETR) || command.startsWith(STOR)) {
            throw new IllegalArgumentException("Missing argument: " +
                        command + " requires a File object as a secong " +
                        "argument");
        } else {
            send(command);
        }

        return responses;
    }

    /**
     * Send an FTP command which takes a String argument, such as:
     *   CWD - change working directory to arg (arg must be a String).
     *   MKD - make working directory named arg (must be a String).
     *   DELE - delete file; the arg is a String naming the file
     * <br><br>
     * This call is overloaded to accept arguments which are Files, for
     * the commands RETR and STOR.
     * </br>
     *
     * @param command       the command to send to the connected server
     * @param arg           either String (representing a path) or File, 
     *                          depending upon the command issued
     * @return              a String array of the response the server
     *                          gave after the command was sent
     */
    public String[] sendCommand(String command, Object arg)
                               throws IOException {

        if (!connected) throw new IOException("Not connected");

        responses = null;
        data = null;

        if (command.startsWith(RETR) || 
                           command.startsWith(STOR)) {

            if (!(arg instanceof File)) {
                throw new IllegalArgumentException(
                         "Command argument must be a file: " +
                                   arg);
            }

            // The same File is both the remote name (only its last component is sent) and the
            // local file written or read.
            sendFileCommand(command, (File) arg, (File) arg);

        } else if (command.startsWith(CWD) || 
                           command.startsWith(MKD) || 
                           command.startsWith(DELE)) {

            if (!(arg instanceof String)) {
                throw new IllegalArgumentException(
                         "Command argument must be a String: " +
                                   arg);
            }
            send(command + ' ' + (String) arg);

        } else if (command.startsWith(RMKD)) {

            if (!(arg instanceof String)) {
                throw new IllegalArgumentException(
                         "Command argument must be a String: " +
                                   arg);
            }

            // Leaves the remote working directory at the last component of the path when it
            // succeeds.
            processRMKD((String) arg);
        } else {
            throw new IllegalArgumentException(
                                 "Unrecognized command: " + command);
        }

        return responses;
    }

    /**
     * Send an FTP command which takes a remote and a local file.
     * For the commands RETR and STOR, a local and a remote file are
     * given as parameters.
     *
     * @param command       the command to send to the connected server
     * @param remoteFile    the remote file to get or put
     * @param localFile     the local file which is either be filled
     *                          in by the remote data, or is the file
     *                          which contains data to be put in the
     *                          remote file.
     * @return              a String array of the response the server
     *                          gave after the command was sent
     */

    public String[] sendCommand(String command, File remoteFile,
                                File localFile) 
                               throws IOException {

        if (!connected) throw new IOException("Not connected");

        if ((!command.startsWith(RETR)) &&
            (!command.startsWith(STOR))) {
            throw new IllegalArgumentException(
                                 "Unrecognized command: " + command);
        }

        responses = null;
        data = null;

        sendFileCommand(command, remoteFile, localFile);

        return responses;

    }

    /**
     * Walks the path one component at a time. The first CWD is absolute from the root and later
     * ones are relative, so "a/b/c" sends CWD /a, CWD b, CWD c. At the first failing CWD, say on
     * b, it sends MKD b and CWD b, then MKD and CWD for each remaining component.
     */
    protected void processRMKD(String path) throws IOException {

        /* At this point, 1 or more directory paths are probably needed to 
           be created.
        */
        StringTokenizer st = new StringTokenizer(path, "/");

        // StringTokenizer skips empty tokens, so "/", "" and "//" all count as empty, while
        // leading, trailing or doubled slashes elsewhere are harmless.
        if (! st.hasMoreElements()) {
            reporter.assert_(false,
                    "processRMKD received empty path to create: ",
                                 path, null, null);
            return;
        }

        String dir = (String) st.nextElement();

        // This local array shadows the responses field; the field is overwritten by each
        // sendCommand call anyway.
        String[] responses = sendCommand(CWD, "/" + dir);

        /* Go through the tokens on the path, doing a CWD for each 
           element until one fails.
        */
        while (responses[0].startsWith("2") && st.hasMoreElements()) {
            dir = (String) st.nextElement();

            responses = sendCommand(CWD, dir);

            // We should keep continuing until we get any error response.
        }

        // Did we get out due to an error?
        if (responses[0].startsWith("2") == false) {

            // This is where we start creating the remote directories.
            sendCommand(MKD, dir);
            // The MKD reply is not checked; the following CWD decides whether the directory now
            // exists.
            responses = sendCommand(CWD, dir);

            if (responses[0].startsWith("2") == false) {
                throw new IOException("Can't create directory " + dir + 
                              " in FTP path " + path);
            }

            while (st.hasMoreElements()) {
                dir = (String) st.nextElement();

                // stop looping if we get a failure from a server
                // that doesn't send a failure for MKD
                sendCommand(MKD, dir);
                responses = sendCommand(CWD, dir);

                if (responses[0].startsWith("2") == false) {
                    throw new IOException("Can't create directory " + 
                                    dir + " in FTP path " + path);
                }
            }
        }
    }

    /**
     * Gets the data held by this object within <code>data</code>
     * 
     * @return a String[] of the data gathered by DATA commands
     */
    public String[] getData() {
        // Filled only by data commands such as LIST; null after any other command.
        return data;
    }

    /**
     * Gets the server response, which tells whether
     * the command was successful.
     * 
     * @return the lines of the last server response
     */
    public String[] getResponses() {
        return responses;
    }

    /**
     * Gets the logged in host
     * 
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Is the client currently connected to a server?
     * @return true if so
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Frees resources if the caller didn't call close().
     */
    protected void finalize() {
        // Best effort only: a client that was never closed sends QUIT and releases its sockets
        // when collected.
        try {
            close();
        } catch (IOException ex) {
            // nothing we can do
        }
    }

}
