/*
 * Read-only view of one received mail message: its date, sender, subject, recipients and body,
 * plus attachments listed by name and copied into a file by name or by position.
 */
package org.mitre.pam.util.smtpIn;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public interface MailDecomposer {
  Date getDate();
  String getFrom();
  String getSubject();
  Vector getTo();
  
  boolean attachmentsExist();
  Vector getAttachmentNames();
  int numOfAttachments();

  String getBody() throws IOException;
  
  String extractFileAttachment(String attachmentName, File dst)
    throws IOException;
  String extractFileAttachment(int attachmentNum, File dst)
    throws IOException;
}
