package org.mitre.pam.util.smtpIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SMTPserver implements an SMTP server that listens
 * on port 25. It will load a series of {@link SMTPconnection} threads into
 * memory depending on the provided <CODE>threadNum</CODE>.
 */
public class SMTPserver
{
	/**
	 * The SMTP port being used by this server.
	 */
	protected final static int SMTPport = 25;

	/**
	 * The default number of threads to launch.
	 */
	protected final static int defaultThreadNum = 2;

	/**
	 * The default socket timeout period.
	 */
	protected final static int defaultTimeout = 5000;

	/**
	 * The threadNum.
	 */
	protected int threadNum;

	/**
	 * The timeout.
	 */
	protected int timeout;

	/**
	 * The hostname.
	 */
	protected String hostname;
	
	/**
	 * The working directory handed to the SMTPconnection threads.
	 */
	protected File workingDir;

	/**
	 * The socket on which this server runs.
	 */
	protected ServerSocket server;

	/**
	 * The threads running under this server object.
	 */
	protected Vector threads = new Vector();

	//---------------------- protected constructors --------------------//

    /**
	 * <blockquote><em>Constructs</em> an SMTPserver object. 
	 * <blockquote>
	 *
	 * @param hostname The hostname
	 * @param workingDir Must be a valid directory.
	 * @pre1 workingDir != null
	 */
	protected SMTPserver(String hostname, File workingDir) 
	{ this(hostname, workingDir, defaultThreadNum, defaultTimeout); }

    /**
	 * <blockquote><em>Constructs</em> an SMTPserver object. 
	 * <blockquote>
	 *
	 * @param hostname The hostname
	 * @param workingDir Must be a valid directory.
	 * @param threadNum The number of threads.
	 * @param timeout The server timeout in milliseconds.
	 * <dl>
	 * <dt><b>Pre1:</b></dt>
	 * <dd><code>workingDir != null</code></dd>
	 * </dl>
	 */
	protected SMTPserver(String hostname, File workingDir, int threadNum, int timeout) 
	{
		// Non-positive thread counts fall back to defaultThreadNum (2), so at least one connection
		// thread always starts.
		if (threadNum > 0) 
			this.threadNum = threadNum;
		else this.threadNum = defaultThreadNum;

		// Zero or negative timeouts fall back to defaultTimeout, 5000 ms; a socket timeout of 0
		// would otherwise mean accept() never times out.
		if (timeout > 0) 
			this.timeout = timeout;
		else this.timeout = defaultTimeout;

		this.hostname = hostname;

		// workingDir must be non-null or isDirectory throws NullPointerException; a path that is
		// not an existing directory silently falls back to the JVM's current directory.
		if (workingDir.isDirectory()) 
			this.workingDir = workingDir;
		else this.workingDir = new File(System.getProperty("user.dir"));
	}

	//---------------------- protected constructors --------------------//

	//--------------------- concrete behaviors -------------------------//

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>void</code>
	 * <code>start()</code> 
	 * <blockquote><p><em>purpose</em>
	 * - starts the SMTP server and SMTPconnection threads.
	 * </p></blockquote>
	 * @throws IOException Unable to construct the server socket.
	 */
	public void start() throws IOException 
	{
		server = new ServerSocket(SMTPport);
		// With a timeout set, accept() on this socket throws SocketTimeoutException after timeout
		// ms instead of blocking forever.
		server.setSoTimeout(timeout);

		for (int i = 0; i < threadNum; i++) 
		{
			// Every connection thread is handed the same ServerSocket.
			SMTPconnection connection = new SMTPconnection(hostname, workingDir, server);
			threads.addElement(connection);
			// setDaemon must come before start(); calling it on a started thread throws
			// IllegalThreadStateException.
			connection.setDaemon(true); // command-line JVM can die
			connection.start();
		}
	}

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>void</code>
	 * <code>stop()</code>
	 * <blockquote><p><em>purpose</em>
	 * - stops the SMTPserver object.
	 * </p></blockquote>
	 * @throws IOException Unable to close the server socket.
	 */
	public void stop() throws IOException
	{ 
		// Connections are told to stop and joined before the socket is closed.
		SMTPconnection.stopConnection(); // stop the connections
		for (int i = 0; i < threads.size(); i++) { // wait for all threads to terminate
			// An interrupted join is reported and the loop moves on, so the socket may close while
			// that thread is still running.
			try	{ ((Thread) threads.elementAt(i)).join(); }
			catch (InterruptedException ie) 
			{ SMTPconnection.reportException(ie); }
		}
		server.close();
	}

	//--------------------- concrete behaviors -------------------------//

	//----------------------------- fields -----------------------------//	

	/**
	 * The registry. (<CODE>Vector</CODE> listeners)
	 */
	protected static Hashtable registry = new Hashtable();

	//----------------------------- fields -----------------------------//	

