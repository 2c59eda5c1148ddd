/*
 * Sends composed messages through one SMTP server, connecting lazily and reusing the Qsmtp session
 * for later sends until closeSMTP. Connection attempts follow a staged retry schedule, and a 550
 * reply is logged instead of thrown. buildMailingList separately turns a recipient string into
 * complete addresses.
 */
package org.mitre.pam.util.smtp;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;

public class SendMail   {

	protected String host;
  protected Qsmtp smtp;
	/**
	 * Paired by index with retries: stage i waits timeouts[i] milliseconds after each failed
	 * attempt, for up to retries[i] attempts.
	 */
	protected int timeouts[] = { 5000, 15000, 60000 };
	protected int[] retries = { 4, 3, 2 } ;
  
	
  /**
   * Class constructor, creates new instance for SMTP server
   *  
   * @param host SMTP server
   */
  public SendMail(String host) {
    this.host = host;
		smtp = new Qsmtp(this.host); 
  }
	
	protected void connectToSMTP() throws SocketException {
		boolean finished = false;
		int tries;
		// With the default arrays this makes at most 4 + 3 + 2 = 9 attempts. If all of them fail,
		// the waits add up to 4 x 5 + 3 x 15 + 2 x 60 = 185 seconds, since a wait follows even the
		// last failure.
		for (int i = 0; i < retries.length && !finished; i++) {
			tries = 0; 
			while (!smtp.isConnected() && tries < retries[i]) {
				tries++; 
				try {
					smtp.connect(); 
					finished = true; 
					break; 
				} catch (Exception e) {
					try { 
						ExecGlobal.getExec().getExecAsAgent().getReporter().log("mail retry, delay " + (timeouts[i]/1000) + " seconds"); 
						Thread.sleep(timeouts[i]); 
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						finished = true;
						break;
					} catch (Exception e1) { }
				} 	
			} 
		}
		if (!smtp.isConnected()) {
			throw new SocketException("Can't establish connection with " + host);
		}
	} 
	

  public void closeSMTP(){
	smtp.close();
  }
  
  protected void finalize(){
	closeSMTP();
  }
  
  public void sendMail(MailComposer message) throws IOException, ProtocolException {
		if (!smtp.isConnected()) {
			connectToSMTP(); 
		}
		try {
			smtp.sendmsg(message);  
		} catch (ProtocolException e){
			String msg = e.getMessage(); 
			// Only reply lines beginning with 550 are logged and swallowed, so that message is
			// dropped without an exception; other protocol errors propagate.
			if (msg.startsWith("550")) { // Unknown user 
				ExecGlobal.getExec().getExecAsAgent().getReporter().log("Unknown user at SMTP host " + host + "(" + msg + ")" );
			}
			else throw e;
		}
  }
  
	public static Vector buildMailingList(String recipiants, String defHost) {
		Vector mailingList = new Vector();
		if (recipiants == null || recipiants.length() == 0) {
			return mailingList;
		}
		StringTokenizer recipiantList =  new StringTokenizer(recipiants, ", ");
		// The domain suffix carries forward: each explicit address replaces it for the names that
		// follow. For example, "a, b@y, c" with defHost "x" yields "a@x", "b@y" and "c@y".
		String host = "@" + defHost;
		while (recipiantList.hasMoreElements())  {
			String recipiant = (String)recipiantList.nextElement();
			int i = recipiant.indexOf('@');    			
			if (i >= 0) {
				host = recipiant.substring(i);
				mailingList.addElement(recipiant);
			}
			else mailingList.addElement(recipiant + host);    		
		}
		return mailingList;
	}
  
}
