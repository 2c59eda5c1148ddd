/*
 * Keeps one shared SMTP server for the executive, named after the host in the executive's
 * protocol-host URL and working in an smtpIn directory, and widens listener mailing lists so bare
 * user names also match host-qualified addresses.
 */
package org.mitre.pam.util.smtpIn;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Reporter;

public class PAMSMTPServer extends SMTPserver {
  Reporter reporter;

  protected PAMSMTPServer(String hostname, File workingDir, ExecCallbacks exec) {
    super(hostname, workingDir);
    reporter = exec.getExecAsAgent().getReporter();
  }

  /**
   * Set by the first getServer call and returned by every later one.
   */
  protected static PAMSMTPServer theServer = null;

  public static PAMSMTPServer getServer(ExecCallbacks exec) {
    if (theServer != null)
      return theServer;

    try {
      URL url = new URL(ExecGlobal.getProtocolHostNoPort());
      File execDir = ExecGlobal.g_getWorkingDir("exec");

      theServer = new PAMSMTPServer(url.getHost(), new File(execDir, "smtpIn"), exec);

      theServer.start();
    }
    catch(Exception e) {
      // Any failure, including one from start, is only reported, and the caller gets whatever
      // theServer holds, which is null if construction failed.
      exec.getExecAsAgent().getReporter().reportException(e);
    }
    
    return theServer;
  }

  public void addSMTPeventListener(Object registrant, Vector mailingListNames) {
    String hostName = "none";
    Vector mailingList = new Vector(mailingListNames.size() * 2);
    
    try {
      hostName =  "@" + new URL(ExecGlobal.getProtocolHostNoPort()).getHost();
    } catch (MalformedURLException e) {
      reporter.reportException(e);
    }

    int len = mailingListNames.size();

    for (int i = 0; i < len; i++) {
      String name = (String) mailingListNames.elementAt(i);
      mailingList.addElement(name);
      // A name without '@' is also registered with the local host appended, so "pamin" gives both
      // "pamin" and "pamin@" plus the host.
      if (name.indexOf('@') < 0)
	mailingList.addElement(name + hostName);
    }

    super.addSMTPeventListener(registrant, mailingList);
  }

}
