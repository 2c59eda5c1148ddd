/*
 * Lists the active BackWeb channels as an HTML page. BackWebSubscriber.makeOutput writes that page
 * back through this object's print methods, and the generated form posts to /PAM/BackWeb/sub.post
 * on the peer host and port.
 */
package org.mitre.pam.monitor;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.daemon.BackWebSubscriber;
import org.mitre.pam.daemon.HasPrintLine;
import org.mitre.pam.executive.ExecGlobal;

/**
 * SrvBackWebSub lists the active BackWeb channels, with the subscription
 * requests posted to /PAM/BackWeb/sub.post.
 *
 */
public class SrvBackWebSub extends SrvPAMBase implements HasPrintLine {
  public static final String infoPageURL = "/PAM/BackWeb";
  public static final String allAvailableURL = "/PAM/BackWeb/sub.query";
  /**
   * Holds the current response stream only during getList.
   */
  private ServletOutputStream printer;

  public String getServletInfo() {
    return "Identify available BackWeb channels";
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    getList(req, res);
  }

  /**
   * Synchronized because each request shares the printer field: it is set before makeOutput writes
   * through print, println and flush, and is cleared afterwards.
   */
  protected synchronized void getList(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    res.setStatus(HttpServletResponse.SC_OK);
    res.setContentType("text/html");
    printer = res.getOutputStream();
    Enumeration chans = exec.getListOfActiveModules(3);
    BackWebSubscriber.makeOutput(this, chans, ExecGlobal.getPeerProtocolHostAndPort()+"/PAM/BackWeb/sub.post");
    printer = null;
  }

  /**
   * Valid only while getList is running; at any other time printer is null.
   */
  public void println(String s) throws IOException {
    printer.println(s);
  }

  public void print(String s) throws IOException {
    printer.print(s);
  }

  public void flush() throws IOException {
    printer.flush();
  }
}
