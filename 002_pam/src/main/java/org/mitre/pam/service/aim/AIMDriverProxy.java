package org.mitre.pam.service.aim;

import java.util.Hashtable;

import org.mitre.pam.interfaces.Reporter;

/**
 * AIMDriverProxy() - 
 *  The AIMDriver callers obtain a reference to an instance of a 
 *  AIMDriverProxy.  As long as there are proxies out there that 
 *  share a login name, only one AIMDriver for that login name 
 *  will be created.
 *  
 *  each caller must call startService immediately after construction and must
 *  call stopService when it is no longer using the service
 */
public final class AIMDriverProxy {
  /**
   * A hash-map representing a collection of proxies.  the key is the proxy name
   * which is generated from the loginname (this is not case-sensitive) and the 
   * value is the actualDriver (the actual data transport instance)
   */
  static private Hashtable drivers = new Hashtable();

  /**
   *  handles communications on behalf of the client
   */
  AIMDriver actualDriver;  
  
  /**
   * a reference to the client
   */
  AIMAgent aimAgent;
  
  /**
   * The name of the proxy for this actual driver
   */
  String proxyKeyName;    
  
  /**
   *  Message reporter object provides error and other messages
   */
  Reporter reporter;

  static String DEBUG = "aolim";
  
  /**
   *  Constructor
   *  @param agent The reference to the agent to receive notification of updates
   *  @param reporter Receives messages from the service
   */
  public AIMDriverProxy(AIMAgent agent, Reporter reporter) {
    aimAgent = agent;
    this.reporter = reporter;
  }
  
  /**
   * Starts a sevice.  This will ensure that a single instance of an AIMDriver
   * is maintained as a singleton by loginName
   *
   * @param AIMTOCServer    Name of AIM server (e.g. "toc.oscar.aol.com")
   * @param AIMTOCServerPort    Port number.  The default is 21
   * @param loginName    The screen name.
   * @param password    The clear text password used to login.
   * @param authHost    Name of the authorize host (if one is used) (e.g. "login.oscar.aol.com").  If an authorization server is
   *  used then loginName and password are also sent to it.
   * @param authPort    Port to send the authorization
   */
  public void startService(
     String  AIMTOCServer, int AIMTOCServerPort, 
     String loginName, String password,
     String authHost, int authPort) {
    /*
       This singleton proxy operates as follows:
       there exists a static hashtable of AIMDriver instances (drivers) 
       indexed by loginName.  

       to ensure only one copy of the driver exists it is necessary to:
       1. ensure that, on the one hand, it is dead (shutdown) 
       before creating another, and
       2. on the other hand that a re-creation doesn't happen in the interstices
       
       For this reason, calls to stopService check and remove the driver
       from the hashtable while holding the lock on it.     

    */
    
    if (actualDriver != null) {
      // A proxy holds at most one driver. Restarting first releases the previous one so that
      // driver's listener count stays accurate.
      stopService();
    }    
  
    // Lookup, creation and registration happen under the same lock stopService uses, so a driver
    // cannot be removed between being found and being joined.
    synchronized (drivers) {
      // see if we have already logged into this driver name
      proxyKeyName = loginName.toLowerCase();

      actualDriver = (AIMDriver)drivers.get(proxyKeyName);

      // couldn't find one
      if (actualDriver == null) {
        actualDriver = new AIMDriver(aimAgent, reporter);
        drivers.put(proxyKeyName, actualDriver);
        reporter.debugMsg("new service for ", aimAgent, "login name:", loginName, DEBUG);
        // Only the first proxy's server, port and password are used. Later proxies with the same
        // name join this driver, and their arguments are ignored. This call blocks until sign-on
        // ends while holding the lock, so other proxies wait.
        actualDriver.startService(AIMTOCServer, AIMTOCServerPort, loginName, password, authHost, authPort);
      }
      // found one: just register as another listener.
      else {
        actualDriver.addAIMListener(aimAgent);
        reporter.debugMsg("add listener ", aimAgent, "login name:", loginName, DEBUG);
      }
    }
  }

  /**
    *  Shut down the service
   */
  public void stopService() {
    if (actualDriver == null) return;
  
    synchronized (drivers) {
      actualDriver.removeAIMListener(aimAgent);
      reporter.debugMsg("remove listener ", aimAgent, null, null, DEBUG);
      // The last listener to leave stops the driver and removes it from the table, so the next
      // startService for that name creates a fresh driver.
      if (actualDriver.getAIMListenerCount() <= 0) {
        actualDriver.stopService();
        drivers.remove(proxyKeyName);
        reporter.debugMsg("close service for ", aimAgent, null, null, DEBUG);
      }
    }
    actualDriver = null;
  }
  
  /**
   * Sends an instant message out.
   *
   * @param userName    The screen name to send the message to.
   * @param msg     The 'raw' text of the message to send.
   */
  public void sendIM(String userName, String msg) {
    // Requires a started service. actualDriver is null before startService and after stopService.
    actualDriver.sendIM(userName, msg);
  }
  
  /**
   * @return true if the connection to the AIM service (login to TOC server)
   *    has been completed.  If this returns false, you can possibly start
   *    a new service by calling the startService() method.
   */
  public boolean isConnected() {
    return (actualDriver != null) && (actualDriver.isConnected());
  }
  
}
