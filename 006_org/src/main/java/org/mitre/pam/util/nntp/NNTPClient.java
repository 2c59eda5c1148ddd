package org.mitre.pam.util.nntp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.PrintCRLFWriter;

/**
 * Simple NNTP client.
 */
public class NNTPClient {

    public static final int ARTICLE_RETRIEVED = 223;

	/**
	 * Sent by the server when initial client connection succeeds.
	 */
    public static final int READY = 200;
	public static final int READ_ONLY = 201;

    /**
    * Sent by the server when the server is operating in a special
    * "slave" mode.
    */
   public static final int SLAVE = 202;
   /**
	* Sent by the server in response to an MODE STREAM command.
	*/
   public static final int STREAMING_OK = 203;
    /**
	 * Sent by the server in response to an QUIT command.
    */
    public static final int CLOSING = 205;
	/**
	 * Indicates that the article is not present on the server.
	 */
    public static final int NO_SUCH_ARTICLE = 430;
    /**
     * Sent by the server in response to the POST command.
     */
	public static final int POSTING_NOT_ALLOWED = 440;
	/**
	* Sent by the server in response to an GROUP command.
	*
	* Indicates that the group exists.
	*/
    public static final int GROUP_SELECTED = 211;
    public static final int LISTING_ARTICLES = 230;
	public static final int POSTING_FAILED = 441;
	/**
	 * Used by the server when initially rejecting a connection.
	 */
	public static final int SERVICE_DISCONTINUED = 400;
    /**
	* Used by the server when rejecting a command from the client.
	*/
	public static final int NO_GROUP_SELECTED = 412;
	/**
	 * Used by the server when rejecting a command from the client.
	 */
	public static final int NO_ARTICLE_SELECTED = 420;
	/**
	 * Used by the server when rejecting a command from the client.
	 */
	public static final int NO_SUCH_ARTICLE_IN_GROUP = 423;
	public static final int LISTING_OVERVIEW = 224;
	public static final int SEND_ARTICLE = 340;
	/**
	 * Used by the server when rejecting a command from the client.
	 */
	public static final int COMMAND_SYNTAX_ERROR = 501;
    /**
	* Used by the server when rejecting a command from the client.
	*/
	public static final int NO_SUCH_GROUP = 411;

	public static final String ARTICLE = "ARTICLE";
	public static final String GROUP = "GROUP"; public static final int HELP =  100;

	public static final String NEWNEWS = "NEWNEWS"; public static final int DEBUG =  199;

	/**
	 * Starts the process of a client sending an article to the server.
	 */
	public static final String POST = "POST"; public static final int LISTING = 215;

	/**
	 * Used by a client to tell the server that it is done.
	 */
	public static final String QUIT = "QUIT";

    public static final int ARTICLE_RETRIEVED_BOTH = 220;
    public static final int ARTICLE_RETRIEVED_HEAD = 221;
    public static final int ARTICLE_RETRIEVED_BODY = 222;
    public static final int LISTING_NEW = 231;
    public static final int ARTICLE_POSTED = 240;
    public static final int COMMAND_NOT_RECOGNIZED = 500;
    public static final int PERMISSION_DENIED = 502;
    public static final int SERVER_ERROR = 503;
    public static final String DEBUG_KEY = "nntp";

	/**
	 * String used to prefix any generated file names for downloaded news articles.
	 */
    public static final String FILE_PREFIX = "news";
	/**
	 * Default port for NNTP server connections.
	 */
    public static final int DEFAULT_PORT = 119;
	/**
	 * Socket to the NNTP server.
	 */
	protected Socket server = null;
    /**
	* The host name of the NNTP server to connect to.
	*/
    protected String host = null;
	/**
	 * The port number that the server socket is connected to.
	 */
	protected int port  = DEFAULT_PORT;

	/**
	 * True when a client is connected to a server.
	 */
    protected boolean connected = false;
	/**
	 * Collection of response strings.
	 */
    protected Vector responses = new Vector();
	/**
	 * Collection of data.
	 */
	protected Vector data = new Vector();
	/**
	 * Reader for the server's responses.
	 */
	protected BufferedReader serverInputStream = null;
	/**
	 * Writer for commands sent to the server.
	 */
	protected BufferedWriter serverOutputStream = null;
	/**
	 * The local directory where downloaded articles are saved.
	 */
    protected File workingDir = null;


	/**
	 * The reference to a Reporter if any this class may want to report.
	 */
	protected Reporter reporter;

