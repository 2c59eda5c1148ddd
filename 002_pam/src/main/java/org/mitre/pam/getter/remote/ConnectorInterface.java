package org.mitre.pam.getter.remote;

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for the remote site to use.
 *
 */
public interface ConnectorInterface extends Remote {
    /**
     * This is how the remote client pushes information.  there are currently two
     * option on how to get the data to the server: through an HTTP request or an
     * FTP request.  You need to specify which one by the url.  With FTP its
     * ftp://<user:pass>@<server>:<port>/<filename> and for HTTP its http://
    */
    int notify(URL stuff) throws RemoteException;
    
}
