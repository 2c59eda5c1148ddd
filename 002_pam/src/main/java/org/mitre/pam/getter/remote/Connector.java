package org.mitre.pam.getter.remote;

import java.net.URL;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.Product;

/**
 * This module is used to create a listner for a remote agent to push products to.
 */
public class Connector extends PIMShell1 implements AsynchronousAgent {
    /**
     * The property object name (key into the propertr hashtable) where the 
     * rmi object name is kept.  This must be different
     * between the proxy and the executive's registry objects.
     */
    public static String OBJECT_NAME = "proxyServiceName";
    
    /**
     * The name of the Store product URL is passed too.
     */
    public static final String PRODUCT_FILE_NAME = "prodStore.txt";
    
    /**
     * The default object name for the rmi registry server interface.
     */
    public static String defServiceName = null;
    
    /** The server currently registered by this connector, if any. */
    private ConnectorServer server = null;
    
    /** The name the server was bound under, if any. */
    private String boundName = null;
    
    /** Creates a new instance of Connector */
    public Connector() {
        super();
        setDescription("Receives and reconstructs a product from another iPAM using Java RMI");
        
        buildDefServiceName();
        
        setProperty(OBJECT_NAME, defServiceName);
        
        
        metaStringInfo(OBJECT_NAME, "proxyForPAM", "The rmi service name used by this connector iPAM (must be unique)");
    }
    
    /**
     * Products arrive asynchronously through the server and are pushed with
     * pushProduct, so this always returns null.
     */
    public Product doFetch() {
        return null;
    }
    
    
    private void buildDefServiceName(){
        if (defServiceName != null) return;
        URL oururl = null;
        
        try{
            oururl = new URL(ExecGlobal.getProtocolHostNoPort());
            defServiceName = "rmi://"+oururl.getHost()+"/proxyForPAM"; 
        } catch (Exception e){
            defServiceName = "proxyForPAM";
        }
    }
    /**
     * Does any setup required to prepare to receive products.  This will instantiate
     * and register the server part of this agent under the name held in the
     * OBJECT_NAME property.
     */
    private void initialize() {
        try {
            ConnectorServer cs = new ConnectorServer(this, reporter);
            server = cs;
            
            cs.setProdFile(PRODUCT_FILE_NAME);
            
            String obj = getStringProperty(OBJECT_NAME, defServiceName);
            Naming.rebind(obj, cs);
            boundName = obj;
        } catch (Exception e) {
            reporter.reportException(e);
            reporter.warning("Failed to bind to RMIRegistry!");
        }
    }
    
    public void pushProduct(Product p){
        pushProductToAllClients(p);
    }
    
    /**
      * Gets the new store ready to receive products.
     */
    public void startService() {
        initialize();
    }
    
    public void stopService() {
        if (boundName != null) {
            try {
                Naming.unbind(boundName);
            } catch (Exception e) {
                reporter.reportException(e);
            }
            boundName = null;
        }
        if (server != null) {
            try {
                UnicastRemoteObject.unexportObject(server, true);
            } catch (Exception e) {
                reporter.reportException(e);
            }
            server = null;
        }
    }
    public void pauseService(){}
    public void resumeService(){}
}
