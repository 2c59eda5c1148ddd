package org.mitre.pam.service.aim;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.interfaces.Reporter;

/**
 * Reads frames on its own thread and forwards incoming instant messages to every registered
 * AIMAgent. One instance holds at most one socket at a time.
 */
public final class AIMDriver implements Runnable {

    static String DEBUG = "aolim";

    protected Vector aimListeners = new Vector();

    protected static final String LANGUAGE = "english";

    protected static final String TIC_VERSION = "TIC:$Revision: 1.83 $";

    protected static final String MSG_TRUNCATED = "[message truncated]";

    protected Socket AIMServer = null;

    protected DataInputStream in = null;

    protected DataOutputStream out = null;

    protected volatile boolean connected = false;

    protected volatile boolean loginError = false;

    Reporter reporter = null;

    protected Thread listener = null;

    /**
     * The starting sequence number is random in 0..65534. send() advances it by one per frame and
     * wraps at 16 bits, so 65535 becomes 0.
     */
    protected int seqNo = (int) Math.floor(Math.random() * 65535.0);

    String AIMTOCServer = null;

    int AIMTOCServerPort = -1;

    String loginName = null;

    String password = null;

    String authHost = null;

    int authPort = -1;

    /**
     *  Constructor to pass a Reporter to the driver.
     */
    public AIMDriver(AIMAgent agent, Reporter reporter) {
        super();
        this.reporter = reporter;
        addAIMListener(agent);
    }

    /**
     * Starts a sevice. Creates a thread that will read from the server and
     * forward any messages to the registered AIMListeners.
     * 
     * @param AIMTOCServer
     *            Name of AIM server (e.g. "toc.oscar.aol.com")
     * @param AIMTOCServerPort
     *            Port number. The default is 21
     * @param loginName
     *            The screen name.
     * @param password
     *            The clear text password used to login.
     * @param authHost
     *            Name of the authorize host (if one is used) (e.g.,
     *            "login.oscar.aol.com"). If an authorization server is used
     *            then loginName and password are also sent to it.
     * @param authPort
     *            Port to send the authorization.
     */
    public void startService(String AIMTOCServer, int AIMTOCServerPort,
            String loginName, String password, String authHost, int authPort) {

        // if a service has already been started, this request is ignored
        if (connected) {
            return;
        }

        // stash parameters so we can use them to finish login when the server
        // acknowledges the flap connect.
        this.AIMTOCServer = AIMTOCServer;
        this.AIMTOCServerPort = AIMTOCServerPort;
        this.loginName = loginName;
        this.password = password;
        this.authHost = authHost;
        this.authPort = authPort;
        loginError = false;

        // open a socket and set up the input and output streams
        try {
            // If opening the socket or either stream fails, whatever was already opened is torn
            // down and the listener thread is never started.
            AIMServer = new Socket(AIMTOCServer, AIMTOCServerPort);
            in = new DataInputStream(AIMServer.getInputStream());
            out = new DataOutputStream(AIMServer.getOutputStream());
        }
        catch (IOException ioe) {
            stopService();
            reporter.reportException(ioe);
            return;
        }

        // The reader thread must be running before FLAPON is sent, because the server's type 1
        // reply is what calls finishLogin from that thread.
        Thread reader = new Thread(this);
        listener = reader;
        reader.start();

        // tell the server we are ready to login
        startLogin();

        // Polls every 3 seconds until one of three things happens: SIGN_ON sets connected, the
        // reader thread exits, or ERROR 980 sets loginError. There is no other time limit.
        while (!connected && reader.isAlive() && !loginError) {
            try {
                Thread.currentThread().sleep(3000);
            }
            catch (InterruptedException ie) {
                stopService();
                reporter.reportException(ie);
                reporter.warning("login interrupted, aborting process");
                return;
            }
        }

        if (loginError) {
            stopService();
            return;
        }

        // The reader only ends on an I/O error or after signOff, so a dead thread here means the
        // connection ended before sign-on.
        if (!reader.isAlive()) {
            stopService();
            reporter.warning("login timed out");
            return;
        }
    }

