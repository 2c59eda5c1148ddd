/*
 * Runs on its own thread to serialize the state structure and send it in an HTTP POST to the
 * server's post path, as one form field with Basic authentication, then reports the outcome
 * through the callbacks. postAll decides whether every node or only the changed ones are written.
 * Change flags are cleared and the save time recorded only when the response code is below 400.
 * Any exception or error code leaves them untouched, and the controls are re-enabled in every
 * case.
 */
package org.mitre.pam.bert;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.Codecs;

/**
 * Posts the local state structure to the PAM server over http.
 */
class PostStateToServer extends Thread {
    /** if postAll==true, we're posting all nodes, not just changed ones */
    boolean postAll;
    LoadCallbacks callbacks;
    ConnectionInfo connectionInfo;
    Frame parentFrame;
    Reporter reporter;

    PostStateToServer(boolean postAll, LoadCallbacks callbacks,
        ConnectionInfo connectionInfo, Frame parentFrame, Reporter reporter)
    {
        this.postAll = postAll;
        this.callbacks = callbacks;
        this.connectionInfo = connectionInfo;
        this.parentFrame = parentFrame;
        this.reporter = reporter;
    }
    
    public void run() {
        try {
            callbacks.setUserControls(false);
            StringWriter stateAsString =
                    new StringWriter();
            callbacks.setStatus("Writing to server, please wait...");
            HttpURLConnection urlc = null;
            BertPDIFRead PAMstate = callbacks.getStateStructure();
            try {
                PrintWriter printout = new PrintWriter(stateAsString);
                // The whole state is written to memory first, so the request body is complete
                // before any connection is opened.
                PAMstate.writeState(printout, true, postAll);
                printout.flush();
                printout.close();
                URL url = new URL("http",
                connectionInfo.host, connectionInfo.port,
                        ConnectionInfo.POST_FILE_NAME);
                urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestMethod("POST");
                urlc.setDoOutput(true);
                urlc.setUseCaches(false);
                // The header is Basic followed by the base64 of userID, a colon and the password;
                // for the default user, that is Administrator, a colon, then the password.
                urlc.setRequestProperty("Authorization",
                    new StringBuffer("Basic ")
                        .append(Codecs.base64Encode(
                            new StringBuffer(String.valueOf(connectionInfo.userID)).append(":")
                            .append(connectionInfo.userPassword).toString()
                            )).toString()
                    );
                PrintWriter dos = new PrintWriter(urlc.getOutputStream());
                // Sends the state as a single URL-encoded changeText form field; the one-argument
                // encode uses the platform default charset.
                dos.print(new StringBuffer("changeText=")
                    .append(URLEncoder.encode(stateAsString.toString())).toString());
                dos.flush(); // Send off the data
                // getResponseCode completes the request and reads the status line, so it has to
                // follow the flush of the body.
                int code = urlc.getResponseCode();
                String response = urlc.getResponseMessage();                
                if (callbacks.isDebugSession()) {
                    System.out.println(new StringBuffer("\nCONTENT:\n")
                        .append(stateAsString.toString()).toString());
                    System.out.println(new StringBuffer("\nRESPONSE CODE:")
                        .append(code).toString());
                    System.out.println(new StringBuffer("\nRESPONSE:\n")
                            .append(response).toString());
                }
                // A code of 400 or above is a failure; it returns before the change flags are
                // cleared, so the changed nodes stay marked.
                if (code >= 400) {
                    callbacks.setStatus(new StringBuffer("Error: ")
                        .append(response).toString());
                    return;
                }
            } catch (Exception ex) {
                callbacks.setStatus("Failed to post (see log).");
                reporter.reportException(ex);
                return;
            } finally {
                // urlc is still null if the failure happened before the connection was opened.
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
            //clear change flags after a successful post
            PAMstate.clearChangedFlags();
            callbacks.setStatus("Post done.");
            connectionInfo.lastLoadSaveTime = System.currentTimeMillis();
        } finally {
            callbacks.setUserControls(true);
        }
    }
}
