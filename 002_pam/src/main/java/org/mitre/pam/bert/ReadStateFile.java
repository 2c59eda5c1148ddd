/*
 * Runs on its own thread to load a state structure from a local file. It turns off the user
 * controls and asks for a user or configuration name until a non-empty one is given. It then lets
 * the user pick a file and parses it with BertPDIFRead. Only after a successful parse does it
 * clear the old state through the callbacks, install the new structure, update the shared
 * ConnectionInfo and redo the layout. Cancelling either dialog, or any open or parse failure,
 * returns before ConnectionInfo or the current state is touched, and the finally block turns the
 * controls back on whatever the exit.
 */
package org.mitre.pam.bert;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.monitor.MultipleTextBoxDlg;

// ////////////////////////////////////////////////////////////////////////
// class ReadStateFile
//
// Procedure for reading the state from file. Executes in its own thread.
//
// ////////////////////////////////////////////////////////////////////////

class ReadStateFile extends Thread {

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

    ReadStateFile ( LoadCallbacks _callbacks, ConnectionInfo _connectionInfo,
                    Frame _parentFrame, Reporter _reporter ) {
        callbacks = _callbacks;
        connectionInfo = _connectionInfo;
        parentFrame = _parentFrame;
        reporter = _reporter;
        }

    // //////////////////////////////////////////////////////////////////////
    // Ask for a user name and a state file, then load the state from it
    // //////////////////////////////////////////////////////////////////////

    public void run () {
        String tmpID;
        String[] tmpVals;
        FileDialog openDlg;
        boolean openSucceeded;
        String tmpStateFileName;
        BertPDIFRead tmpState;

        try {
            // Controls stay off for the whole load, including the modal dialogs, and are turned
            // back on only in the finally block.
            callbacks.setUserControls ( false );

            String labels[] = { "User or configuration name:" };
            String defs[] = { connectionInfo.userID };
            tmpID = "";
            // Loops while the entered name is empty, so a blank entry brings the dialog back; a
            // null result from the dialog ends the load with nothing changed.
            while (tmpID.length () == 0) {
                tmpVals = MultipleTextBoxDlg.showMultipleTextBoxDlg (
                    parentFrame, labels, defs, "Open local file" );
                if (tmpVals == null)
                    return;
                tmpID = tmpVals[0];
                }

            openDlg = new FileDialog ( parentFrame, "Open State File",
                FileDialog.LOAD );

            // This class sets both the file and directory name only after a successful load, so
            // the dialog opens on the last file that actually loaded.
            if (connectionInfo.stateFileName != null) {
                openDlg.setFile ( connectionInfo.stateFileName );
                openDlg.setDirectory ( connectionInfo.stateDirectoryName );
                }

            openDlg.setVisible ( true );

            // FileDialog returns a null file name when no file was chosen, so the load stops here.
            if (openDlg.getFile () == null)
                return;

            // Directory and file name are joined with no separator added, relying on the directory
            // string exactly as FileDialog returns it.
            tmpStateFileName = new StringBuffer ()
                .append ( openDlg.getDirectory () )
                .append ( openDlg.getFile() )
                .toString ();

            // get reader for the input file
            callbacks.setStatus ( "Loading..." );
            tmpState = null;
            try {
                // Opening the file and building the reader happen here with a 400-character
                // buffer; the parse itself runs later in go(), so this catch covers only failures
                // to open.
                tmpState = new BertPDIFRead (
                    new BufferedReader (
                        new FileReader ( tmpStateFileName ), 400 ),
                    tmpID, reporter );
                openSucceeded = true;
                }
            catch (IOException e1) {
                callbacks.setStatus ( "Load error" );
                callbacks.showMessageDlg ( "Unable to open specified state file." );
                openSucceeded = false;
                }

            if (! openSucceeded)
                return;

            // parse the input file
            try {
                // Any exception from parsing, not just I/O ones, is reported and aborts the load
                // before the current state is cleared.
                tmpState.go ();
                }
            catch (Exception e1) {
                callbacks.setStatus ( "Load error " + e1.getMessage () );
                callbacks.showMessageDlg ( "State file not valid." );
                reporter.reportException ( e1 );
                return;
                }

            // everything worked so we can zap the old stuff and get ready for new
            callbacks.cleanSlate ();
            // Stored only now, so a failed load keeps the previous file as the default for the
            // next dialog.
            connectionInfo.stateFileName = openDlg.getFile ();
            connectionInfo.stateDirectoryName = openDlg.getDirectory ();
            callbacks.setNewStateStructure ( tmpState );
            connectionInfo.loadedByURL = false;
            connectionInfo.loadedByFile = true;
            connectionInfo.userID = tmpID;
            // The admin name comes from the loaded state's exec node and defaults to
            // Administrator; a user ID that matches it exactly makes the user admin.
            String remoteAdminName =
                tmpState.get("exec")
                   .getStringProperty("bertAdministratorName","Administrator");
            connectionInfo.isAdmin = connectionInfo.userID.equals(
                remoteAdminName );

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
