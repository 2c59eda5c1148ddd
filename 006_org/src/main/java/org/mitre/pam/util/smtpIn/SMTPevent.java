/*
 * Wraps one saved mail file with the recipients accepted for it, and answers every MailDecomposer
 * query by passing it to a decomposer chosen from the file's header.
 */
package org.mitre.pam.util.smtpIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class SMTPevent implements MailDecomposer {
  protected File mailMessage;
  protected MailDecomposer decomposer;
  protected Vector mailingList; //the list of mail recipiants
  
  public SMTPevent(File mailMessage, Vector mailingList)
    throws FileNotFoundException, IOException {
    // An unreadable file is rejected with FileNotFoundException before any parsing.
    if (mailMessage.canRead()) { //just a safety precaution
      this.mailMessage = mailMessage;
      this.mailingList = mailingList;
      
      // A MIME-Version field among the header lines before the first blank line selects MIMEd; any
      // other message goes to maild.
      if (MIMEd.isMIMEencoded(this.mailMessage))
	decomposer = new MIMEd(mailMessage);
      else
	decomposer = new maild(mailMessage);
    }
    else
      throw new FileNotFoundException("File " + mailMessage.getPath() +
			 mailMessage.getName() + " not found");
  }
  
  public Vector getMailingList() {
    return mailingList;
  }
  
  public File getMailMessage() {
    return mailMessage;
  }

  public Date getDate() {
    return decomposer.getDate();
  }

  public String getFrom() {
    return decomposer.getFrom();
  }
  
  public String getSubject() {
    return decomposer.getSubject();
  }
  
  public Vector getTo() {
    return decomposer.getTo();
  }
  
  public boolean attachmentsExist() {
    return decomposer.attachmentsExist();
  }
  
  public Vector getAttachmentNames() {
    return decomposer.getAttachmentNames();
  }
  
  public int numOfAttachments() {
    return decomposer.numOfAttachments();
  }
  
  /**
   * deliverMail deletes the file once fireSMTPevent returns, and MIMEd reopens it on each getBody
   * or extractFileAttachment call, so call these while handling the event.
   */
  public String getBody() throws IOException {
    return decomposer.getBody();
  }
  
  public String extractFileAttachment(String attachmentName, File dst)
    throws IOException {
    return decomposer.extractFileAttachment(attachmentName, dst);
  }
  
  public String extractFileAttachment(int attachmentNum, File dst) throws IOException {
    return decomposer.extractFileAttachment(attachmentNum, dst);
  }
}