	//-------------------- registry concrete behaviors -----------------//	

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>void</code>
	 * <code>addSMTPeventListener(Object registrant, Vector mailingList)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - add <CODE>registrant</CODE> to receive events to be sent to the
	 * recipients listed in <CODE>mailingList</CODE>.
	 * </p></blockquote>
	 * @param registrant The subscribing object.
	 * @param mailingList The list of e-mail addresses.
	 */
	public void addSMTPeventListener(Object registrant, Vector mailingList)
	{
		Vector subscriberList;

		// Registrants are appended without a duplicate check, so registering one object twice for
		// an address stores it twice. mailingList must be non-null and hold only Strings.
		for (int i = 0; i < mailingList.size(); i++) 
		{
			String recipient = (String) mailingList.elementAt(i);			

			if (registry.containsKey(recipient)) 
			{
				subscriberList = (Vector) registry.get(recipient);
				subscriberList.addElement(registrant);
				registry.put(recipient, subscriberList);
			}
			else 
			{
				subscriberList = new Vector();
				subscriberList.addElement(registrant);
				registry.put(recipient, subscriberList);
			}
		}
	}

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>void</code>
	 * <code>removeSMTPeventListener(Object registrant)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - removes <CODE>registrant</CODE> from receiving further events.
	 * </p></blockquote>
	 * @param registrant The subscribing object.
	 */
	public void removeSMTPeventListener(Object registrant)
	{
		// Every occurrence is removed, and addresses left with no subscribers are dropped from the
		// registry.
		Enumeration recipients = registry.keys();
		while (recipients.hasMoreElements()) 
		{
			String recipient = (String) recipients.nextElement();
			Vector subscriberList = (Vector) registry.get(recipient);
			if (subscriberList.contains(registrant)) 
			{
				while (subscriberList.removeElement(registrant)) ;
				if (subscriberList.isEmpty()) registry.remove(recipient);
				else registry.put(recipient, subscriberList);
			}
		}
	}

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>static</code>
	 * <code>registered(String recipient)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - returns <code>true</code> iff <CODE>recipient</CODE> is subscribed.
	 * </p></blockquote>
	 * @param recipient The email address.
	 * @return Whether a listener is subscribed to receive this mail event.
	 */
	public static boolean registered(String recipient)
	{
		// True as long as the key exists, even if its subscriber Vector is empty.
		if (registry.containsKey(recipient)) return true;
		return false;
	}

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>static</code>
	 * <code>getSubscriberList(Object key)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - returns the subscriber list associated with the provide <CODE>key</CODE>.
	 * </p></blockquote>
	 * @param key The key.
	 */
	public static Vector getSubscriberList(Object key)
	 { return (Vector) registry.get(key); }

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>static</code>
	 * <code>fireSMTPevent(SMTPevent event)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - fires the provided <CODE>SMTPevent</CODE>.
	 * </p></blockquote>
	 * @param event The provided SMTPevent.
	 */
	public static void fireSMTPevent(SMTPevent event)
	{
		// Groups recipients per listener so each listener gets one event naming only its own
		// addresses. Example: A registered for x and y, B for y; an event to x,y gives A [x, y]
		// and B [y].
		Hashtable subscriberMailingList = new Hashtable();
		Vector mailingList = event.getMailingList();
		for (int i = 0; i < mailingList.size(); i++)
		{
			String recipient = (String) mailingList.elementAt(i);
	 		// Returns null for an address never registered, and the next loop then throws
	 		// NullPointerException; callers should filter with registered() first.
	 		Vector subscriberList = getSubscriberList(recipient);

			// assumes at least one subscriber for each recipient
	 		for (int x = 0; x < subscriberList.size(); x++)
	 		{
				// Registrants must implement SMTPlistener here or a ClassCastException is thrown,
				// although addSMTPeventListener accepts any Object.
				SMTPlistener listener = (SMTPlistener) subscriberList.elementAt(x); 
				
				// Listeners are Hashtable keys, so grouping relies on their equals and hashCode.
				if (subscriberMailingList.containsKey(listener))
				{	
					Vector list = (Vector) subscriberMailingList.get(listener);
					list.addElement(recipient);
					subscriberMailingList.put(listener, list);
				}
				else
				{	
					Vector list = new Vector();
					list.addElement(recipient);
					subscriberMailingList.put(listener, list);
				}
			}
		}

 		// Hashtable key order is unspecified, so listeners are not called in registration order.
 		for (Enumeration listeners = subscriberMailingList.keys();
			 listeners.hasMoreElements();
		)
		{
			SMTPlistener listener = (SMTPlistener) listeners.nextElement();
			Vector list = (Vector) subscriberMailingList.get(listener);
			// An IOException from one listener is reported and delivery continues with the rest; a
			// RuntimeException ends delivery for the remaining listeners.
			try { listener.SMTPmailEvent(new SMTPevent(event.getMailMessage(), list)); }
			catch (FileNotFoundException fnfe) 
			{ SMTPconnection.reportException(fnfe); }
			catch (IOException ioe) 
			{ SMTPconnection.reportException(ioe); }
		}
	}

	//-------------------- registry concrete behaviors -----------------//	
}
