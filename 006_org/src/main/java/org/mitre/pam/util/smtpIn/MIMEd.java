package org.mitre.pam.util.smtpIn;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.StringTokenizer;

import org.mitre.pam.util.Codecs;

/**
 * Reads one MIME message from a file. The constructor parses the header and, for multipart
 * messages, catalogs the attachments. Every later read reopens the file from the start.
 */
public class MIMEd extends GenericMaild {
  protected static final String CONTENT_TYPE = "content-type";
  protected static final String MULTIPART_CONTENT = "multipart";
  protected static final String TEXT_CONTENT = "text";
  protected static final String APPLICATION_TYPE = "application";
  protected static final String OCTET_STREAM_TYPE = "octet-stream";
  protected static final String POSTSCRIPT_TYPE = "postscript";
  protected static final String IMAGE_TYPE = "image";
  protected static final String AUDIO_TYPE = "audio";
  protected static final String VIDEO_TYPE = "video";
  protected static final String MESSAGE_TYPE = "message";
  protected static final String RFC822_TYPE = "rfc822";
  protected static final String PARTIAL_TYPE = "partial";
  protected static final String EXTERNAL_BODY_TYPE = "external-body";
  protected static final String PLAIN_TYPE = "plain";

  protected static final String CONTENT_TRANSFER_ENCODING =
    "content-transfer-encoding";
  protected static final String BASE64 = "base64";
  protected static final String SEVEN_BIT = "7bit";

  protected static final String CONTENT_DISPOSITION = "content-disposition";

  protected static final String MIME_VERSION = "mime-version";

  /**
   * Each reading method reassigns in, and advanceAttachment reads from whichever reader is
   * current.
   */
  protected BufferedReader in;
  protected File MIMEmessage;

  protected String contentType = new String();
  protected String contentSubType = new String();
  protected String boundary = new String();

  public MIMEd(File MIMEmessage) throws IOException {
    this.MIMEmessage = MIMEmessage;
    processHeader();

    // boundary is only set when the top-level content-type is multipart, so processMultipart must
    // run after processHeader.
    if (contentType.equalsIgnoreCase(MULTIPART_CONTENT))
      processMultipart();
  }
  

  protected void processHeader() throws IOException {
    in = new BufferedReader(new FileReader(MIMEmessage));
    String line;
    
    // The header ends at the first empty line or at the end of the file.
    while((line = in.readLine()) != null && line.length() > 0) {
      if (!containsField(line))
	continue;

      if (field.equalsIgnoreCase(DATE_FIELD)) {
	// With a ParsePosition, parse returns null rather than throwing, which the next line relies
	// on.
	date = dateFormatter.parse(value, new ParsePosition(0));
	if (date == null) //unparseable date?
	  date = new Date(); //use current date
      }

      else if (field.equalsIgnoreCase(FROM_FIELD)) {
	from = value; //some logic to remove extra stuff may be expected
      }
  
      else if (field.equalsIgnoreCase(SUBJECT_FIELD)) {
	subject = value;
      }

      else if (field.equalsIgnoreCase(TO_FIELD)) {
	
	if (!(value.indexOf(",") < 0))  //have to handle multiple to: lines
	{
	  StringTokenizer st = new StringTokenizer(value, ",");
	  while (st.hasMoreElements())
	    to.addElement(trim(st.nextToken()));
	  // The mark lets the first line that is not a continuation be pushed back for the outer loop.
	  // reset fails if more than 256 characters were read since the mark.
	  in.mark(256);
	  while (true)	{
	    if ((line = in.readLine()) != null && line.length() > 0 && line.indexOf(":") < 0) {
	      st = new StringTokenizer(line, ",");
	      while (st.hasMoreElements())
		to.addElement(trim(st.nextToken()));
	      in.mark(256);
	    }
	    else {
	      in.reset();
	      break;
	    }
	  }
	} //end multiple to: line
	else  //only one to: line
	  to.addElement(value);
      } //end to: processing

      else if (field.equalsIgnoreCase(CONTENT_TYPE)) {
	// The parameters may go on in folded lines, which start with white space.
	in.mark(256);
	while ((line = in.readLine()) != null && line.length() > 0 && Character.isWhitespace(line.charAt(0))) {
	  value += " " + line.trim();
	  in.mark(256);
	}
	in.reset();
	contentType = mediaType(value);
	contentSubType = mediaSubType(value);

	if (contentType.equalsIgnoreCase(MULTIPART_CONTENT)) {
	  // The boundary is the value of the boundary parameter, quotes removed: boundary="xyz"
	  // gives xyz.
	  int boundaryStart = value.toLowerCase().indexOf("boundary=");
	  if (boundaryStart > -1)
	    boundary = parameterValue(value.substring(boundaryStart + 9));
	}
      }
    } //end of while processing
    in.close();
  } //end of processHeader

