package org.mitre.pam.util.smtpIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Base for the message decomposers. Subclasses fill date, from, subject, to and attachmentNames
 * while parsing, and field and value carry the last header split by containsField.
 */
public abstract class GenericMaild implements MailDecomposer {
  protected static final String DATE_FIELD = "date";
  protected static final String FROM_FIELD = "from";
  protected static final String SUBJECT_FIELD = "subject";
  protected static final String TO_FIELD = "to";
  
  //these aren't really maild specific
  protected static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzzzz";
  /**
   * This is an instance field, so each decomposer gets its own formatter, because SimpleDateFormat
   * is not safe to share between threads.
   */
  protected SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
  
  
  protected Date date;
  protected String from;
  protected String subject;
  /**
   * field and value are scratch state, overwritten by every containsField call that finds a colon.
   */
  protected String field;
  protected String value;
  protected Vector to;
  protected Vector attachmentNames;
    
  protected GenericMaild() {
    to = new Vector();
    attachmentNames = new Vector();
  }

  /**
   * Trims the leading and trailing white space from the passed in String
   * EXAMPLE: trim( " 123  ") equals "123"
   * @param src a String to trim
   * @return a trimmed String
   */
  protected static String trim(String src) {
    // An empty string returns here because the charAt calls below would throw on it.
    if (src.length() < 1)
      return src;
    
    int start = 0;
    int stop = src.length() - 1;
    
    while (start < stop && Character.isWhitespace(src.charAt(start)))
      start++;
    
    while (stop > start && Character.isWhitespace(src.charAt(stop)))
      stop--;
    
    // For an all-blank string the loops meet on a blank character: "   " ends with start = stop =
    // 2, so the result is empty.
    if (Character.isWhitespace(src.charAt(start)))
      return new String();
    
    // stop is inclusive, hence the +1: " 123  " gives start 1, stop 3 and substring(1, 4), which
    // is "123".
    return src.substring(start, stop + 1);
  }

  /**
   * Parses the line of text to determine if the text constitutes a header
   * field as defined by RFC 822; ';'  lines are not yet implemented
   * @param line the String to determine whether or not it is a header field
   * @return true if the <code>line</code> is a header else false
   */
  protected boolean containsField(String line) {
    // Only the first colon splits the line, so later colons, such as those in a time, stay in
    // value. A colon at the end gives an empty value.
    int indexOfColon = line.indexOf(":");
    
    if (indexOfColon < 0) { //only a ; may be preceded by white space
      return false;
    }
    
    field = line.substring(0, indexOfColon);
    
    if (line.length() > indexOfColon + 1)
      value = line.substring(indexOfColon + 1, line.length());
    else
      value = new String();
    
    field = trim(field);
    value = trim(value);
    return true;
  }      

  /**
   * Determines the identity of the attachment from its MIME
   *  representation and extracts the attachment from the message
   * @param attachmentName the file name of the attachment if known
   * @param dst the file to extract the attachment contents into
   * @return the MIME type of the attachment
   * @throws FileNotFoundException if the attachmentName is not part of the
   *  message
   * @throws IOException if there are problems with the
   *  input stream
   */
  public String extractFileAttachment(String attachmentName, File dst) 
      throws FileNotFoundException, IOException {
    // Names are matched with equals, so a duplicate name resolves to its first position. Entries
    // may be null for unnamed parts.
    if (!attachmentNames.contains(attachmentName))
      throw new FileNotFoundException(attachmentName + " not found");
    
    int attachmentNum = attachmentNames.indexOf(attachmentName);
    return extractFileAttachment(attachmentNum , dst);
  }

  /**
   * Determines the identity of the attachment from its MIME
   *  representation and extracts the attachment from the message
   * @param attachmentNum the ordinal number of the attachment as it is
   *  found in the message, usually attachments are differentiated by
   *  their file name
   * @param dst the file to extract the attachment contents into
   * @return the MIME type of the attachment
   * @throws IOException if there are problems with the
   *  input stream
   */
  public abstract String extractFileAttachment(int attachmentNum, File dst) 
      throws IOException;  
  

  public Date getDate() {
    return date;
  }

  public String getFrom() {
    return from;
  }

  public String getSubject() {
    return subject;
  }

  public Vector getTo() {
    return to;
  }

  public boolean attachmentsExist() {
    if (attachmentNames.size() > 0)
      return true;
    return false;
  }

  public Vector getAttachmentNames() {
    return attachmentNames;
  }

  public int numOfAttachments() {
    return attachmentNames.size();
  }

  public abstract String getBody() throws IOException;
}
