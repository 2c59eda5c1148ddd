package org.mitre.pam.rmi.editor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Basic RMI callbacks into the PAM executive.
 * 
 * @see RemoteExecToEditor
 * @see RemoteExecToMonitor
 */
public interface RemoteExecCallbacks extends Remote{
  int getBuildNumber( int whichBuild ) throws RemoteException;
}