    /**
     *
     * @param host the host name of the NNTP server to be used
     * @param workingDir the local directory where downloaded articles can be saved.
	 * @param reporter the reference to a Reporter if any this class may want to report.
     */
    public NNTPClient(String host, File workingDir, Reporter reporter) {
		// reporter must not be null, since it is used before being stored. port stays at
		// DEFAULT_PORT (119).
		reporter.debugMsg("Creating NNTP client for '", host, "'...", null, DEBUG_KEY);
		this.host = host;
		this.workingDir = workingDir;
		this.reporter = reporter;
	}

	/**
	 * @param host the host name of the NNTP server to be used
	 * @param port the port of the NNTP server.
	 * @param reporter the reference to a Reporter if any this class may want to report.
	 */
    public NNTPClient(String host, int port, Reporter reporter) {
		// reporter must not be null here either. workingDir stays null, so getNewsArticles creates
		// its files relative to the current directory.
		reporter.debugMsg("Creating NNTP client for '", host, "' on port " + port, "...", DEBUG_KEY);
		this.host = host;
		this.port = port;
		this.reporter = reporter;
	}

	/**
	 * Creates connection to the NNTP server.
	 *
	 * @exception IOException
	 * @exception UnknownHostException
	 */
    public void connect() throws IOException, UnknownHostException {
		server = new Socket(host, port);

		reporter.debugMsg("TIMEOUT: ", Integer.toString(server.getSoTimeout()), null, null, DEBUG_KEY);
		reporter.assert_(server != null, "Socket is null!", null, null, null);

		serverInputStream = new BufferedReader(new InputStreamReader(server.getInputStream()));
		serverOutputStream = new BufferedWriter(new OutputStreamWriter(server.getOutputStream()));
		connected = true;


        // Consumes the server greeting; a 4xx or 5xx greeting throws after connected has already
        // been set to true.
        readResponse();
	}

	/**
	 * Used by a client to request that a given article be sent to it.
	 *
	 * @param article_number the article number of the article to be sent.
	 * @exception IOException
	 */
    public void article(int article_number) throws IOException {
		if ( connected ) {
			send(ARTICLE + " " + article_number);
            readResponse();
		} else {
			throw new IOException("not connected");
		}
	}

	/**
	 * Used by a client to request that a given article be sent to it.
	 *
	 * @param message_id the message-id string of the message to be sent.
	 * @exception IOException
	 */
    public void article(String message_id) throws IOException {
		if ( connected ) {
			send(ARTICLE + " " + message_id);
            readResponse();
		} else {
			throw new IOException("not connected");
		}
	}

	/**
	 * Used to select a newsgroup.
	 *
	 * @param newsgroup the newsgroup name.
	 * @exception IOException
	 */
    public void group(String newsgroup) throws IOException {
		if ( connected ) {
			send(GROUP + " " + newsgroup);
			readResponse();
		} else {
			throw new IOException("not connected");
		}
	}

	/**
	 * Fetch list of message-ids of all articles posted to the newsgroups
	 * posted to since the given date
	 */

    public void newnews(String newsgroups, Date d) throws IOException {
		// Produces two-digit year, month and day, a space, then hour, minute and second, in the
		// JVM default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd HHmmss");
		if ( connected ) {
			String dateStr = formatter.format(d).toString();
			send( NEWNEWS + " " + newsgroups + " " + dateStr );
			readResponse();
		} else {
			throw new IOException("not connected");
		}
	}

	/**
	 * Sends a NewsWriter to the NNTP server.
	 *
	 * @param article the NewsWriter holding the Usenet news
	 * article.
	 * @exception IOException
	 */

    public void post(NewsWriter article) throws IOException {
		if ( connected ) {
			send(POST);
			// This read takes the reply to POST; a 440 throws here, before any article text is
			// sent.
			readResponse();
			article.writeMessage(serverOutputStream);
			// This read takes the server's verdict on the article itself, where a 441 throws.
			readResponse();
		} else {
			throw new IOException("not connected");
		}
	}
	/**
	 * Quits the connection to the NNTP server.
	 *
	 * @exception IOException
	 */
    public void quit() throws IOException {
		if ( connected ) {
			send(QUIT);
			// If the QUIT reply throws, the streams stay open and connected stays true.
			readResponse();
			if ( serverInputStream != null ) {
				serverInputStream.close();
			}
			if ( serverOutputStream != null ) {
				serverOutputStream.close();
			}
			connected = false;
		}
	}

