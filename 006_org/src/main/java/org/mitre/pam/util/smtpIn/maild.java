package org.mitre.pam.util.smtpIn;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.mitre.pam.util.Codecs;

/**
 * maild extends <CODE>GenericMaild</CODE>. It parses the header, the body
 * text and the uuencoded file attachments of a mail message.
 */
public class maild extends GenericMaild
{
	/**
	 * The BEGIN_TOKEN for indicating new a new attachment.
	 */
	protected static final String BEGIN_TOKEN = "begin";

	//---------------------- protected fields --------------------------//

	/**
	 * The in channel.
	 */
	protected BufferedReader in;

	/**
	 * The mailMessage being managed by this object.
	 */
	protected File mailMessage;

	/**
	 * Temporary attachmentName.
	 */
	protected String attachmentName;

	//---------------------- protected fields --------------------------//
	
	//---------------------- public constructors -----------------------//

    /**
	 * <blockquote><em>Constructs</em> a maild object. 
	 * <blockquote>
	 * @param mailMessage The mailMessage file.
	 * @throws IOException while processing.
	 */
	public maild(File mailMessage) throws IOException
	{	
		// The file is read twice: once for the header fields, then a full pass for attachment
		// names; each pass opens and closes its own reader.
		this.mailMessage = mailMessage;
		processHeader(); processAttachments();
	}

	//---------------------- public constructors -----------------------//

	//---------------------- protected helpers -------------------------//

    /**
	 * <blockquote><em>origin</em> <code>protected</code> <code>void</code>
	 * <code>processHeader()</code> 
	 * <blockquote><p><em>purpose</em>
	 * - processes the header fields in the mail message.
	 * </p></blockquote>
     * @throws IOException while reading the mail message's headers
	 */
	protected void processHeader() throws IOException
	{
 		// reads only the header information
		String line;
		in = new BufferedReader(new FileReader(mailMessage));

		try {
		// The header ends at the first empty line; nothing after it is examined here.
		while ((line = in.readLine()) != null)
		{
			// end of header
			if (line.length() <= 0)
			{ break; }

			if (containsField(line))
			{
				// process fields from header
				if (field.equalsIgnoreCase("date")) 
				{ 
					// A date that cannot be parsed yields null, and the current time is used
					// instead.
					date = dateFormatter.parse(value, new ParsePosition(0));
					if (date == null) date = new Date(); 
				}
				else if (field.equalsIgnoreCase("from"))
				{
					from = value; 
					if (from == null) from = "";
				}
				else if (field.equalsIgnoreCase("subject")) 
				{
					subject = value; 
					if (subject == null) subject = "";
				}
				else if (field.equalsIgnoreCase("to"))
				{					
					// A single address is added untrimmed; only comma lists are split, trimmed,
					// and followed onto continuation lines.
					if (value == null) to.addElement("");		
					else if (value.indexOf(',') < 0) to.addElement(value);		
					else
					{
						StringTokenizer st = new StringTokenizer(value, ",");
						while (st.hasMoreElements())
							to.addElement(
								trim((String) st.nextElement()));
						// mark the end of the recipients
						in.mark(256); 
						// Marking before each read lets reset() return to the first line
						// containing ':' so the outer loop reads it as the next header. Lines are
						// taken as recipients until such a line, an empty line or end of file.
						line = in.readLine();

						while (line != null && line.length() > 0 && line.indexOf(':') < 0) 
						{
							st = new StringTokenizer(line, ",");
							while (st.hasMoreElements())
								to.addElement(
									trim((String) st.nextElement()));
							// mark the end of the recipients
							in.mark(256); line = in.readLine();
						}
						// BufferedReader.reset may fail if more than 256 characters were read
						// since the last mark.
						in.reset(); // reset
					}
				}
			}
		}
		} finally {try {in.close();} catch(IOException ioe) {} }
	}

