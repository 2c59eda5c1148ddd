/*
 * Builds an outgoing mail message as text: callers set sender, recipient, subject and body and
 * register attachment files, then a writeMessage call emits the headers, the body and any
 * attachments, ending with the lone "." line that closes an SMTP DATA section. With no attachments
 * the message is a single plain-text part; otherwise it becomes multipart/mixed, with the body in
 * the first part and each file in its own part. Text types are copied line by line and all other
 * types are base64-encoded. MIME types come from two static tables, filled once at class load from
 * the mime.types support file and shared by every instance. One maps extensions to types and the
 * other maps types back to one preferred extension. Each writer overload has a matching
 * writeHeader and writeAttachments helper for the same output type.
 */
package org.mitre.pam.util.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.Codecs;
import org.mitre.pam.util.PrintCRLFWriter;

/**
 * This class implement a basic MIME mail composer
 * In order to work properly it requires a definition file for MIME types
 * (mime.types) which must be located in the smtp support directory. 
 * 
 */
public class MIMEc implements MailComposer {

  public static final String APPLICATION = "application/";
  public static final String IMAGE = "image/";
  public static final String MULTIPART = "multipart/";
  public static final String TEXT = "text/";
  
  public static final String GIF_IMAGE = IMAGE + "gif";
  public static final String MULTIPART_MIXED = MULTIPART + "mixed";
  public static final String OCTET_STREAM = APPLICATION + "octet-stream";
  public static final String TEXT_HTML = TEXT + "html";
  public static final String TEXT_PLAIN = TEXT + "plain";
  public static final String TEXT_XML = TEXT + "xml";
  
  /**
   * The part delimiter lines written below are this value preceded by "--", and the closing one
   * also ends with "--", so those literals must change together with it.
   */
  public static final String BOUNDARY = "----=_NextPart_000_01BC7FBC.7F1086E0";
  
  public static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzzzz";
    
  /**
   * Extension to MIME type; the first type seen for an extension wins, whether it came from
   * mime.types or from an explicit addAttachment call.
   */
  protected static Hashtable MIMEtypes = new Hashtable();
  /**
   * MIME type to a single extension, used by findExtension; types marked with '*' in mime.types
   * get no entry here.
   */
  protected static Hashtable MIMEextensions = new Hashtable();
  protected static Reporter reporter;

  static {
    initMIMEtable();
  }

  // Reads the MIME types file 'mime.types' from the smtp support directory.
  // Each line has the form "type: ext1, ext2, ..."; a type prefixed with '*'
  // is not registered as a reverse (type -> extension) mapping
  protected static void initMIMEtable() {
    // The reporter is looked up before the file is opened so that both the warning branch and the
    // IOException branch can use it.
    reporter = ExecGlobal.getExec().getExecAsAgent().getReporter();
    BufferedReader MIMEt = null;
    try {
      File f = new File(ExecGlobal.getSupportDir("smtp"), "mime.types"); 
      MIMEt = new BufferedReader(new FileReader(f));
      String s ; 
      int i = 0; 
      while ((s = MIMEt.readLine()) != null) {
        if (s.length() != 0 && !s.startsWith("#")) {
          int j = s.indexOf(':'); 
          // Requires at least two characters before the colon; a line without a colon (j is -1) or
          // with a shorter type is reported and skipped.
          if (j > 1) {
            String MIMEtype = s.substring(0, j).trim();
            boolean useType = true; 
            // Example: "*text/plain: txt" maps txt to text/plain but leaves text/plain without a
            // reverse extension.
            if (MIMEtype.startsWith("*")) {
            	useType = false;
            	MIMEtype = MIMEtype.substring(1);          	                    
            }   
            StringTokenizer MIMEcontentType = new StringTokenizer(s.substring(j + 1), ", ");
            int k = 0; 
            while (MIMEcontentType.hasMoreElements()) { 
              String ext = (String) MIMEcontentType.nextElement(); 
              if (!MIMEtypes.containsKey(ext))
                MIMEtypes.put(ext, MIMEtype); 
              // Only the first extension listed becomes the reverse mapping: "text/html: html,
              // htm" maps both extensions to text/html and text/html back to html. The reverse put
              // is not guarded, so a later line for the same type replaces it.
              if (useType) {
                MIMEextensions.put(MIMEtype, ext); 
                useType = false; 
              }
              k++; 
            } 
          } else {
            // i counts every line read from zero, comment and blank lines included.
            reporter.warning("invalid mimeType definition at line " + i);
          }  
        }
        i++; 
      } 
    } catch (IOException ioe) {
      // On a read failure the tables keep whatever was loaded so far, and unknown extensions then
      // fall back to octet-stream in getMIMEtype.
      reporter.reportException(ioe); 
    }
    finally {
      if (MIMEt != null) {
        try {
          MIMEt.close();
        } catch (IOException e) { } }
    } 
  }