    /**
     * Closes all network connections and stops all threads.
     */
    public void stopService() {
        signOff();
        // Drops all listeners, so a later startService on this instance delivers messages to
        // nobody until listeners are added again.
        aimListeners.setSize(0);
    }

    /**
     * Closes the streams and the socket and nulls out all the network
     * variables.
     */
    private void signOff() {
        try {

            if (in != null) {
                // in is cleared before closing so that the reader thread, whose pending read then
                // fails, sees in == null and exits without reporting the error.
                DataInputStream hold = in;
                in = null;
                hold.close();
            }

            if (out != null) {
                out.close();
                out = null;
            }

            if (AIMServer != null) {
                AIMServer.close();
                AIMServer = null;
            }
        }
        catch (IOException ioe) {
            reporter.reportException(ioe);
        }

        // Reset even when a close throws, so isConnected reports false after any sign-off.
        connected = false;
    }

    private void startLogin() {

        if (connected) {
            return;
        }

        try {
            // FLAPON followed by a blank line switches the connection into framed mode. Every
            // later write goes through send().
            out.writeBytes("FLAPON\r\n\r\n");
            out.flush();
        }
        catch (IOException ioe) {
            reporter.reportException(ioe);
            return;
        }
    }

    /**
     * After we send the initial flapon message, this gets called when we get a
     * type 1 frame back from the server.
     */
    private void finishLogin() {

        if (connected) {
            return;
        }

        // If either value is empty the sign-on is never sent, and loginError is set.
        if (loginName.equals("") || password.equals("")) {
            reporter.warning("Login name and/or password is not defined.");
            loginError = true;
            return;
        }

        try {
            // the flap signon frame
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(
                    byteArrayOutputStream);
            // Sign-on frame body: 4-byte version 1, a 2-byte tag of 1, a 2-byte name length, then
            // the raw name bytes. It is sent as frame type 1.
            dataOutputStream.writeInt(1); // flap version number

            // Yes, this 1 value is needed.
            dataOutputStream.writeShort(0x0001);
            dataOutputStream.writeShort(loginName.length());
            dataOutputStream.writeBytes(loginName);
            send(1, byteArrayOutputStream.toByteArray());
            // The password goes out only in roasted form, and the version string is quoted and
            // escaped by encode.
            send("toc_signon " + authHost + " "
                    + Integer.toString(authPort) + " " + normalize(loginName)
                    + " " + roast(password) + " " + LANGUAGE + " "
                    + encode(TIC_VERSION));
        }
        catch (IOException ioe) {
            reporter.reportException(ioe);
            return;
        }

    }

