/*
 * Publishes the executive's editor functions in the RMI registry for as long as the service runs.
 * startService gets the registry on the local host and default port, wraps the executive in an
 * RmtExecToEditorImpl, and binds it under the name held in the remoteObjectName property;
 * stopService unbinds that same name. Both run under one lock, so a start and a stop never
 * interleave.
 */
package org.mitre.pam.rmi.editor;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.mitre.pam.daemon.DaemonBase;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ExecToEditor;

/**
 * A daemon that exposes the executive's editor functions over RMI.
 */
public class EditorDaemon extends DaemonBase 
	implements AsynchronousAgent {
  public static final String RMI_OBJ_NAME = "remoteObjectName";
  /**
   * Lets repeated startService calls bind only once, until stopService clears it.
   */
  private boolean zSvcStarted = false;
  private Object zSvcStartedLock = new Object();
  private String zsBoundRemoteEditorName;
  private Registry zRMIRegistry;  

  public EditorDaemon() {
    super();
    setProperty(EditorDaemon.RMI_OBJ_NAME, "remoteAgentEditor");
    setDescription("Implement RMI Access to Editor Function");
    setProperty("schedule", "none");
  }

  public void startService() {
    synchronized (zSvcStartedLock) {
      if (!zSvcStarted) {
        try {
          setProgress("Starting RMI Agent Editor Service");
          zRMIRegistry =  LocateRegistry.getRegistry();
          RmtExecToEditorImpl remoteEditor = new RmtExecToEditorImpl (
              (ExecToEditor) Module.exec, reporter);
          // The name is captured at start, so stopService unbinds what was bound even if the
          // property changes later.
          zsBoundRemoteEditorName = getProperty(RMI_OBJ_NAME);
          setProgress(new StringBuffer("About to bind to ").append(
              zsBoundRemoteEditorName).toString());

          // rebind replaces any stale binding of the same name
          try {
            zRMIRegistry.rebind(zsBoundRemoteEditorName, remoteEditor);
          }
          catch (Exception se) {
            se.printStackTrace();
            reportException(se);
            System.out
                .println("Editor Daemon: try restarting rmiregistry");
          }
          setProgress("Finished binding");
          zSvcStarted = true;
        }
        catch (Exception e) {
          e.printStackTrace();
          reportException(e);
        }
      }
      setProgress("");
    }
  }

  public void stopService() {
    synchronized (zSvcStartedLock) {
      try {
        // A null name means no start ever got this far, so the registry is never touched.
        if (zsBoundRemoteEditorName != null) {
          setProgress(new StringBuffer("about to unbind: ").append(
              zsBoundRemoteEditorName).toString());
          zRMIRegistry.unbind(zsBoundRemoteEditorName);
        }
      }
      catch (AccessException ae) {
        reportException(ae);
      }
      catch (NotBoundException nbe) {
        reportException(nbe);
      }
      catch (RemoteException re) {
        reportException(re);
      }
      finally {
        // Cleared even when unbinding fails, so the next start binds again.
        zSvcStarted = false;
      }
    }
  }
  
  public void pauseService() {
    // null op
  }

  /**
   * resumes a paused service.
   */
  public void resumeService() {
    // null op
  }

  public void doDaemonTask() {
    // null op
  }
  
  public void setProperty(String key, String val) {
    // The constructor's "schedule" call also passes through this override, so the value never
    // reaches the parent; a null key throws here.
    if (key.equals("schedule")) {
      // the schedule property is ignored
    }
    else {
      super.setProperty(key, val);
    }
  }
}
