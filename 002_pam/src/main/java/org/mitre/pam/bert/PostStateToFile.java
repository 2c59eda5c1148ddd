/*
 * Runs on its own thread: it asks for a file name with an AWT save dialog and writes the current
 * state structure to that file. User controls are disabled for the whole run and re-enabled in the
 * outer finally, so the state cannot be changed in the middle of a write. After a successful
 * write, the chosen file and directory are kept in the shared ConnectionInfo and become the
 * dialog's default next time.
 */
package org.mitre.pam.bert;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.mitre.pam.interfaces.Reporter;

/**
 * Save the local PAMScape configuration to a state file
 */
class PostStateToFile extends Thread  {
    LoadCallbacks callbacks;
    ConnectionInfo connectionInfo;
    Frame parentFrame;
    Reporter reporter;
    
    PostStateToFile(LoadCallbacks callbacks, ConnectionInfo connectionInfo, Frame parentFrame, Reporter reporter) {
        this.callbacks = callbacks;
        this.connectionInfo = connectionInfo;
        this.parentFrame = parentFrame;
        this.reporter = reporter;
    }
    
    public void run() {
        try {
            callbacks.setUserControls(false);
            FileDialog askStateFileName =
                    new FileDialog(parentFrame, "Save State As",
                    FileDialog.SAVE);
            // Offers the last saved or loaded file as the default, but only when one is known.
            if (connectionInfo.stateFileName != null) {
                askStateFileName.setFile(connectionInfo.stateFileName);
                askStateFileName.setDirectory(connectionInfo.stateDirectoryName);
            }
            askStateFileName.setVisible(true);
            // getFile returns null when the dialog is cancelled, so nothing is written and the
            // status is left as it was.
            if (askStateFileName.getFile() != null) {
                String tmpStateFileName =
                        new StringBuffer(String.valueOf(askStateFileName.getDirectory()))
                        .append(askStateFileName.getFile()).toString();
                try {
                    PrintWriter printout =
                            new PrintWriter(
                            new FileOutputStream(tmpStateFileName));
                    try {
                        callbacks.getStateStructure().
                                writeState(printout, false, true);
                    } finally {
                        // Closes the file even when writeState throws.
                        printout.close();
                    }
                } catch (IOException ioEx) {
                    callbacks.setStatus(new StringBuffer(
                        "Unable to write output state.: ").append(ioEx).
                            toString());
                    // Returns before the file name and save time are updated, so a failed save
                    // keeps the previous defaults; the outer finally still re-enables the
                    // controls.
                    return;
                }
                connectionInfo.stateFileName = askStateFileName.getFile();
                connectionInfo.stateDirectoryName = askStateFileName.getDirectory();
                callbacks.setStatus("Save done.");
                connectionInfo.lastLoadSaveTime = System.currentTimeMillis();
            }
        } finally {
            callbacks.setUserControls(true);
        }
    }
}
