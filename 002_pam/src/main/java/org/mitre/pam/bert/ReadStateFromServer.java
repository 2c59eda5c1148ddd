/*
 * Runs on its own thread to load the state structure from a server over HTTP. It turns off the
 * user controls and prompts for user, password, host and port until all are usable, then stores
 * them in the shared ConnectionInfo. It then requests /PAM/State.query, passing the editor,
 * version and configuration as query parameters and the credentials as HTTP Basic authorization.
 * BertPDIFRead parses the response stream, and only after a successful parse is the old state
 * cleared and replaced, the admin flag and window title set and the layout rebuilt. Failures show
 * a message and return early, and the finally block turns the controls back on.
 */
package org.mitre.pam.bert;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.monitor.MultipleTextBoxDlg;
import org.mitre.pam.util.Codecs;

// ////////////////////////////////////////////////////////////////////////
// class ReadStateFromServer
//
// Procedure for reading the state from a server.
// Executes in its own thread.
//
// ////////////////////////////////////////////////////////////////////////

class ReadStateFromServer extends Thread {

    // //////////////////////////////////////////////////////////////////////
    // Access to the parent and connection info
    // initialized in constructor, not changed after
    // //////////////////////////////////////////////////////////////////////

    Frame parentFrame;
    LoadCallbacks callbacks;
    ConnectionInfo connectionInfo;
    Reporter reporter;

    // //////////////////////////////////////////////////////////////////////
    // Constructor - store the callbacks and connection info
    // //////////////////////////////////////////////////////////////////////

    ReadStateFromServer ( LoadCallbacks _callbacks, ConnectionInfo _connectionInfo,
                          Frame _parentFrame, Reporter _reporter ) {
        callbacks = _callbacks;
        connectionInfo = _connectionInfo;
        parentFrame = _parentFrame;
        reporter = _reporter;
        }

    // //////////////////////////////////////////////////////////////////////
    // Open a network connection to retrieve state
    // //////////////////////////////////////////////////////////////////////

