package org.mitre.pam.util.popmail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketException;
import java.util.StringTokenizer;

import org.mitre.pam.store.FileRef;

public class RecvMail {
	//prefix of the temp file which contains the received mail
	protected static final String filePrefix = new String("mm");
	//the working dir for all temp mail files
	protected File workingDir;
	//host of POP3 server
	protected String host; 
	//account name
	protected String user;
	//password to account
	protected String password;
	//are we connected to POP
	protected boolean connectedToPOP;
	//POP3 object
	protected Pop3 pop;
	//current index of mail
	protected int mailIndex;
	
	protected static final int MAX_ATTEMPTS = 5;
	
	/**
	 * Creates an object which reads email using POP3
	 *@param host POP3 host
	 *@param user POP3 user name
	 *@param password POP3 password
	 *@param workingDir working directory for temp files
	 */
	public RecvMail(String host, String user, String password, File workingDir){
		this.host = host;
		this.user = user; 
		this.password = password;
		this.workingDir = workingDir;
		connectedToPOP = false;
		pop = new Pop3(this.host, this.user, this.password);
		mailIndex = 1;
	}

	/**
	 *Attempts to establish a connection with POP server
	 *@throws SocketException if unable to establish connection
	 */
	protected void connectToPOP() throws SocketException{
		int tries = 1;
		PopStatus status = pop.connect();
		if(status.OK()){
			status = pop.login();
		}
		if(status.OK()){
			connectedToPOP = true;
			reset();
		}
		else {
			// Each retry sleeps 60 s, and tries counts the first attempt too, so failure costs at
			// most four waits (about four minutes) before the exception.
			while(!status.OK() && tries < MAX_ATTEMPTS){
				//wait a minute before retrying
				try{
					Thread.sleep(60000);
				} catch(InterruptedException e){
					Thread.currentThread().interrupt();
					break;
				}
				status = pop.connect();
				if(status.OK()){
					status = pop.login();
				}
				if(status.OK()){
					connectedToPOP = true;
					reset();
				}
				tries++;
			}
		}
		if(!connectedToPOP){
			throw new SocketException(new StringBuffer("Can't establish connection with ").
									  append(host).
									  toString());
		}
	}
	
	/**
	 *Returns true if email exists in mailbox
	 *@throws SocketException if unable to establish connection
	 */
	public boolean isMailExisting() throws SocketException{
		boolean mail = false;
		if(!connectedToPOP)connectToPOP();
		if(connectedToPOP){
			//check number of mails left
			PopStatus status = pop.stat();
			String response = status.Response();
			StringTokenizer st = new StringTokenizer(response," ");
			//message
			response = st.nextToken();
			//num of messages
			response = st.nextToken();
			if(Integer.parseInt(response)>0)mail = true; 
		}
		return mail;
	}
	
	/**
	 *Returns next email in the mailbox
	 *@throws IOException if unable to write contents to a file
	 *@throws SocketException if unable to establish connection
	 *@throws FileNotFoundException if no mail in mailbox
	 */
	public File getNextPost() throws IOException, FileNotFoundException, SocketException{
		if(!connectedToPOP){
			connectToPOP();
		}
		if(connectedToPOP){
			PopStatus status = pop.retr(mailIndex);
			// A failed RETR is how callers learn there is no further message at mailIndex.
			if(!status.OK()){
				throw new FileNotFoundException();
			}
			else{
				File mailMessage = new File(workingDir, FileRef.getNewFileId(filePrefix));
				FileWriter mailMessageWriter = new FileWriter(mailMessage);
				boolean written = false;
				try{
				String lines[] = status.Responses();
				for(int i=0; i<lines.length; i++){
					// Each line gets a newline appended, so lines[i].length()+1 characters are
					// written.
					mailMessageWriter.write(
						new StringBuffer(lines[i]).append("\n").toString(),
						0, lines[i].length()+1);
				}
			mailMessageWriter.flush();
			mailMessageWriter.close();
			written = true;
				} finally{
					if(!written){
						try{
							mailMessageWriter.close();
						} catch(IOException e){}
						mailMessage.delete();
					}
				}
			mailIndex++;
			return mailMessage;
			}
		}
		return null;
	}

	public void deleteMail() throws SocketException{
		if(connectedToPOP){
			if(mailIndex == 1){
				pop.dele(mailIndex);
			} else { 
				// mailIndex has already moved past the message getNextPost last returned, so that
				// message is the one deleted.
				pop.dele(mailIndex - 1);
			}
		}
	}	
	
	public void closePOP(){
		if(connectedToPOP){
			PopStatus status = pop.quit();
			// The connection is closed and marked closed whether or not QUIT succeeds.
			pop.close();
			connectedToPOP = false;
			mailIndex = 1;
		}
	}
	
	protected void finalize(){
		closePOP();
	}
	
	public void undeleteMail() throws SocketException{
		if(!connectedToPOP)connectToPOP();
		pop.rset();
	}

	public void reset(){
		// POP3 message numbers start at 1.
		mailIndex = 1;
	}
}
