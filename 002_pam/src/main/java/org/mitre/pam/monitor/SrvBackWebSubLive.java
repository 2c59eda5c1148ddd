/*
 * Builds a BackWeb registration file of type application/x-iad from a subscription form. The file
 * has three sections: message type, channel settings taken from the form, and one subscribed entry
 * per requested channel.
 */
package org.mitre.pam.monitor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SrvBackWebSubLive answers a BackWeb channel subscription request
 * with a registration file for the requested channels.
 *
 */
public class SrvBackWebSubLive extends HttpServlet {
  public static final String infoPageURL = "/PAM/BackWeb";
  public static final String postURL = "/PAM/BackWeb/sub.post";
  public static final String subscribeInfoURL = "/PAM/BackWeb/index.html";

  public String getServletInfo() {
    return "Subscribe to iPAM BackWeb channels";
  }

  /**
   * Prefixes the message with the class name minus its package, so a message "x" is logged as
   * "SrvBackWebSubLive\tx".
   */
  public void log(String msg) {
    String name = this.getClass().getName();
    int pos = name.lastIndexOf(".");
    String logname = name;
    if (pos > 0) logname = name.substring(pos + 1);
    getServletContext().log(logname+"\t"+msg);
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    // Form values are copied into the file as received, without checks or quoting.
    String topicsRequested[] = req.getParameterValues("channel");
    String backWebHost = req.getParameter("bwHost");
    String backWebTCPPort = req.getParameter("bwTCPPort");
    String backWebUDPPort = req.getParameter("bwUDPPort");
    String exposure = req.getParameter("bwExposure");

    res.setContentType("application/x-iad");
    ServletOutputStream output = res.getOutputStream();

    res.setStatus(HttpServletResponse.SC_OK);
    output.println("[message-type]");
    output.println("message_type=\"registration\"");

    output.println("[channel]");
    output.print("name=\"");
    output.print(exposure);
    output.println("\"");

    output.println("description=\"iPAM Channels\"");
    output.print("host_name=\"");
    output.print(backWebHost);
    output.println("\"");

    output.print("port_number=\"");
    // The port number is fixed, while the HTTP and polite ports come from the form.
    output.print("370");
    output.println("\"");

    // http port
    output.print("http_port=\"");
    output.print(backWebTCPPort);
    output.println("\"");

    // polite port
    output.print("polite_port=\"");
    output.print(backWebUDPPort);
    output.println("\"");

    // web_page
    output.print("web_page=\"");
    // Host, port and path only, with no scheme, for example "host:8080/PAM/BackWeb/index.html".
    String page = req.getServerName()+":"+req.getServerPort()+subscribeInfoURL;
    output.print(page);
    output.println("\"");


    output.println("[user]");
    // Each requested channel becomes a line of the form name=SD,"subscribed"; with no channel
    // parameter, the [user] section stays empty.
    for (int i=0;topicsRequested != null && i<topicsRequested.length;i++) {
     output.print(topicsRequested[i]);
     output.println("=SD,\"subscribed\"");
    }
    output.flush();
  }

  /**
   * Reports the current time, so the content always counts as newly modified.
   */
  protected long getLastModified(HttpServletRequest req) {
    return System.currentTimeMillis();
  }


}
