package org.mitre.pam.getter.remote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.productVisitor.AsZipFile;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.StreamCopy;

/**
 * The main server side agent that is instantiated and receives data from this proxy
 */
public class ConnectorServer extends UnicastRemoteObject implements ConnectorInterface {
    
    private File myDir; // The location where incomming data is stored.
    
    private Reporter reporter;
    
    /**
     * The object file name that is used to parse product information in the proxies, data directory.
     */
    public static String prodFile = "prodStore.txt";
    
    private Connector myConnector; // Pointer to my boss
    
    /**
     * Creates a connector server that stores incoming data in the connector's working directory.
     */
    public ConnectorServer(Connector connector, Reporter reporter) throws RemoteException{
        super();
        myConnector = connector;
        myDir = connector.getWorkingDir();
        this.reporter = reporter;
    }
    
    /**
     * This is how the connectors.java being controlled by this server pushes information.
     * there are currently two of option on how to get the data to the server: through an HTTP request or an
     * FTP request.  You need to specify which one by the url.  With FTP its
     * ftp://<user:pass>@<server>:<port>/<filename> and for HTTP its http://
     * Returns 1 on success, -1 if the product could not be read and -2 for a malformed url.
    */
    public int notify(URL obj) throws RemoteException {
        File temp;
        try {
            if (!isSupportedProtocol(obj)) {
                return -2;
            }
            InputStream URLinput = obj.openStream();

            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            int c = obj.getFile().lastIndexOf('/');
            temp = File.createTempFile("prod", "-" + obj.getFile().substring(c+1), myDir);

            FileOutputStream fout  = new FileOutputStream(temp);
            StreamCopy.copyFully(URLinput, fout);

            FileRef ref = new FileRef(temp, temp.lastModified(), temp.getName());

            // Dig up the temp product arcive and add it to the product store.
            Product p = AsZipFile.buildProduct(myDir, temp, prodFile, reporter);
            if (p == null) {
                return -1;
            }
            myConnector.pushProduct(p);

        return 1;
        } catch (MalformedURLException murle) {
            return -2;
        } catch (IOException ioe) {
            return -1;
        }
    }
    
    
    public void setProdFile(String pf){
        prodFile = pf;
    }

    /**
     * Products are delivered through an HTTP or an FTP request only.
     */
    private static boolean isSupportedProtocol(URL url) {
        String protocol = url.getProtocol();
        return "http".equalsIgnoreCase(protocol)
                || "https".equalsIgnoreCase(protocol)
                || "ftp".equalsIgnoreCase(protocol);
    }
}
