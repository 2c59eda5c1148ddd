/*
 * Contract between Qsmtp and a message builder: Qsmtp reads getFrom and getTo for MAIL FROM and
 * RCPT TO, calls writeMessage during DATA, then reads the server's reply, so the written message
 * must end with the terminating "." line.
 */
package org.mitre.pam.util.smtp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.mitre.pam.util.PrintCRLFWriter;

public interface MailComposer {
	public void writeMessage(BufferedWriter out) throws IOException;
	
	public void writeMessage(PrintCRLFWriter out) throws IOException;
	
	public void setTo(String to) ;
	
	public void setFrom(String from) ;
	
	public void setSubject(String subject);
	
	public void setBody(String body);
	
	public void addAttachment(File file);
	
	public String getTo() ;
	
	public String getFrom() ; 
	
}
