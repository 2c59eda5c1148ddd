package org.mitre.pam.util.smtpIn;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;

/**
 * Serves one client at a time from the shared ServerSocket and loops until stopConnection is
 * called.
 */
public class SMTPconnection extends Thread {
  protected static final String filePrefix = "mm";
  
  /**
   * Static, so stopConnection stops every connection thread at once.
   */
  protected static volatile boolean stop; //Daemon stop variable
  
  protected BufferedReader in;
  protected BufferedWriter out;
  protected File workingDir;  //the directory of the working file(s)
  protected Hashtable sessionMessages;
  
  protected static Random randFileId =
    new Random(System.currentTimeMillis());
  
  protected ServerSocket server;
  protected Socket client = null;
  protected String hostname;
  

  public SMTPconnection(String hostname, File workingDir,
			ServerSocket server) {
    this.server = server;
    this.hostname = hostname;

    // Falls back to the current working directory when workingDir is not a directory.
    if (workingDir.isDirectory())
      this.workingDir = workingDir;
    else
      this.workingDir = new File(System.getProperty("user.dir"));
    
  }
  
  public void run() {
    try {
      while (!stop) { //Go into daemon mode listen for socket connection
	// A socket timeout on accept arrives as InterruptedIOException and lets the loop check stop
	// again.
	while (!stop && client == null) {
	  try {
	    client = server.accept(); //blocks for up to timeout mSec
	  } catch (InterruptedIOException iioe) {
	  }
	}

	// Delivery runs only after the closing reply and socket shutdown, so listeners never hold up
	// the client.
	if (client != null) { //process the stream if it is not null
	  sessionMessages = new Hashtable();
	  try {
	    buildStreams();
	    prepareConnection();
	    enterDialog();
	    destroyConnection();
	  } catch (IOException ioe) {
	    reportException(ioe);
	    shutdownConnection();
	  }
	  deliverMail();
	}
      } //end while !stop
    }
    catch(IOException ioe) {
      // An IOException from accept ends the whole accept loop; a session's IOException ends only that session.
      reportException(ioe);
    }
    finally {
      shutdownConnection();
    }
  }
  