    /**
	 * <blockquote><em>origin</em> <code>protected</code> <code>boolean</code>
	 * <code>isBeginPattern(String line)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - returns <code>true</code> iff <CODE>line</CODE> consists of exactly
     * the three tokens <CODE>begin &lt;number&gt; &lt;name&gt;</CODE>.
     * This method also stores the name as <CODE>attachmentName</CODE>.
	 * </p></blockquote>
     *
     * @param line The test line.
     * @pre1 line != null
	 */	
	protected boolean isBeginPattern(String line)
	{
		// Splits on spaces only, so tabs do not separate tokens and a file name containing a space
		// gives more than three tokens. "begin 644 report.txt" matches and sets attachmentName to
		// "report.txt".
		StringTokenizer tokenizer = new StringTokenizer(line, " ");
		String token0; String token1; String token2;

		try
		{
			token0 = tokenizer.nextToken();
			token1 = tokenizer.nextToken();
			token2 = tokenizer.nextToken();
		}
		catch (NoSuchElementException nsee) { return false; } // fewer than three tokens
		
		// check if there are more tokens
		if (tokenizer.hasMoreElements()) return false;

		try 	
		{ 
			if (token0.equalsIgnoreCase(BEGIN_TOKEN))
			{ 
				// The parsed value is discarded; this only checks that the second token is a
				// decimal int.
				Integer.parseInt(token1);
				attachmentName = token2;
				return true;
			}
	        else return false;
		}
		catch (NumberFormatException nfe)
		{ return false; }
	}

    /**
	 * <blockquote><em>origin</em> <code>protected</code> <code>boolean</code>
	 * <code>isUUENCODEDline(String line)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - returns <code>true</code> iff <CODE>line</CODE> is UUENCODED.
     * Note that <em>null</em> or <em>empty</em> strings automatically 
     * <em>false</em>.
	 * </p></blockquote>
     *
     * @param line The test line.
	 */	
	protected boolean isUUENCODEDline(String line)
	{
		if (line == null || line.length() == 0) return false;
		else 
		{
			// A line counts as uuencoded whenever Codecs.uudecode accepts it without throwing.
			try { Codecs.uudecode(line.getBytes()); return true; }
			catch (Exception e) { return false; }
		}
    }

    /**
	 * <blockquote><em>origin</em> <code>protected</code> <code>void</code>
	 * <code>processAttachments()</code> 
	 * <blockquote><p><em>purpose</em>
	 * - processes any attachments in the mail message.
	 * </p></blockquote>
     * @throws IOException while reading the mail message
	 */
	protected void processAttachments() throws IOException
	{
 		String line;
		in = new BufferedReader(new FileReader(mailMessage));

		try {
	 	// parse the attachment names
		while ((line = in.readLine()) != null)
		{
			// An attachment is recorded only when its begin line is directly followed by a
			// decodable line; names are kept in file order, which is the index order
			// extractFileAttachment uses.
			if (isBeginPattern(line))
			{
				if ((line = in.readLine()) != null)
				{	
					if (isUUENCODEDline(line))
						attachmentNames.addElement(attachmentName);
					else continue;
				}
				else continue;
			}
			else continue;
		}
		} finally {try {in.close();} catch(IOException ioe) {} }
	}

	//---------------------- protected helpers -------------------------//

	//----------------------- public methods ---------------------------//

    /**
	 * <blockquote><em>origin</em> <code>public</code> <code>String</code>
	 * <code>getBody()</code> 
	 * <blockquote><p><em>purpose</em>
	 * - returns the mail message body, up to the first attachment.
	 * </p></blockquote>
     * @throws IOException as appropriate
     * @return The body of the mail message.
	 */
	public String getBody() throws IOException
	{
		String line;
		StringBuffer body = new StringBuffer();

		in = new BufferedReader(new FileReader(mailMessage));
		try {

		// advance through header info
		while ((line = in.readLine()) != null && line.length() > 0)
		{}

		// if there are no attachments, process rest of file as body text
		if (attachmentNames.size() == 0)
		{
			while ((line = in.readLine()) != null)
			{ body.append(line + "\n"); }
		}
		// look for begins to stop at
		else
		{
			// Only a begin line followed by a decodable line ends the body; other begin lines stay
			// in the text. Every line gets a trailing "\n" whatever the file's line endings.
			while ((line = in.readLine()) != null)
			{
				if (isBeginPattern(line))
				{ 
					String temp = line;
					// Marked before peeking at the next line so reset() can put it back when it is
					// not encoded.
					in.mark(256); 
					if (isUUENCODEDline((line = in.readLine())))
						break; 
					body.append(temp + "\n");
					in.reset();
				}
				else body.append(line + "\n");
			}
		}

		} finally {try {in.close();} catch(IOException ioe) {} }
		return body.toString();
	}

