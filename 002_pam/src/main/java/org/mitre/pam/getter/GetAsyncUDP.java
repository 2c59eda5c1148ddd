/*
 * Listens for UDP datagrams on a configured port and turns each one into an object for the
 * inherited processObject. startService opens the socket and starts a receiving thread; that
 * thread blocks for each datagram, copies out just the received bytes and calls processByteArray,
 * which inflates and deserializes them. stopService stops the thread before closing the socket,
 * and doFetch returns null because nothing is queued.
 */
package org.mitre.pam.getter;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.zip.InflaterInputStream;

import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.productVisitor.Serializer;

/**
 * This PIM listens on a configurable port and adds it to the fetcher.
 *
 */
public class GetAsyncUDP extends DictionaryBasePIM
  implements AsynchronousAgent  {

	protected static final String LISTEN_PORT = "listenPort";
	protected static final String DEFAULT_PORT = "7502";	
	/**
	 * Size of each receive buffer; as with any DatagramPacket, bytes of a longer datagram beyond
	 * this length are discarded.
	 */
	public static final int MAX_PACKET_SIZE = 64900; 

	protected boolean paused = false;

	String listenPort = null;
	DatagramSocket ds = null;
	ReceiveDatagramThread listener = null;

	public GetAsyncUDP() {
		super();
		setProperty(LISTEN_PORT, DEFAULT_PORT);		
		setDescription("Asynchronously retrieve UDP datagrams");
		metaStringInfo(LISTEN_PORT, DEFAULT_PORT,
                   "the port to listen on");		
	}

    public void startService() {
  	    listenPort = getProperty(LISTEN_PORT);
  	    try {
  	    	// A non-numeric port or a port already in use fails here; the error is reported and no
  	    	// receiving thread is started.
  	    	ds = new DatagramSocket(Integer.parseInt(listenPort));
  	    }
  	    catch (Exception e) {
  	    	e.printStackTrace();
  	    	reportException(e);
  	    	return;
  	    }
  	    try {
  	    	listener = new ReceiveDatagramThread(this, ds, this, reporter, MAX_PACKET_SIZE);
  	    	listener.start();
  	    }
  	    catch (Exception e) {
  	    	e.printStackTrace();
  	    	reportException(e);
  	    }
    }
  
    public void stopService() {  	
  	
  	  if (this.listener != null) {
  		  listener.stop();
  		  listener = null;
  	  }
  	
  	  // close the listening socket
  	  if (ds != null) {
	  	  ds.close();
	  	  ds = null;
  	  }
    }  

	public void pauseService() { }
  
	public void resumeService() { }

	public Product doFetch() {
		return null;
	}


  // takes a product (block of byte[] data) and 
  // processes into DataUnit and sends to CM or storage
  // or whatever constitutes the interface for a DictionaryPIM
  public void processByteArray(byte[] bbuf) {
	Object obj = null;
   	ByteArrayInputStream bis    = new ByteArrayInputStream(bbuf);

	// De-serialize the input
   	InflaterInputStream   iis   = new InflaterInputStream(bis);
   	
	try {
   	    ObjectInputStream    in = new ObjectInputStream(iis);
   	    // If reading throws, the exception is reported and obj remains null, and that null is
   	    // still passed to processObject.
   	    obj = Serializer.unSerialize(in, getWorkingDir());
   	    in.close();
 	}
   	catch (java.io.IOException ioe) {
      reporter.reportException(ioe);
    } catch (java.lang.ClassNotFoundException cnfe) {
      reporter.reportException(cnfe);
    }
    	
    processObject(obj);  	
  }
  
  public static class ReceiveDatagramThread extends Thread { 
    public ReceiveDatagramThread(final GetAsyncUDP owner, DatagramSocket ds, GetAsyncUDP agent, Reporter reporter, int maxDatagramSize) {
	  this.owner = owner;
		
    	this.ds = ds; 
    	this.reporter = reporter; 
    	this.agent = agent;
    	this.maxDatagramSize = maxDatagramSize;
    	
    	try {
    		// A zero timeout makes receive block until a datagram arrives instead of timing out.
    		ds.setSoTimeout(0);
    	}
    	catch (Exception e) {
    		reporter.reportException(e);
    	}
    	
    }

    public void run() {
    	
    	while (true) {

        	// create buffer
        	byte datagramBuffer[] = new byte[maxDatagramSize];

        	// Construct a DatagramPacket for receiving packets
        	DatagramPacket dp = new DatagramPacket(datagramBuffer, datagramBuffer.length);

        	// check to see if socket is open
        	if (ds != null) {

        		// check to see if packet item is instantiated
        		if (dp != null){
        			try {
        				ds.receive(dp);

			        	// set the buffer
				        b = dp.getData();
				        // The buffer is always full size, so only the first getLength bytes are
				        // copied; a 100-byte datagram yields a 100-byte array rather than 64900
				        // bytes with trailing zeros.
				        byte temp[] = new byte[dp.getLength()];
				        System.arraycopy(b, 0, temp, 0, dp.getLength());
				        b = temp;
        			}
        			catch (Exception e) {
        				// A failed receive is reported and the loop skips processing for that
        				// pass, so a stale b from an earlier datagram is not handed on again.
        				reporter.reportException(e);
        				continue;
        			}
        		}
        		else {
        			reporter.assert_(false, "DatagramPacket is null! Not receiving product asynchronously via UDP.", null, null, null);
        			break;
        		}
        	}
        	else {
        		// Without a socket the thread reports and exits; a new startService is needed to
        		// receive again.
        		reporter.assert_(false, "Datagram listener socket is null!  Not receiving product asynchronously via UDP.", null, null, null);
        		break;
        	}

        	agent.processByteArray(b);
    	}
    }

    private final GetAsyncUDP owner;
    byte b[];
    DatagramSocket ds;
    Reporter reporter;
    GetAsyncUDP agent;
    int maxDatagramSize;
  }

}