  protected void buildStreams() throws IOException {
    in =
      new BufferedReader(new InputStreamReader(client.getInputStream()));
    out =
      new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));
  }
  
  protected void prepareConnection() throws IOException {
    String message =
      new String("220 " + hostname + " Simple Mail Transfer Service Ready");
    
    send(message); //tell the client its ready
    
    //block until the client responds
    int timeout = client.getSoTimeout();
    client.setSoTimeout(1000); //in milliseconds
    in.mark(1);
    while (!stop && !in.ready()) {
      try {
	if (in.read() < 0) break; //end of stream
	in.reset();
      } catch (InterruptedIOException e) {}      }
    client.setSoTimeout(timeout);
    if (stop && !in.ready()) client.shutdownInput();
  }
  
  protected void send(String message) throws IOException {
    out.write(message, 0, message.length());
    out.newLine();
    out.flush();
  }
  
  protected void enterDialog() throws IOException {
    String line;
    //does not handle the TURN command correctly--is not implemented

    sessionMessages = new Hashtable();
    
    Vector mailingList = new Vector();
    
    // Commands are matched by case-sensitive prefix. QUIT or the end of the stream ends the
    // dialog.
    while ((line = in.readLine()) != null && !line.startsWith("QUIT")) {
      
      if (line.startsWith("DATA")) {
	send("354 Start mail input");
	
	File mailMessage = saveMailMessage();
	// Each message stores its own Vector; a new one is started for the next message.
	sessionMessages.put(mailMessage, mailingList);
	mailingList = new Vector();
	
	send("250 Mail action completed");
      }
      
      else if (line.startsWith("EXPN"))
	send("502 Command not implemented");
      
      else if (line.startsWith("HELO"))
	send("250 OK");
      
      else if (line.startsWith("HELP"))
	send("502 Command not implemented");
      
      else if (line.startsWith("MAIL"))
	send("250 OK");
      
      else if (line.startsWith("NOOP"))
	send("250 OK");
      
      else if (line.startsWith("RCPT")) {
	String recipiant = extractAddress(line);
	// The mailing lists are kept by user name, so "pamin@host" is looked up as "pamin".
	if (recipiant.indexOf('@') > 0) recipiant = recipiant.substring(0, recipiant.indexOf('@'));
	if (SMTPserver.registered(recipiant)) {
	  mailingList.addElement(recipiant);
	  send("250 OK");
	}
	else
	  send("550 No such user here");
      }
      
      else if (line.startsWith("RSET")) {
	// Messages already received in this session are dropped from delivery.
	sessionMessages = new Hashtable();
	mailingList = new Vector();
	
	send("250 Requested mail ation okay, completed");
      }
      
      else if (line.startsWith("SAML"))
	send("502 Command not implemented");
      
      else if (line.startsWith("SEND"))
	send("502 Command not implemented");
      
      else if (line.startsWith("SOML"))
	send("502 Command not implemented");
      
      else if (line.startsWith("TURN"))
	send("502 Command not implemented");
      
      else if (line.startsWith("VRFY")) {
	String recipiant = extractAddress(line);
	if (SMTPserver.registered(recipiant))
	  send("250 OK");
	else
	  send("550 No such user here");
      }
    
      else //not a valid SMTP command
	send("500 Syntax error, command unrecognized");
    } //end process all commands
  }
  
  private static String extractAddress(String line) {
    // Takes the text between the first '<' and the last character: "RCPT TO:<a@b>" gives "a@b".
    int start = line.indexOf("<") + 1;
    int end = line.length() - 1;
    if (end < start)
      return new String();
    return line.substring(start, end);
  }

  /**
   * Writes the message into the working directory before returning the file
   */
  protected File saveMailMessage() throws IOException {
    // Ids fall in 0 to 999999, giving names like "mm-42". -Long.MIN_VALUE is still negative, so
    // that one draw yields a negative id. FileWriter replaces any existing file of the same name.
    long id = randFileId.nextLong();
    if (id < 0) id = -id;
    id = id % 1000000;
    File mailMessage = new File(workingDir, filePrefix + "-" + Long.toString(id));
    FileWriter mailMessageWriter = new FileWriter(mailMessage);
    
    try {
      String line;
      // A line holding only "." ends the data. A leading dot is removed: "..x" is written as ".x".
      while ((line = in.readLine()) != null && !line.equals(".")) {
	//if the first character is a . then two .  will be sent
	if (line.startsWith("."))
	  mailMessageWriter.write(line + "\n", 1, line.length());
	else
	  mailMessageWriter.write(line + "\n", 0, line.length() + 1);
      }
      mailMessageWriter.flush();
    }
    
    finally
      {
	try {
	  mailMessageWriter.close();
	}
	catch(IOException e) {
	}
      }
    return mailMessage;
  }
  
  protected void destroyConnection() throws IOException {
    send("221 " + hostname + " closing channel");
    // shutdownConnection sets client to null, so the run loop accepts the next client.
    shutdownConnection();
  }
  
  private void shutdownConnection() {
    if (client != null) {
      if (in != null) {
	try {
	  in.close();
	} catch (IOException e) {}
      }
      if (out != null) {
	try {
	  out.close();
	} catch (IOException e) {}
      }
      try {
	client.close();
      } catch (IOException e) {}
      
      client = null; //make it available for new connection
      
    }
  }
  
  /**
   * Each message is fired and then its file is deleted. On an exception the file is kept and the
   * error reported. Hashtable order is unspecified, so messages may go out in a different order
   * than they arrived.
   */
  protected void deliverMail() {
    Enumeration mailMessages = sessionMessages.keys();
    
    while (mailMessages.hasMoreElements()) {
      File mailMessage = (File)mailMessages.nextElement();
      Vector mailingList = (Vector)sessionMessages.get(mailMessage);
      try {
	SMTPevent event = new SMTPevent(mailMessage, mailingList);
	SMTPserver.fireSMTPevent(event);
	mailMessage.delete();
      }
      catch(FileNotFoundException fnfe) {
	reportException(fnfe);
      }
      catch(IOException ioe) {
	reportException(ioe);
      }
    }
  }

  public static void stopConnection() {
    stop = true;
  }
  
  /**
   * Falls back to standard error when no reporter can be reached.
   */
  public static void reportException(Throwable t) {
    try
    {
      ExecGlobal.getExec().getExecAsAgent().
        getReporter().reportException(t);
    }
    catch(Exception e)
    {t.printStackTrace(System.err);}
  }
  
} //end of SMTPconnection class
