package org.mitre.pam.getter.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.productVisitor.Serializer;

/**
 * Listens on a socket for compressed, serialized Products and pushes
 * each one received to its clients as a PAM Product.
 *
 * 
 * @see InflaterInputStream which decompresses a stream just before it
 *      passes through the ObjectInputStream.
 */
public class AcceptSerializedProduct extends PIMShell1
                implements AsynchronousAgent, SerializedConstants {
    protected static final String LISTEN_PORT     = "listenPort";

    // Instance variables
    private transient ReceiveThread listener;
    private transient ServerSocket  ss;
    
    private static final String DEBUG_KEY = "GetSerializedProduct";
    
    /** Default constructor **/
    public AcceptSerializedProduct() {
        super();
        setDescription("Asynchronously retrieve serialized products");
        metaIntegerInfo(LISTEN_PORT, SerializedConstants.DEFAULT_PORT,
                  "the port to listen on");
    } /* ctor() */
    
    /** Called to enable this Source to begin listening/monitoring asynchronous input **/
    public void enableService() {
        final int listenPort = getIntegerProperty(LISTEN_PORT,-1);
        if (listenPort < 0) {
            reporter.error("Illegal listenPort value: "+getProperty(LISTEN_PORT));
            return;
        }
        try {
            ss = new ServerSocket(listenPort);
            if (listenPort==0) {
                log("Listening on serverSocket port="+ss.getLocalPort());
            }
            listener = new ReceiveThread(this,ss,reporter);
            listener.setDaemon(true);
            listener.start();
        } catch (Exception bad) {
            reportException(bad);
            return;
        }
    } /* enableService() */
    
    /** Called to disable this Source from further asynchronous activity **/
    public void disableService() {
        if (listener != null) {
            listener.running = false;
            listener = null;
        }
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException ioe) {
                // do not report on close since everything after this
                // would cause a gnarly exception. 
            }
            ss = null;
        }
    } /* disableService() */
    
    /** Not used. All products from this source are injected **/
    public Product doFetch() { return null; } /* doFetch() */
    
    /** 
     * Given an InputStream, read and process input
     */
    private void processSerializedStream(final InputStream is) throws IOException {
        try {
            reporter.debugMsg("Reading serialized object from stream",null,null,null,DEBUG_KEY);
            final InflaterInputStream iis = new InflaterInputStream(is);
            final ObjectInputStream ois = new ObjectInputStream(iis);
            
            final Object o = Serializer.unSerialize(ois,getWorkingDir());
             
            reporter.debugMsg("Unserialized object",o,null,null,DEBUG_KEY);
            ois.close();
            if (o instanceof Product) {
                pushProductToAllClients((Product) o);
            } else {
                reporter.error("Serialized object not a product: "+ ((o==null) ? o : o.getClass()));
            }
        } catch (final ClassNotFoundException nfe) {
            reporter.reportException(nfe);
        }
    } /* processSerializedStream() */
    
    /* 
     * Accepts connections on the server socket and reads a compressed,
     * serialized product from each one.
     */
    static final class ReceiveThread extends Thread {
        final private AcceptSerializedProduct  owner;
        ServerSocket ss;
        Reporter reporter;
        volatile boolean running;
        
        public ReceiveThread(final AcceptSerializedProduct owner,
                             final ServerSocket ss, final Reporter r) {
            super();
            this.owner  = owner;
            this.running= true;
            this.ss     = ss;
            this.reporter = r;
            try {
                ss.setSoTimeout(0); // loop forever! (0 means "forever")
            } catch (Exception bad) {
                r.reportException(bad);
            }
        } /* ctor() */
        
        public void run() {
            Socket socket = null;
            while (running) {
                try {
                    socket = ss.accept();
                    owner.processSerializedStream(socket.getInputStream());
                } catch (Exception ioe) {
                    reporter.reportException(ioe); // problem with this socket
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ioe) {
                            // do not report on close since everything after this
                            // would cause a gnarly exception
                        }
                    } // end of if (socket != null)
                }
            } // end of while running
        } /* run() */
    } /* class ReceiveThread */
} /* class AcceptSerializedProduct */
