/*
 * Answers the build-number query for remote clients by passing it to the executive and reporting
 * any error locally, so the caller gets 0 instead of an exception.
 */
package org.mitre.pam.rmi.editor;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Reporter;

/**
 * RMI implementation of RemoteExecCallbacks that delegates to the executive.
 */
public class RmtExecCallbacksImpl extends UnicastRemoteObject implements
    RemoteExecCallbacks
{
  /**
   * Debug key that tags every message from these helpers.
   */
  private static final String DEBUG_KEY = "remoteExecCalls";

  ExecToEditor exec;
  Reporter reporter;


  public RmtExecCallbacksImpl(ExecToEditor exec, Reporter reporter)
      throws RemoteException {
    // The UnicastRemoteObject constructor exports this object so it can take remote calls.
    super();
    this.exec = exec;
    this.reporter = reporter;
  }

  /**
   * Returns the executive's build number; 0 on error.
   */
  public int getBuildNumber(int whichNumber) throws RemoteException {
    try {
      debug("getBuildNumber called");
      return exec.getBuildNumber(whichNumber);
    } catch (Exception e) {
      reporter.reportException(e);
      return 0;
    }
  }

  // -------------------------------------------------------------
  // debug output through the reporter
  protected void debug(String text) {
    reporter.debugMsg(text, null, null, null, DEBUG_KEY);
  }

  protected void debug(String text, Object object) {
    reporter.debugMsg(text, object, null, null, DEBUG_KEY);
  }

  protected void debug(String text, Object object1, Object object2) {
    reporter.debugMsg(text, object1, object2, null, DEBUG_KEY);
  }
}