  /**
   * Parses the value of the content-disposition extracting the
   * file name if it exists. It is assumed that this method is called
   * immediately after a choice is made as to what type of attachment
   * is being confronted
   * Postconditions:
   *. If a filename is detected, it is added to the attachmentNames
   *  vector. Otherwise a null String is added to attachmentNames
   */
  protected void catalogAttachment() {
    // This always adds exactly one element, null when the part names no file, so positions in
    // attachmentNames follow the order of the parts. The name may be quoted or not.
    int indexOfName = value.indexOf("filename");
    
    if (indexOfName > -1) {
      int indexOfFirstQuote = value.indexOf("\"", indexOfName);
      int indexOfSecondQuote = indexOfFirstQuote < 0 ? -1 :
	value.indexOf("\"", indexOfFirstQuote + 1);

      if (indexOfSecondQuote < 0) {
	attachmentNames.addElement(parameterValue(value.substring(value.indexOf("=", indexOfName) + 1)));
	return;
      }

      String attachmentName = value.substring(indexOfFirstQuote + 1,
					      indexOfSecondQuote);
      attachmentNames.addElement(attachmentName);
    }
    else
      attachmentNames.addElement(null);
  }

  /**
   * "text/plain; charset=x" gives "text". A value without a slash is returned whole.
   */
  private static String mediaType(String value) {
    int slash = value.indexOf("/");
    return slash < 0 ? value : value.substring(0, slash);
  }

  /**
   * "text/plain; charset=x" gives "plain". A value without a slash gives an empty string.
   */
  private static String mediaSubType(String value) {
    int slash = value.indexOf("/");
    if (slash < 0)
      return new String();
    int semi = value.indexOf(";", slash + 1);
    return semi < 0 ? value.substring(slash + 1) : value.substring(slash + 1, semi);
  }

  /**
   * The value of a header parameter: "\"xyz\"; x=y" and "xyz; x=y" both give "xyz".
   */
  private static String parameterValue(String s) {
    s = s.trim();
    if (s.startsWith("\"")) {
      int end = s.indexOf("\"", 1);
      return end < 0 ? s.substring(1) : s.substring(1, end);
    }
    int semi = s.indexOf(";");
    return semi < 0 ? s : s.substring(0, semi).trim();
  }