	/**
	 * <blockquote><em>origin</em> <code>public</code> <code>String</code>
	 * <code>extractFileAttachment(int attachmentNum, File dst)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - extracts the attachment indicated by <CODE>attachmentNum</CODE> 
     * and writes it to <CODE>dst</CODE>. The MIME type returned is
     * always <CODE>"none"</CODE>.
	 * </p></blockquote>
     * @param attachmentNum The index of the attachment.
     * @param dst The destination <CODE>File</CODE>.
     * @throws IOException as appropriate
     * @return The MIME type, <CODE>"none"</CODE>.
     * @pre1 attachmentNum > -1
     * @pre2 attachmentNum < attachmentNames.size()
     * @pre3 dst != null
	 */
    public String extractFileAttachment(int attachmentNum, File dst)
        throws IOException
	{
		// No MIME detection is done; the value is always "none".
		String MIMEtype = "none";
		String line;
		BufferedOutputStream out = null;

		in = new BufferedReader(new FileReader(mailMessage));
		try 
		{
		// advance to the right attachment
		advanceToAttachment(attachmentNum);

		// skip the begin line
		line = in.readLine();

		// extract the attachment
		out = new BufferedOutputStream(new FileOutputStream(dst));
		// Reading starts on the first encoded line and stops at a line that is exactly "`" or at
		// end of file.
		while ((line = in.readLine()) != null)
		{
			if (line.equals("`")) break;
			byte[] data = Codecs.uudecode(line.getBytes());
            // A failed write is reported and then passed on to the caller.
            try { out.write(data); }
            catch (IOException ioe)
            { SMTPconnection.reportException(ioe); throw ioe; }
		}
		out.flush();
		}
		finally
		{
			// out stays null if advancing or opening dst failed, so only an opened stream is
			// closed.
			if (out != null) try { out.close(); } catch (IOException ignore) {}
			try { in.close(); } catch (IOException ignore) {}
		}

		return MIMEtype;
	}

    /**
	 * <blockquote><em>origin</em> <code>protected</code> <code>void</code>
	 * <code>advanceToAttachment(int index)</code> 
	 * <blockquote><p><em>purpose</em>
	 * - advances the internal <CODE>in</CODE> <CODE>BufferedReader</CODE> 
     * object to the attachment indicated by <CODE>index</CODE>.
	 * </p></blockquote>
     *
     * @param index The index of the attachment.
     * @throws IOException as appropriate.
     * @pre1 index > -1
     * @pre2 index < attachmentNames.size()
	 */
	protected void advanceToAttachment(int index) throws IOException
	{
	    String line;
        // Counts begin lines followed by a decodable line; the pass that takes index below zero
        // stops there. Example: index 1 skips the first attachment and stops at the second. An
        // index past the last attachment ends at end of file, so extraction writes an empty dst.
        while (index > -1)
        {
            // Marked before every line so the final reset returns to the target's begin line;
            // reset may fail if that line and the next exceed 256 characters.
            in.mark(256); 
            line = in.readLine();
            if (line == null) break;
            else if (isBeginPattern(line))
            { if (isUUENCODEDline((line = in.readLine()))) index--; }
        }

		// step back to beginning of desired attachment
		in.reset();
	}

	//----------------------- public methods ---------------------------//
}
