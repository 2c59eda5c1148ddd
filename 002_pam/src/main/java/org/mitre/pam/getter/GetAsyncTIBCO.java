/*
 * Receives messages from a TIBCO Rendezvous session on a configured subject and turns each opaque
 * payload into an object for the inherited processObject. startService reads the host, port,
 * subject and poll interval properties into fields, opens the session and listener, then starts a
 * thread that re-creates them whenever the session is missing or no longer valid. Incoming data
 * arrives through onData and is inflated and deserialized at once, never queued, so doFetch has
 * nothing to return.
 */
package org.mitre.pam.getter;

import COM.TIBCO.rv.RvDataCallback;
import COM.TIBCO.rv.RvException;
import COM.TIBCO.rv.RvListener;
import COM.TIBCO.rv.RvOpaque;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvSession;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.zip.InflaterInputStream;

import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.productVisitor.Serializer;

/**
 * This PIM listens for TIBCO messages on a configurable subject and processes them.
 *
 */
public class GetAsyncTIBCO extends DictionaryBasePIM
  implements AsynchronousAgent, RvDataCallback {

	protected static final String DAEMON_HOST = "daemonHost";
	protected static final String DEFAULT_HOST = "localhost";
	protected static final String DAEMON_PORT = "daemonPort";
	protected static final String DEFAULT_PORT = "7600";	
	protected static final String SUBJECT_NAME = "subjectName";
	protected static final String DEFAULT_SUBJECT = "";
	protected static final String POLL_DAEMON_INTERVAL = "pollDaemonInterval";
	protected static final String DEFAULT_INTERVAL = "60";
	/**
	 * Holds milliseconds once startService runs; this initial value is replaced there.
	 */
	long pollDaemonInterval = 60;
	
	protected boolean paused = false;
	RvSession session = null;
	RvListener listener = null;
	IsSessionValidThread it = null;

	String daemonHost = null;
	String daemonPort = null;
	String subjectName = null;
  
	public GetAsyncTIBCO() {
		super();
		setProperty(DAEMON_HOST, DEFAULT_HOST);
		setProperty(DAEMON_PORT, DEFAULT_PORT);		
		setProperty(SUBJECT_NAME, DEFAULT_SUBJECT);		
		setProperty(POLL_DAEMON_INTERVAL, DEFAULT_INTERVAL);
		setDescription("Asynchronously retrieve TIBCO messages");
		metaStringInfo(DAEMON_HOST, DEFAULT_HOST,
                   "the host to retrieve messages from");
		metaStringInfo(DAEMON_PORT, DEFAULT_PORT, "the port to talk to");		
		metaStringInfo(SUBJECT_NAME, DEFAULT_SUBJECT, "the TIBCO subject");		
		metaStringInfo(POLL_DAEMON_INTERVAL, DEFAULT_INTERVAL,
				"how often (in seconds) to check the server connection");		
	}

  public void startService() {
  	daemonHost = getProperty(DAEMON_HOST);
  	daemonPort = getProperty(DAEMON_PORT);
  	subjectName = getProperty(SUBJECT_NAME);
  	// The property is in seconds, so the default "60" becomes 60000 ms here; a non-numeric value
  	// throws NumberFormatException out of this method before any session is made.
  	pollDaemonInterval = Long.parseLong(getProperty(POLL_DAEMON_INTERVAL)) * 1000;
  	
  	CreateRvSessionAndListener();
  	
	// The thread is started even when session creation failed and session is null; its first pass
	// then sees null and tries again at once.
	it = new IsSessionValidThread(this, pollDaemonInterval, this, session, reporter);
	it.start();
  	
  }
  
  /**
   * Returns the new session, or null if either step fails; on success it also overwrites the
   * session and listener fields, which is how the monitor thread's re-creation reaches this agent.
   */
  public RvSession CreateRvSessionAndListener () {

	  	try {
	  		session = new RvSession (daemonHost, new Integer(daemonPort)); 
	  	}
	  	catch (RvException rve) {
	  		log(getId() + ": create RvSession:  " + rve.getMessage());
	  		reportException(rve);
	  		return null;
	  	}
    
	  	// create listener
	  	// any message received for subject will be
	  	// passed to Java method onData(). 
	    try {
	  		listener = session.newListener (subjectName, this);
	  	}
	  	catch (RvException rve) {
	  		log(getId() + ": create RvListener: " + rve.getMessage());
	  		reportException(rve);
	  		// A session whose listener could not be made is terminated, so a failed attempt leaves
	  		// no session open.
	  		try { session.term(); } catch (RvException te) { reportException(te); }
	  		session = null;
	  		return null;
	  	}
	  	
	  	return session;

  }

  public void stopService() {
  	
  	// kill the poll daemon thread
  	it.stop();
  	it = null;
  	
  	// terminate the session -- will free up everything (e.g., listen,
  	// timers, etc. that were created using this session
  	// should do this anyway when killed
  	try {
  		// session is null when creation failed, so only a session that was actually opened is
  		// terminated.
  		if (session != null)
  			session.term();
  	}
  	catch (RvException rve) {
  		log (getId() + ": terminate RvSession:  " + rve.getMessage());
  		reportException(rve);
  	}
  	
  	session = null;
  }  
  
	public void pauseService() {
		paused = true;
	}
  
	public void resumeService() {
		paused = false;
	}

	/**
	 * Always null, because payloads go straight to processObject as they arrive rather than being
	 * held for fetching.
	 */
	public Product doFetch() {
		return null;
	}

// Will get called when a new datum is posted on the subjectName
	public void onData (String subject, RvSender replySender, Object data,
                      RvListener listener) {
		// While paused, incoming messages are dropped, not buffered.
		if (paused)
			return;
		// Only opaque byte payloads are handled; data of any other type is ignored.
		if (data instanceof RvOpaque) {
			byte[] b = ((RvOpaque)data).contents;
     	processByteArray(b);
		}
  }

  // takes a TIBCO product (block of byte[] data) and 
  // processes into DataUnit and sends to CM or storage
  // or whatever constitutes the interface for a DictionaryPIM
  public void processByteArray(byte[] bbuf) {
	Object obj = null;
   	ByteArrayInputStream bis    = new ByteArrayInputStream(bbuf);

	// De-serialize the input
   	InflaterInputStream   iis   = new InflaterInputStream(bis);
	try {

   	    ObjectInputStream    in = new ObjectInputStream(iis);
   	    // If reading throws, the exception is reported and obj stays null, and that null is still
   	    // passed to processObject.
   	    obj = Serializer.unSerialize(in, getWorkingDir());
   	    in.close();
 	} catch (java.io.IOException ioe) {
      reporter.reportException(ioe);
    } catch (java.lang.ClassNotFoundException cnfe) {
      reporter.reportException(cnfe);
    }
    processObject(obj);  	
  }
  
  public static class IsSessionValidThread extends Thread { 
    public IsSessionValidThread(final GetAsyncTIBCO owner, long sleepTime, GetAsyncTIBCO agent, RvSession session, Reporter reporter) {
      this.owner = owner;
		this.sleepTime = 60000;
    	this.sleepTime = sleepTime;
    	this.reporter = reporter; 
    	this.session = session;
    	this.agent = agent;
    }

    public void run() {
	    while(true) {
	    	// The thread keeps its own session reference and replaces it with whatever the agent
	    	// returns, so a null result makes the next pass retry after one sleep interval.
	    	if (session==null || !session.isValid()) {
	    		reporter.log(this.agent.getId() + ": RvSession is invalid.  Re-creating session and listener.");
	    		this.session = agent.CreateRvSessionAndListener();
	    	}
	    	try { 
	    		sleep(this.sleepTime); 
	    	}
	    	catch (Exception e) {
	    		reporter.reportException(e);
	    	}
	    }
    }
  
    private final GetAsyncTIBCO owner;
    long sleepTime;
    Reporter reporter;
    RvSession session;
    GetAsyncTIBCO agent;
  }

}