    /**
     * @return true if the connection to the AIM service (login to server) has
     *         been completed. If this returns false, you can possibly start a
     *         new service by calling the startService() method.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Does something with the message depending on the type. Some things are
     * ignored, some things are forwarded, and some things are reported.
     */
    private void handleInMsg(int type, byte msg[]) {

        // this message signals that the server wants to 'disconnect'
        if (type == -1) {
            // -1 never comes from the wire, because read masks the type to 0..255. run passes it
            // after an I/O error.
            signOff();
            return;
        }

        // this corresponds to the server acknowledging the flap connect.
        if (type == 1) {
            finishLogin();
            return;
        }

        // read passes null for any frame whose length field is 0.
        if (msg == null) {
            reporter.warning("received null message, type = " + type);
            return;
        }

        String str = new String(msg);
        // StringTokenizer drops empty fields, so "A::B" gives two tokens, and a payload of only
        // colons gives none.
        String msgs[] = split(str, ':');

        // getting an empty message means that the server will disconnect, but
        // we just close the socket. This way we do not tell people the
        // service failed.
        if (msgs.length == 0) {
            return;
        }

        // Toc init successful. Finish successfully completed.
        if (msgs[0].equals("SIGN_ON")) {
            send("toc_init_done");
            // Set only here. This is what ends the wait in startService with success.
            connected = true;
        }
        // Instant message sent to me.
        else if (msgs[0].equals("IM_IN")) {
            // Listeners get the whole undivided string, including the leading IM_IN field, and
            // parse the fields themselves.
            sendMsgToListeners(str);
        }
        // Configuration stuff. Just ignore this.
        else if (msgs[0].equals("CONFIG")) {
        }
        // Nickname info. Just ignore this.
        else if (msgs[0].equals("NICK")) {
        }
        // Error message.
        else if (msgs[0].equals("ERROR")) {

            if (msgs.length == 1) {
                reporter.warning("received error with no error code");
                return;
            }

            switch (Integer.parseInt(msgs[1])) {

                // The message says it all...
                case 901:
                    reporter.log("error 901: user \"" + msgs[2]
                            + "\" is unavailable");
                    break;

                case 980:
                    reporter.warning("error 980: login error, "
                            + "check user name and password");
                    // Ends the login wait in startService, which then tears the connection down.
                    loginError = true;
                    break;
                default:
                    reporter.warning("unknown error: \"" + msgs[1] + "\"");
                    break;
            }
        } // end ERROR
    }

    /** *****************************************************************
     * Sequence through the AIM listeners and call processIM(...) on each one.
     * *****************************************************************
     */
    private void sendMsgToListeners(String str) {

        for (int i = 0; i < aimListeners.size(); i++) {
            AIMAgent agent = (AIMAgent) aimListeners.elementAt(i);
            agent.processIM(str);
        }
    }

    public void addAIMListener(AIMAgent agent) {
        // Duplicates are ignored, so an agent receives each message once no matter how often it
        // registers.
        if (aimListeners.contains(agent)) {
            return;
        }

        aimListeners.addElement(agent);
    }

    public void removeAIMListener(AIMAgent agent) {
        aimListeners.removeElement(agent);
    }

    public int getAIMListenerCount() {
        return aimListeners.size();
    }

    /**
     * Sends an instant message out.
     * 
     * @param userName
     *            The screen name to send the message to.
     * @param msg
     *            The 'raw' text of the message to send.
     */
    public void sendIM(String userName, String msg) {

        // Messages are dropped without notice until sign-on completes.
        if (!connected) {
            return;
        }

        int count = 0;
        String encdMsg = encode(msg);

        // while the encoded message is too long, truncate the raw message,
        // cutting 10 more characters on each pass, and append a note.
        while (encdMsg.length() > 1000) {

            // Each pass keeps 10 fewer raw characters. With the 19-character note, the first pass
            // keeps at most 1022 - 19 + 1 = 1004, then 994, then 984, until the encoded text is at
            // most 1000 long.
            int maxTruncLength = 1022
                    - MSG_TRUNCATED.length() + 1 - count * 10;
            StringBuffer truncMsg = new StringBuffer(msg.substring(0,
                    Math.min(msg.length(), maxTruncLength)));
            truncMsg.append("\n" + MSG_TRUNCATED);
            encdMsg = encode(truncMsg.toString());
            count++;
        }

        send("toc_send_im " + normalize(userName) + " " + encdMsg);
    }