    public void run () {
        InputStream tmpStream;
        URL tmpURL = null;
        String [] tmpVals;
        BertPDIFRead tmpState;

        try {
            callbacks.setUserControls ( false );
            String tmpHost = "";
            // -2 marks a port that is unset or failed to parse, and it keeps the prompt loop
            // running; a user who literally types -2 is treated the same way.
            int tmpPort = -2;
            // Starts from the stored ID, but the loop below runs at least once anyway because
            // tmpPort starts at -2.
            String tmpID = connectionInfo.userID;
            String tmpPassword = "";

            String defaultHost = connectionInfo.host;
            int defaultPort = connectionInfo.port;

            String labels[] = { "User or configuration name:", "Password",
                                "Host name:", "Port:" };
            String defs[] = { connectionInfo.userID, connectionInfo.userPassword,
                              defaultHost, Integer.toString ( defaultPort ) };
            // Repeats while the ID or host is empty or the port did not parse; for example, port
            // text "80a" sets tmpPort to -2 and the dialog appears again.
            while (tmpID.length () == 0 || tmpPort == -2 || tmpHost.length () == 0) {
                tmpVals = MultipleTextBoxDlg.showMultipleTextBoxDlg (
                              parentFrame, labels, defs, "Open server" );
                if (tmpVals == null)
                    return;

                tmpID = tmpVals[0];
                tmpPassword = tmpVals[1];
                tmpHost = tmpVals[2];
                try {
                    tmpPort = Integer.parseInt ( tmpVals[3] );
                    }
                catch (NumberFormatException e) {
                    tmpPort = -2;
                    }
                }
            // Written before connecting, so the entered values become the next defaults even if
            // the request or parse then fails.
            connectionInfo.host = tmpHost;
            connectionInfo.port = tmpPort;
            connectionInfo.userPassword = tmpPassword;
            connectionInfo.userID = tmpID;

            try {
                callbacks.setStatus ( "Loading..." );
                // Builds, for example,
                // /PAM/State.query?editor=bert&version=<bertVersion>&configuration=ops+team&noRedundant=true
                // for the ID "ops team"; the one-argument URLEncoder.encode uses the platform
                // default encoding.
                String tmpURLStr = "/PAM/State.query";
                tmpURLStr = new StringBuffer ()
                    .append(tmpURLStr).append("?editor=")
                    .append ( URLEncoder.encode ( "bert" ) ).toString ();
                tmpURLStr = new StringBuffer ()
                    .append(tmpURLStr).append("&version=")
                    .append ( connectionInfo.bertVersion ).toString ();
                tmpURLStr = new StringBuffer ()
                    .append(tmpURLStr).append("&configuration=")
                    .append ( URLEncoder.encode ( tmpID ) ).toString ();
                tmpURLStr = new StringBuffer ()
                    .append(tmpURLStr).append("&noRedundant=true").toString ();
                // Host and port come straight from the dialog; a port of -1 is accepted by the
                // loop and makes URL use the http default port.
                tmpURL = new URL ( "http", tmpHost, tmpPort, tmpURLStr );
                URLConnection tmpConn = tmpURL.openConnection();
                // Caching is turned off so that each load asks the server for its current state.
                tmpConn.setUseCaches(false);
                // in a header, so the password stays out of the URL that errors and logs show
                tmpConn.setRequestProperty ( "Authorization",
                    "Basic " + Codecs.base64Encode ( tmpID + ":" + tmpPassword ) );
                // Getting the input stream is what sends the request, so connection failures and
                // HTTP error responses show up here as IOException.
                tmpStream = tmpConn.getInputStream ();
                }
            catch (MalformedURLException e) {
                callbacks.setStatus( "Load error" );
                callbacks.showMessageDlg( "invalid URL." );
                return;
                }
            catch (IOException e) {
                callbacks.setStatus (
                    new StringBuffer()
                     .append("Load error: ").append(e.getMessage()).toString() );
                callbacks.showMessageDlg (
                    "couldn't open URL." );
                return;
                }

            // set up the input stream
            tmpState = new BertPDIFRead ( new BufferedReader (
                                          new InputStreamReader (
                                           tmpStream ), 400 ),
                                           tmpID, reporter );

            //  parse the input stream
            try {
                // A parse error of any type leaves the current state untouched and is passed to
                // the reporter.
                tmpState.go ();
                }
            catch (Exception e1) {
                callbacks.showMessageDlg (
                    new StringBuffer()
                      .append("failed to parse PAM state. (").append(e1).append(").")
                      .toString() );
                callbacks.setStatus ( "Load error" );
                reporter.reportException ( e1 );
                return;
                }

            // stream parsed up OK, so we can zap the old stuff and get ready for new
            callbacks.cleanSlate ();
            callbacks.setNewStateStructure ( tmpState );
            // Marks the state as server-loaded, the opposite of the flags ReadStateFile sets.
            connectionInfo.loadedByURL = true;
            connectionInfo.loadedByFile = false;
            String remoteAdminName =
                tmpState.get("exec")
                  .getStringProperty("bertAdministratorName","Administrator");
            // The user is admin only when the ID exactly equals the exec node's
            // bertAdministratorName, which defaults to Administrator.
            connectionInfo.isAdmin = connectionInfo.userID.equals(
                remoteAdminName);
            // The same exec node supplies the minimum client version and the server id. For
            // example, bertVersion 3 against a minimumBertVersion of 5 shows a warning, but the
            // load still completes.
            BertPDIFNode p = (BertPDIFNode)tmpState.get("exec");
            int minimumVersion = p.getIntegerProperty ( "minimumBertVersion", 0 );
            if (connectionInfo.bertVersion < minimumVersion) {
                callbacks.showMessageDlg (
                    new StringBuffer()
                     .append("Warning: need a newer version of this software (")
                     .append(minimumVersion)
                     .append(")")
                     .toString() );
                }

            // The title is host:port, then " - id" only when the server gives a non-empty id, then
            // the user in brackets, for example "srv:8080 - main [ops]".
            String serverID = p.getStringProperty ( "id", "" );
            if (serverID.length () > 0) serverID = " - " + serverID;
            parentFrame.setTitle ( tmpHost + ":" + tmpPort + serverID +
                " [" + connectionInfo.userID + "]" );

            // get the overall layout stuff done
            callbacks.createAvailableList ();
            // Admins get an automatic layout, while other users read the stored layout.
            if (connectionInfo.isAdmin)
                callbacks.autoLayout ( false );
            else
                callbacks.readLayout ();
            callbacks.setStatus ( "Load done" );

            // everything loaded OK, so mark this as a good loading time
            connectionInfo.lastLoadSaveTime = System.currentTimeMillis ();
            }
        finally {
            callbacks.setUserControls ( true );
            }
        }

}
