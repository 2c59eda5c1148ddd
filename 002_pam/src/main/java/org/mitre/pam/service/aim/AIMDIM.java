/*
 * Sends each product as an AOL Instant Messenger message through an AIMDriverProxy. putProduct
 * first calls makeConnection, which logs in only when the driver is not already connected and
 * disables the module if loginName or password is empty. It then merges the receivers set on this
 * module with those set on the product, renders the product once with AsPlainText and sends the
 * same text to each receiver. disableService stops the driver.
 */
package org.mitre.pam.service.aim;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.AsPlainText;
import org.mitre.pam.putter.DIMShell1;
import org.mitre.pdif.eventParser.ValueList;

/** A DIM that sends products as AOL Instant Messenger messages.
 */
public class AIMDIM extends DIMShell1 implements AIMAgent, AsynchronousAgent {
	
	
	
	protected static final String AIM_TOC_SERVER = "AIMTOCServer";  // String, AIM host
	protected static final String DEFAULT_AIM_TOC_SERVER = "toc.oscar.aol.com";
	protected static final String AIM_TOC_SERVER_PORT = "AIMTOCServerPort";  // Integer, AIM port
	protected static final int DEFAULT_AIM_TOC_SERVER_PORT = 21;
		
	protected static final String LOGIN_NAME = "loginName";  // String, AIM AGENT name
	protected static final String DEFAULT_LOGIN_NAME = "";
	
	protected static final String PASSWORD = "password";  // String, password for login.
	protected static final String DEFAULT_PASSWORD = "";
	
	protected static final String AUTH_HOST = "authorizationHost";  // String, authorization server name
	protected static String DEFAULT_AUTH_HOST = "login.oscar.aol.com";
	
	protected static final String AUTH_HOST_PORT = "authorizationHostPort";  // Integer, authorization port
	/**
	 * Chosen once per class load: Math.random() times 2000 gives a value in [0, 2000), and adding
	 * 1025 and truncating gives a port from 1025 to 3024.
	 */
	protected static final int DEFAULT_AUTH_HOST_PORT = ((int) (Math.random() * 2000.0 + 1025));
	
	protected static final String RECEIVER_LIST = "receiverList"; // String, Multi-Valued, List of IM receivers.
	protected static final String DEFAULT_RECEIVER_LIST = ""; 
	
	protected static final String ATTEMPT_RELOGIN = "attemptRelogin"; // Boolean, if login was disconnected 
									// should attempt to login
	
	AIMDriverProxy driver = new AIMDriverProxy(this, reporter);
	  
	protected static final String[] EXAMPLE_RECEIVERS = {"janedoe", "johndoe"};
	
	public AIMDIM() {				
		super(); 
		ValueList vl = new ValueList(EXAMPLE_RECEIVERS);
		metaStringInfo(AIM_TOC_SERVER, DEFAULT_AIM_TOC_SERVER, "The AIM TOC server to connect with.");
		metaIntegerInfo(AIM_TOC_SERVER_PORT, DEFAULT_AIM_TOC_SERVER_PORT, "The port to talk to the AIM TOC server on.");
		metaStringInfo(LOGIN_NAME, DEFAULT_LOGIN_NAME, "The AIM login name (screen name).");
		metaSetIsPassword(PASSWORD, "AOL IM login password.");
		metaStringInfo(AUTH_HOST, DEFAULT_AUTH_HOST, "The server that will perform the authorization on the loginName and password.");
		metaIntegerInfo(AUTH_HOST_PORT, DEFAULT_AUTH_HOST_PORT, "The port to talk to the authorization server on.");
		metaMultiStringInfo(RECEIVER_LIST,vl,"List of user names to send messages to.");
	}
	
	private void makeConnection(){
		if(driver.isConnected()){ //If we are connected no reason to try to connect again.
			return;
		}
		String AIMTOCServer = this.getStringProperty(AIM_TOC_SERVER, DEFAULT_AIM_TOC_SERVER);
		int AIMTOCServerPort = this.getIntegerProperty(AIM_TOC_SERVER_PORT, DEFAULT_AIM_TOC_SERVER_PORT);
		String loginName = this.getStringProperty(LOGIN_NAME, DEFAULT_LOGIN_NAME);
		String password = this.getStringProperty(PASSWORD, DEFAULT_PASSWORD);
		String authHost = this.getStringProperty(AUTH_HOST, DEFAULT_AUTH_HOST);
		int authPort = this.getIntegerProperty(AUTH_HOST_PORT, DEFAULT_AUTH_HOST_PORT);
		// Both the login name and the password must be non-empty; otherwise no login is attempted
		// and the module disables itself, which putProduct then reports as a failed login.
		if(loginName.length()!=0 && password.length()!=0)
			driver.startService(AIMTOCServer, AIMTOCServerPort, loginName, password, authHost, authPort);
		else{
			warning( "loginName/password not defined");
			setEnabled(false);
		}
	}
	
	public void disableService() {
		driver.stopService();
	}
	
	/** send the product as plain text to every receiver */
	public void putProduct(Product prod) {
		makeConnection();
		// Checked after makeConnection because startService may not succeed or may be skipped; an
		// unconnected driver means the product is dropped with a warning.
		if(!driver.isConnected()){
			warning("Login failed.  Dropping product.");
			return;
		}
		// Receivers come first from this module's receiverList and then from the product's own
		// receiverList, in order; contains() drops duplicates, so a name found in both lists gets
		// only one message.
		Vector receivers = new Vector();
		ValueList vl = this.getPropertyValues(RECEIVER_LIST);
		Enumeration recvs = vl.elements();
		while(recvs.hasMoreElements())
		{ 
			String receiver = (String) recvs.nextElement();
			if(!receivers.contains(receiver))
				receivers.addElement(receiver);
		}
		// The product is expected to implement HasProperties so that it can name extra receivers
		// of its own.
		vl = ((HasProperties) prod).getPropertyValues(RECEIVER_LIST);
		recvs = vl.elements();
		while(recvs.hasMoreElements())
		{
			String receiver = (String) recvs.nextElement();
			if(!receivers.contains(receiver))
				receivers.addElement(receiver);
		}
		AsPlainText visitor = new AsPlainText();
		visitor.visit(prod);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		visitor.writeResults(pw);
		// The text is rendered once and the same string is sent to every receiver.
		String msg = sw.toString();
		for(int i = 0;i<receivers.size();i++)
			driver.sendIM((String) receivers.elementAt(i),msg);
	}

	public void processIM(String IM)
	{
	}
	
	
}