  protected void processMultipart() throws IOException {
    String type = new String();
    String subType = new String();
    
    in = new BufferedReader(new FileReader(MIMEmessage));
    // Skipping two delimiter lines passes the first part, which getBody treats as the body, and
    // stops at the header of the first attachment part.
    advanceAttachment(2); //advance to prologue
    
    String line;
    // Only parts whose header has a content-disposition are cataloged. The empty line ending a
    // part header without one stops the scan.
    while ((line = in.readLine()) != null && line.length() > 0) {
      if (!containsField(line))
	continue;
      if (field.equalsIgnoreCase(CONTENT_TYPE)) {
	type = mediaType(value);
	subType = mediaSubType(value);
      } //end content-type processing
      
      else if (field.equalsIgnoreCase(CONTENT_DISPOSITION)) {
	// Every branch, including the default, catalogs the part and skips it, so any part with a
	// content-disposition is listed whatever its type.
	if (type.equalsIgnoreCase(APPLICATION_TYPE) &&
	    subType.equalsIgnoreCase(OCTET_STREAM_TYPE)) {
	  catalogAttachment();
	  // This skips the rest of the part to the next delimiter, so the loop goes on with the header
	  // of the following part.
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(APPLICATION_TYPE) &&
		 subType.equalsIgnoreCase(POSTSCRIPT_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(IMAGE_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}
	
	else if (type.equalsIgnoreCase(AUDIO_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(VIDEO_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(MESSAGE_TYPE) &&
		 subType.equalsIgnoreCase(RFC822_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(MESSAGE_TYPE) &&
		 subType.equalsIgnoreCase(PARTIAL_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(MESSAGE_TYPE) &&
		 subType.equalsIgnoreCase(EXTERNAL_BODY_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}

	else if (type.equalsIgnoreCase(TEXT_CONTENT) &&
		 subType.equalsIgnoreCase(PLAIN_TYPE)) {
	  catalogAttachment();
	  advanceAttachment(1);
	}
	else { //default
	  catalogAttachment();
	  advanceAttachment(1);
	}
	

      } //end content disposition processing
      
    } //end while processing
    in.close();
  }

  public String getBody() throws IOException
  {
    StringBuffer body = new StringBuffer();
    in = new BufferedReader(new FileReader(MIMEmessage));
    String line;

    if (contentType.equalsIgnoreCase(TEXT_CONTENT))
    {
      while ((line = in.readLine()) != null &&
             line.length() > 0) {
        //skip the header
      }
      while ((line = in.readLine()) != null)
        body.append(line + "\n");

      
    }

    else if (contentType.equalsIgnoreCase(MULTIPART_CONTENT))
    {
      // Reading skips to the first delimiter, and the empty line after it ends the first part's
      // header. The body is that first part, up to the boundary. Other content types give an empty
      // string.
      int blankLines = 0;
      advanceAttachment(1);

      while (blankLines < 1)
      {
        line = in.readLine();
        if (line == null)
          break;
        if (line.length() == 0)
          blankLines++;
      }

      while ((line = in.readLine()) != null &&
             !(line.startsWith("--" + boundary)))
        body.append(line + "\n");
    }

    in.close();

    return body.toString();
  }

  /**
   * Writes the decoded contents of the given attachment into dst;
   *  only base64 and 7bit transfer encodings are written
   */
  public String extractFileAttachment(int attachmentNum, File dst)
      throws IOException {
    String encoding = new String();
    String MIMEtype = new String();
    String line;

    in = new BufferedReader(new FileReader(MIMEmessage));
    try {
    // This counts as processMultipart does, plus one delimiter per earlier attachment:
    // attachmentNum 0 skips 2 delimiters and 1 skips 3.
    advanceAttachment(attachmentNum + 2); //advance to prologue

    while ((line = in.readLine()) != null && line.length() > 0) {
      if (!containsField(line))
	continue;
      if (field.equalsIgnoreCase(CONTENT_TRANSFER_ENCODING)) {
	encoding = value;
      }

      else if (field.equalsIgnoreCase(CONTENT_TYPE)) {
	if (value.indexOf(";") > -1)
	  MIMEtype = value.substring(0, value.indexOf(";"));
	else
	  MIMEtype = value.substring(0);
      }
    } //end while processing

    if (encoding.equalsIgnoreCase(BASE64)) {
      BufferedOutputStream out =
	new BufferedOutputStream(new FileOutputStream(dst));
      try {
      // Each line is decoded on its own and written in order. An empty line or a delimiter ends
      // the data.
      while ((line = in.readLine()) != null &&
	     !line.startsWith("--" + boundary) &&
	     line.length() > 0) { //there is still data stream

      byte[] data = Codecs.base64Decode(line.getBytes());
      out.write(data);
      }
      out.flush();
      } finally {
      out.close();
      }
    }

    else if (encoding.equalsIgnoreCase(SEVEN_BIT)) {
      // Encodings other than base64 and 7bit write nothing to dst, yet the type is still returned.
      BufferedWriter out = new BufferedWriter(new FileWriter(dst));
      try {
      while ((line = in.readLine()) != null &&
	     line.startsWith("--" + boundary) == false) {
	out.write(line, 0, line.length());
	out.newLine();
      }
      
      out.flush();
      } finally {
      out.close();
      }
    }
    
    } finally {
    in.close(); //close the input stream
    }
    return MIMEtype; //return the content type
  }

  /**
   * Counts lines that start with "--" plus the boundary, the closing "--boundary--" included. The
   * end of the file stops it without error.
   */
  protected void advanceAttachment(int num) throws IOException {
    while (num > 0) {
      String line = in.readLine();  // start of the attachment

      if (line == null)
        break;
      if (line != null && line.startsWith("--" + boundary))
	num--;
    }
  }
  

  /**
   * Only header lines, up to the first empty line, are checked. The field name is compared
   * ignoring case.
   */
  public static boolean isMIMEencoded(File mailMessage) throws IOException {
    BufferedReader reader = new BufferedReader(new FileReader(mailMessage));
    String line;

    while ((line = reader.readLine()) != null && line.length() > 0) {
      if (line.indexOf(":") > -1) {
	String s = line.substring(0, line.indexOf(":"));
	s = trim(s);
	if (s.equalsIgnoreCase(MIME_VERSION)) {
	  reader.close();
	  return true;
	}
      }
    } //end of while processing

    reader.close();
    return false;
  }
}