  /**
   * Keyed by File, so adding the same file again replaces its entry. The value is either a MIME
   * type String or a Vector holding the type and a display file name, and writeAttachments handles
   * both forms. Hashtable enumeration order is unspecified, so parts need not appear in the order
   * they were added.
   */
  protected Hashtable attachments;
  protected String body;
  /**
   * Shared by all instances; Locale.US keeps day and month names in English whatever the default
   * locale is.
   */
  protected static SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);

  protected String from;
  
  protected String subject;
  protected String to;

  public MIMEc() {
    attachments = new Hashtable();
    body = new String();
    from = new String();
    subject = new String();
    to = new String(); 
  }

  public void addAttachment(File attachment) {
    String MIMEtype = getMIMEtype(attachment);
    attachments.put(attachment, MIMEtype); 
  }

  public void addAttachment(String MIMEtype, File attachment) {
    if (MIMEtype == null || MIMEtype.length() == 0) {
      MIMEtype = getMIMEtype(attachment);
    } else  {
      // An explicit type is also recorded for this extension in the shared table, unless the
      // extension is already known, so later lookups by extension return it. A name without a dot
      // yields lastIndexOf -1, so the whole name is used as the key.
      String filename = attachment.getName();
      String extension = filename.substring(filename.lastIndexOf(".")+1);
      if (!MIMEtypes.containsKey(extension)) {
        MIMEtypes.put(extension, MIMEtype);
      }
    }   
    attachments.put(attachment, MIMEtype);
  }
  
  /**
   * Returns the preferred extension registered for a type, or null for a null or empty type or for
   * one with no reverse mapping.
   */
  public static String findExtension(String MIMEtype) {
    if (MIMEtype == null || MIMEtype.length() == 0) {
      return null;
    } else  {
      return (String)MIMEextensions.get(MIMEtype);
    }   
  }
  
  public void addAttachment(String MIMEtype, File attachment, String attachmentName) {
    if (MIMEtype == null || MIMEtype.length() == 0) {
      MIMEtype = getMIMEtype(attachment);
    } else  {
      String extension = attachmentName.substring(attachmentName.lastIndexOf(".")+1);
      if (!MIMEtypes.containsKey(extension)) {
        MIMEtypes.put(extension, MIMEtype);
      }
    }   
    
    // A display name that starts with http or ftp is not used; the part is then named after the
    // file itself.
    if(isValidFileName(attachmentName)){
	    java.util.Vector list = new java.util.Vector();
	    list.addElement(MIMEtype);
	    list.addElement(attachmentName);
	    attachments.put(attachment, list);
	} else {
	 	attachments.put(attachment, MIMEtype); 
	}
  }
  
  protected boolean isValidFileName(String fileName){
  	if(fileName.startsWith("http")||fileName.startsWith("ftp"))
		return false;
	else return true;
}
  
  /**
   * Writes the headers, a blank line, then the body; the final "." line terminates the SMTP DATA
   * transfer.
   */
  public void writeMessage(BufferedWriter out) throws IOException {
  	
    writeHeader(out);
    out.newLine(); 
    out.flush(); 
    // This empty-attachments test must match the one in writeHeader, which chose between a
    // plain-text and a multipart Content-Type.
    if (attachments.isEmpty()) {
      out.write(escapeDots(body));
      out.newLine();
      out.write(".");
      out.newLine();
    } else {
      // Preamble text, then the first delimiter and the headers of the plain-text part that
      // carries the body.
      out.write("This is a multi-part message in MIME format."); 
      out.newLine();
      out.write("------=_NextPart_000_01BC7FBC.7F1086E0");
      out.newLine();
      out.write("Content-Type: text/plain; charset=us-ascii");
      out.newLine();
      out.write("Content-Transfer-Encoding: 7bit");
      out.newLine(); 
      out.newLine(); 
      out.write(escapeDots(body));
      out.newLine();
      out.newLine();
      // writeAttachments emits each file part and, after the last one, the closing delimiter.
      writeAttachments(out);
      out.write(".");
      out.newLine();
    } 
    out.flush(); 
  }

  protected void writeHeader(BufferedWriter out) throws IOException {
    out.write("From: " + from);
    out.newLine();
    out.write("To: " + to);
    out.newLine();
    out.write("Subject: " + subject);
    out.newLine(); 
    out.write("Date: " + dateFormatter.format(new Date()));
    out.newLine();
    out.write("MIME-Version: 1.0"); 
    out.newLine(); 
    if (attachments.isEmpty()) {
      out.write("Content-Type: text/plain; charset=us-ascii");
      out.newLine(); 
      out.write("Content-Transfer-Encoding: 7bit"); 
      out.newLine(); 
    }
    else {
      out.write("Content-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\""); 
      out.newLine(); 
    } 
    out.flush(); 
  }

  protected void writeAttachments(BufferedWriter out) throws IOException {
    java.util.Enumeration keys = attachments.keys();
    String MIMEtype;
    String fileName;
    while (keys.hasMoreElements()) {
      File attachment = (File)keys.nextElement();
      MIMEtype = new String();          	
      fileName = new String();
      // The stored value tells which addAttachment form was used: a bare String carries only the
      // type, and the part then takes the file's own name.
      Object obj = attachments.get(attachment);
      if(obj instanceof String){
      	MIMEtype = (String)obj;
      	fileName = attachment.getName(); 
      } else {
      	Vector v = (Vector)obj;
      	MIMEtype = (String)v.elementAt(0);
      	fileName = (String)v.elementAt(1);
      }
      // Both values go into header lines, so CR and LF are removed to keep each header on one
      // line.
      MIMEtype = stripLineBreaks(MIMEtype);
      fileName = stripLineBreaks(fileName);
      out.write("------=_NextPart_000_01BC7FBC.7F1086E0");
      out.newLine();
      out.write("Content-Type: " + MIMEtype + "; name=\"" + fileName + "\"");
      out.newLine(); 
      out.write("Content-Disposition: inline; filename=\"" + fileName + "\""); 
      out.newLine(); 
		
      // Any text/ type is copied line by line as 7bit without conversion, and each line is
      // dot-escaped so that a line holding only "." cannot end the DATA section early.
      if (MIMEtype.startsWith("text/")) {
        out.write("Content-Transfer-Encoding: 7bit"); 
        out.newLine();
        out.newLine();
        BufferedReader fileIn = new BufferedReader(new FileReader(attachment)); 
        try {
        String line;
        for (line = fileIn.readLine(); line != null; line = fileIn.readLine()) {
          line = escapeDots(line);
          out.write(line, 0, line.length()); 
          out.newLine();
        } 
        } finally {
        fileIn.close();
        }
      } else {
        out.write("Content-Transfer-Encoding: base64");
        out.newLine(); 
        out.newLine(); 
        // Files are read in 54-byte chunks; in standard base64 every 3 bytes become 4 characters,
        // so each full chunk yields one 72-character line.
        BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(attachment), 54);
        try {
        byte[] inbuf = new byte[54]; 
        int bytesRead = fileIn.read(inbuf, 0, inbuf.length); 
        while (bytesRead != -1) {
          byte[] outbuf;
          // A short final read is copied into an exact-size array so that only the bytes actually
          // read are encoded; for example, a 100-byte file gives one 54-byte chunk and then a
          // 46-byte one.
          if (bytesRead == inbuf.length) {
            outbuf = org.mitre.pam.util.Codecs.base64Encode(inbuf);  
          } else {
            byte[] tempbuf = new byte[bytesRead];
            System.arraycopy(inbuf, 0, tempbuf, 0, bytesRead);
            outbuf = org.mitre.pam.util.Codecs.base64Encode(tempbuf);  
          } 
          out.write(new String(outbuf, 0, outbuf.length)); 
          out.newLine(); 
          bytesRead = fileIn.read(inbuf, 0, inbuf.length); 
        } 
  
        } finally {
        fileIn.close();
        }
      } 
      // The closing delimiter is written once, after the part for the last key returned by the
      // enumeration.
      if (!keys.hasMoreElements()) {
        out.write("------=_NextPart_000_01BC7FBC.7F1086E0--");
        out.newLine();
      }
    } 

    out.flush(); 
  }
	
  /**
   * Get recipiant e-mail address
   * 
   * @return to address
   */
  public String getTo() {
    return to;
  }

  /**
   * Get sender's e-mail address
   * 
   * @return from address
   */
  public String getFrom() {
    return from;
  }
  
  /**
   * Set recipiant e-mail address
   */
  public void setTo(String to) {
    // Line breaks are removed because the value is written into a header. A bare value is wrapped
    // in angle brackets, while one already containing '<' is kept as given. A null argument
    // reaches indexOf and throws NullPointerException.
    to = stripLineBreaks(to);
    if (to.indexOf("<") == -1) {
      to = "<" + to + ">";
    }
    this.to = to;
  }

  /**
   * Set sender's e-mail address
   */
  public void setFrom(String from) {
    from = stripLineBreaks(from);
    if (from.indexOf("<") == -1) {
      from = "<" + from + ">";
    }
    this.from = from;
  }
  
  /**
   * Sets subject string
   */
  
  public void setSubject(String subject) {
    this.subject = stripLineBreaks(subject);
  }	
  
  /**
   * Set message body
   */  
  public void setBody(String body) {
    // The body is stored as given; its line breaks stay, and leading dots are doubled only when
    // the message is written.
    this.body = body;
  }

  /**
   * Removes CR and LF characters so that a value occupies a single header line
   */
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
   * Doubles a leading '.' on every line (SMTP transparency, RFC 5321 4.5.2)
   */
  private static String escapeDots(String text) {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    boolean lineStart = true;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Example: ".a\n.b" becomes "..a\n..b", while a dot in the middle of a line is unchanged.
      if (lineStart && c == '.') {
        sb.append('.');
      }
      sb.append(c);
      // Either CR or LF starts a new line, so after a CRLF pair the flag is still true when the
      // next character arrives.
      lineStart = (c == '\n' || c == '\r');
    }
    return sb.toString();
  }
  
  /**
   * Returns MIME type of the file. MIME type will be based 
   * on the file extension
   * 
   * @param file
   */
  public static String getMIMEtype(File file) {
    String filename = file.getName();
    int pos = filename.lastIndexOf(".");
    // pos > 0 excludes names whose last dot is the first character, such as ".profile", and a
    // trailing dot gives an empty extension. Both cases, and any unregistered extension, give
    // octet-stream. The lookup is case-sensitive, so "GIF" does not match "gif".
    if (pos > 0) {
      String extension = filename.substring(pos + 1);
      if (extension.length() > 0 && MIMEtypes.containsKey(extension))
        return (String)MIMEtypes.get(extension); 
    } 
    return OCTET_STREAM;
  }

  /**
   * Same message layout as the BufferedWriter version, written with println. Because out has the
   * static type PrintCRLFWriter, the helper calls resolve to the PrintCRLFWriter overloads.
   */
  public void writeMessage(PrintCRLFWriter out) throws IOException {
    writeHeader(out);
    out.println(); 
    out.flush(); 
    if (attachments.isEmpty()) {
      out.println(escapeDots(body));
      out.println(".");
    } else {
      out.println("This is a multi-part message in MIME format."); 
      out.println("------=_NextPart_000_01BC7FBC.7F1086E0");
      out.println("Content-Type: text/plain; charset=us-ascii");
      out.println("Content-Transfer-Encoding: 7bit"); 
      out.println(); 
      out.println(escapeDots(body));
      out.println();
      writeAttachments(out);
      out.println(".");
    } 
    out.flush(); 
  }

  protected void writeHeader(PrintCRLFWriter out) throws IOException {
    out.println("From: " + from);
    out.println("To: " + to);
    out.println("Subject: " + subject);
    // This format overload appends to a fresh StringBuffer, whose text is then concatenated into
    // the header.
    out.println("Date: " + dateFormatter.format(new Date(), new StringBuffer(), new FieldPosition(0)));
    out.println("MIME-Version: 1.0"); 
    if (attachments.isEmpty()) {
      out.println("Content-Type: text/plain; charset=us-ascii");
      out.println("Content-Transfer-Encoding: 7bit"); 
    }
    else {
      out.println("Content-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\""); 
    } 
    out.flush(); 
  }

  /**
   * Mirrors the BufferedWriter version: the same value forms, delimiters, 7bit copy of text/ types
   * and 54-byte base64 chunks.
   */
  protected void writeAttachments(PrintCRLFWriter out) throws IOException {
    java.util.Enumeration keys = attachments.keys();
    String MIMEtype;
    String fileName;
    while (keys.hasMoreElements()) {
      File attachment = (File)keys.nextElement();
      MIMEtype = new String();          	
      fileName = new String();
      Object obj = attachments.get(attachment);
      if(obj instanceof String){
      	MIMEtype = (String)obj;
      	fileName = attachment.getName(); 
      } else {
      	Vector v = (Vector)obj;
      	MIMEtype = (String)v.elementAt(0);
      	fileName = (String)v.elementAt(1);
      }
      MIMEtype = stripLineBreaks(MIMEtype);
      fileName = stripLineBreaks(fileName);
      out.println("------=_NextPart_000_01BC7FBC.7F1086E0");
      out.println("Content-Type: " + MIMEtype + "; name=\"" + fileName + "\"");
      out.println("Content-Disposition: inline; filename=\"" + fileName + "\""); 
			
      if (MIMEtype.startsWith("text/")) {
        out.println("Content-Transfer-Encoding: 7bit"); 
        out.println();
        BufferedReader fileIn = new BufferedReader(new FileReader(attachment)); 
        try {
        String line;
        for (line = fileIn.readLine(); line != null; line = fileIn.readLine())
          out.println(escapeDots(line)); 
        } finally {
        fileIn.close();
        }
      } else {
        out.println("Content-Transfer-Encoding: base64");
        out.println(); 
        BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(attachment), 54);
        try {
        byte[] inbuf = new byte[54]; 
        int bytesRead = fileIn.read(inbuf, 0, inbuf.length); 
        while (bytesRead != -1) {
          byte[] outbuf; 
          if (bytesRead == inbuf.length) {
            outbuf = org.mitre.pam.util.Codecs.base64Encode(inbuf);  
          } else {
            byte[] tempbuf = new byte[bytesRead];
            System.arraycopy(inbuf, 0, tempbuf, 0, bytesRead);
            outbuf = org.mitre.pam.util.Codecs.base64Encode(tempbuf);  
          } 
          out.println(new String(outbuf, 0, outbuf.length)); 
          bytesRead = fileIn.read(inbuf, 0, inbuf.length); 
        } 
  
        } finally {
        fileIn.close();
        }
      } 
      if (!keys.hasMoreElements()) {
        out.println("------=_NextPart_000_01BC7FBC.7F1086E0--");
      }
    } 

    out.flush(); 
  }

}