    private void send(String str) {

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(
                    byteArrayOutputStream);
            // writeBytes keeps only the low byte of each char. The trailing zero byte ends the
            // command, so type 2 frames carry NUL-terminated text.
            dataOutputStream.writeBytes(str);
            dataOutputStream.write((byte) 0);
            byte msg[] = byteArrayOutputStream.toByteArray();
            send(2, msg);
        }
        catch (IOException ioe) {
            reporter.reportException(ioe);
        }
    }

    private void send(int type, byte msg[]) {

        try {
            int len = 0;

            if (msg != null) {
                len += msg.length;
            }

            // Frame layout: '*' marker, 1-byte type, 2-byte sequence number, 2-byte payload
            // length, then the payload. A null payload is sent with length 0.
            out.writeByte('*');
            out.writeByte(type);
            out.writeShort(seqNo);
            seqNo = (seqNo + 1) & 0xffff;
            out.writeShort(len);

            if (msg != null) {
                out.write(msg);
            }

            out.flush();
        }
        catch (IOException ioe) {
            reporter.reportException(ioe);
        }
    }

    /**
     * XORs each character with the repeating key and appends it in hex after "0x". Results below
     * 0x10 get a leading zero, so 5 becomes "05". A null input is returned unchanged.
     */
    private String roast(String str) {
        if (str == null) {
            return str;
        }

        String roastStr = "0x";
        int key[] = {84, 105, 99, 47, 84, 111, 99};

        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);
            c ^= key[i % key.length];

            if (c < 0x10) {
                roastStr = roastStr + "0";
            }

            roastStr = roastStr + Integer.toHexString(c);
        }

        return roastStr;
    }

    /**
     * Keeps only letters and digits, lowercased, so "Some Name" becomes "somename". A null input
     * is returned unchanged.
     */
    private static String normalize(String str) {
        if (str == null) {
            return str;
        }

        int len = str.length();
        StringBuffer stringBuffer = new StringBuffer(len);

        for (int idx = 0; idx < len; idx++) {
            char ch = str.charAt(idx);

            if (Character.isLetterOrDigit(ch)) {
                stringBuffer.append(Character.toLowerCase(ch));
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Wraps the text in double quotes and puts a backslash before each \ " { } ( ) [ ] $, so a"b
     * becomes "a\"b".
     */
    private String encode(String str) {
        int i = str.length();
        StringBuffer stringBuffer = new StringBuffer(i + 10);
        stringBuffer.append('\"');

        for (int j = 0; j < i; j++) {
            char ch = str.charAt(j);

            if (ch == '\\' || ch == '\"' || ch == '{' || ch == '}' || ch == '('
                    || ch == ')' || ch == '[' || ch == ']' || ch == '$') {
                stringBuffer.append('\\');
            }

            stringBuffer.append(ch);
        }

        stringBuffer.append('\"');
        return stringBuffer.toString();
    }

    /**
     * Returns an array of strings which would normally be separated by the
     * delimiter.
     */
    private String[] split(String str, char ch) {
        Vector tokens = new Vector();
        StringTokenizer st = new StringTokenizer(str, String.valueOf(ch));

        while (st.hasMoreTokens()) {
            String elt = st.nextToken();
            tokens.addElement(elt);
        }

        String strs[] = new String[tokens.size()];
        tokens.copyInto(strs);
        return strs;
    }

    /**
     * Reads a frame from the input stream.
     */
    private void read()
            throws IOException {

        // A marker other than '*' means the stream is out of step. The IOException ends the reader
        // loop.
        byte marker = in.readByte();

        if (marker != '*') {
            throw new IOException("Got wrong start marker: " + (char) marker);
        }

        // Masking keeps the type in 0..255, so the internal disconnect value -1 cannot arrive from
        // the wire.
        int type = in.readByte() & 0xff;
        in.readUnsignedShort(); // sequence number, unused
        int length = in.readUnsignedShort();
        byte msg[] = null;

        if (length > 0) {
            msg = new byte[length];
            in.readFully(msg);
        }

        handleInMsg(type, msg);
    }

    /**
     * Drives the service. This is the function called by the Thread.
     */
    public void run() {

        try {

            // Runs until signOff clears in.
            while (in != null) {
                read();
            }
        }
        // log the exception only if we didn't cause it by cutting off the
        // connection.
        catch (IOException ioe) {

            // in is still set only when the failure was not caused by signOff, so only then is the
            // error reported and the connection shut.
            if (in != null) {
                reporter.reportException(ioe);
                handleInMsg(-1, null);
            }
        }

        // Cleared on every exit path, so the driver never reports itself connected after the
        // reader stops.
        listener = null;
        connected = false;
    }
}