	/**
	 * Sends an NNTP command to the server.
	 *
	 * @param command the NNTP command to send to the server.
	 * @exception IOException
	 */
    protected void send(String command) throws IOException {
		reporter.debugMsg(command, null, null, null, DEBUG_KEY);
		serverOutputStream.write(command);
		serverOutputStream.newLine();
		// The flush makes the command reach the server before readResponse blocks for the reply;
		// newLine writes the platform line separator.
		serverOutputStream.flush();
	}
    /**
	 * Accessor for responses list.
	 *
	 * @return the list of response lines as generated by the NNTP server
	 */
    public Vector getResponses() {
		return responses;
	}

	/**
	 * Determines whether the NNTP client is connected to an NNTP
	 * server or not.
	 *
	 * @return true if connected to an NNTP server.
	 */
    public boolean isConnected() {
		return connected;
	}
	/**
	 * Reads a multi-line response to an command.
	 *
	 * @exception IOException
	 */
    protected void readResponse() throws IOException {
		String line = null;
		char ch = '0';

		// Each read starts a fresh list, so responses only holds the lines of the latest command.
		clearResponses();

		// Reading continues only while the reader says more input is ready without blocking, so a
		// response ends at the first moment no further input is ready.
		do {

			line = serverInputStream.readLine();
			reporter.debugMsg(line, null, null, null, DEBUG_KEY);

			// A null line (stream closed) or an empty line is skipped; ch keeps its old value but
			// is only tested inside this block.
			if ( line != null && !line.equals("") ) {
				/* Lines not starting with a reply code digit are response text. */
				ch = line.charAt(0);
				// Every line starting with 1 to 5 counts as a status line and is kept out of
				// responses, wherever it appears in the reply.
				if ( ch != '1'
					&& ch != '2'
					&& ch != '3'
					&& ch != '4'
					&& ch != '5' ) {
					/* Undo the doubling of a leading period. */
					if ( line.startsWith("..") ) {
						reporter.debugMsg("Collapsing doubled period...", null, null, null, DEBUG_KEY);
						responses.addElement(line.substring(1));
					} else {
						/* Skip the terminating line holding just a period. */
						if ( !line.trim().equals(".") ) {
							responses.addElement(line);
						}
					}
				}

				/* 4's and 5's are bad ;-) */
				if ( ch == '4' || ch == '5' ) {
					throw new IOException(line);
				}
			}
		} while ( serverInputStream.ready() );
	}
	/**
	 * Simple accessor to clear the responses vector.
	 */
    protected void clearResponses() {
		// A new Vector is assigned rather than the old one emptied, so a Vector returned earlier
		// by getResponses keeps its lines.
		responses = new Vector();
	}
	/**
	 * Destructor which simply quits from the server.
	 */

    protected void finalize() {
		if ( connected ) {
			try {
				// A finalizer has no caller to pass an exception to, so a failed QUIT is ignored.
				quit();
			} catch (IOException ioe) {
			}
		}
	}

    public void printResponses() {
        for ( Enumeration e = getResponses().elements(); e.hasMoreElements(); ) {
			reporter.debugMsg("response: '", e.nextElement().toString(), "'", null, DEBUG_KEY);
        }
    }

	// get the message-ids listed in the last response

    public Enumeration getNewMessageIds() {
        Vector msgs = new Vector();
        for(Enumeration e = responses.elements(); e.hasMoreElements();){
            String line = (String) e.nextElement();
            // Only lines starting with '<' count as message-ids; status lines were already left
            // out by readResponse.
            if (line.startsWith("<")){
                msgs.addElement(line);
            }
        }
        return msgs.elements();
    }

	// download each article into its own file in the working directory

    public Enumeration getNewsArticles(Enumeration messageids) {
        Vector newArticles = new Vector();
        while (messageids.hasMoreElements()){
            try{
                // create a file to store the article in
                File article = new File(workingDir, FileRef.getNewFileId("news"));
                PrintCRLFWriter articleWriter = new PrintCRLFWriter(new BufferedOutputStream(new FileOutputStream(article)));
                String msgId = (String)messageids.nextElement();
                article(msgId); // puts all the response lines into Vector responses as Strings
                // These lines leave out the status line and the closing period, and doubled
                // leading periods are already collapsed.
                Vector lines = getResponses();

                for (Enumeration f = lines.elements(); f.hasMoreElements();){
					articleWriter.println((String) f.nextElement());
                }
                articleWriter.flush();
                articleWriter.close();
                newArticles.addElement(article);
            }
            catch (Exception e){
                reporter.reportException(e);
            }
        }
        // Holds File objects, in the order their ids were fetched successfully.
        return newArticles.elements();

    }
}
