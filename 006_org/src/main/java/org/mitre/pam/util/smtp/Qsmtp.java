/*
 * Talks to an SMTP server over one socket. connect reads the 220 greeting, skipping continuation
 * lines, answers with HELO and the local host name, and marks the client connected once a 250
 * reply arrives. sendmsg refuses to run before that; it sends MAIL FROM and RCPT TO from the
 * composer's addresses, issues DATA, lets the composer write the whole message, and raises
 * ProtocolException carrying the server's line on any unexpected reply code. close sends QUIT
 * without waiting for a reply and drops the socket, after which connect can open a new session.
 */
package org.mitre.pam.util.smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.mitre.pam.util.PrintCRLFWriter;

/** 
 * Minimal SMTP client. It greets the server with HELO (EHLO is not
 * implemented) and sends messages produced by a MailComposer.
 */

public class Qsmtp {

  protected static final int DEFAULT_PORT = 25;

  protected Socket sock;
  protected BufferedReader in;
  protected PrintCRLFWriter out;
  protected int port = DEFAULT_PORT;
  /**
   * localhost is resolved on the first handshake and reused by later connects.
   */
  protected String host, localhost;
  private boolean connected;

  public Qsmtp(String hostid) {
    this(hostid, DEFAULT_PORT);
  }

  public Qsmtp(String hostid, int port) {
    host = hostid;
    this.port = port;
  }

  public Qsmtp(InetAddress address) {
    this(address, DEFAULT_PORT);
  }

  public Qsmtp(InetAddress address, int port) {
    host = address.getHostName();
    this.port = port;
  }

  public void connect() throws IOException, ProtocolException {  
    if (connected)
      return; 
    sock = new Socket(host, port);
    // ProtocolException is an IOException, so every handshake failure, including an unexpected
    // reply, closes the socket before being rethrown.
    try {
    in = new BufferedReader(new InputStreamReader(sock.getInputStream()));

    out = new PrintCRLFWriter(new OutputStreamWriter(sock.getOutputStream()));
    // readLine turns end of stream into an empty string, so a connection the server has closed
    // fails the "220" check here.
    String rstr = readLine();
    if (!rstr.startsWith("220"))
      throw new ProtocolException(rstr); 
    // Example: "220-hello" followed by "220 ready" reads past the first line and sends HELO after
    // the second; a non-220 line after a continuation ends the loop and is thrown.
    do {
      // "220-" marks a continuation line of a multi-line greeting
      if (rstr.indexOf('-') == 3) {
        rstr = readLine();
      } else {
        if (localhost == null) {
          InetAddress local; 
          try {
            local = InetAddress.getLocalHost();
          } catch (UnknownHostException ioe) {
            System.err.println("No local IP address found - is your network up?");
            throw ioe; 
          }
          localhost = local.getHostName();
        } 
        out.println("HELO " + localhost);
        out.flush(); 
        rstr = readLine();
        if (!rstr.startsWith("250"))
          throw new ProtocolException(rstr); 
				
        connected = true; 
        return; 
      } 
    } while (rstr.startsWith("220")); 	
    throw new ProtocolException(rstr);
    } catch (IOException e) {
      close();
      throw e;
    }
  }

  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

  public final boolean isConnected() {
    return connected;
  }	

  public void sendmsg(MailComposer message) throws IOException, ProtocolException {
    if (!connected) {
      throw new IOException("Not connected"); 
    }
    // The address is cleaned and bracketed again because any MailComposer may supply it, not only
    // MIMEc, whose setters already do this.
    String from = stripLineBreaks(message.getFrom());
    if (from.indexOf('<') == -1) {
      from = "<" + from + ">"; 
    }
    String sstr = "MAIL FROM: " + from; 
    out.println(sstr);
    out.flush(); 
    String rstr = readLine();
    if (!rstr.startsWith("250"))
      throw new ProtocolException(rstr); 

    String to = stripLineBreaks(message.getTo());
    if (to.indexOf('<') == -1) {
      to = "<" + to + ">"; 
    }
    // The whole getTo value goes into a single RCPT TO command.
    sstr = "RCPT TO: " + to; 
    out.println(sstr); 
    out.flush(); 
    rstr = readLine();
    if (!rstr.startsWith("250"))
      throw new ProtocolException(rstr);
		
    out.println("DATA"); 
    out.flush(); 
    rstr = readLine();
    if (!rstr.startsWith("354"))
      throw new ProtocolException(rstr); 
    // The composer writes the headers, the body and the terminating "." line; the reply that
    // follows tells whether the server accepted the message.
    message.writeMessage(out); 
    out.flush(); 
		
    rstr = readLine(); 
    if (!rstr.startsWith("250"))
      throw new ProtocolException(rstr); 
  }

  private String readLine() throws IOException {
    String line = in.readLine();
    if (line == null)
      line = ""; 
    return line; 
  }

  private static String stripLineBreaks(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '\r' && c != '\n') {
        sb.append(c);
      }
    }
    return sb.toString();
  }
 
  /**
   * connected is cleared first, so isConnected reports false even if sending QUIT or closing
   * fails; errors there are ignored, and in and out are left in place.
   */
  public void close() {
    connected = false; 
    if (sock != null) {
      try {
        if (out != null) {
          out.println("QUIT");
          out.flush(); 
        } 
        sock.close();
      } catch (IOException ioe) {
      } 
      sock = null; 
    } 
  }
}
