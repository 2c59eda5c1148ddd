/*
 * Builds a Usenet news article on top of the MIME composer it extends, keeping its own list of
 * newsgroups and writing news-specific header lines. Subject, body, attachments and From reads go
 * to the superclass, while From is set by assigning the inherited field directly. The To: setter
 * and getter both throw, because recipients are newsgroups. The two writeHeader variants emit the
 * same header lines, one through a BufferedWriter and one through a PrintCRLFWriter. The
 * Content-Type written depends on whether any attachments were added.
 */
package org.mitre.pam.util.nntp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.mitre.pam.util.PrintCRLFWriter;
import org.mitre.pam.util.smtp.MIMEc;

/**
 * Usenet news article authoring class.
 */

public class NewsWriter extends MIMEc implements NewsComposer {

	/**
	 * Vector of Newsgroup strings.
	 */
	protected Vector newsGroups = new Vector();
	/**
	 * Date String Format.
	 */
	public static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zz";
	/**
	 * Date formatter for this news writer.
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	/****** Implemented from MIMEc **/

	public void writeMessage(BufferedWriter out) throws IOException {
		super.writeMessage(out);
	}

	public void writeMessage(PrintCRLFWriter out) throws IOException {
		super.writeMessage(out);
	}

	/**
	 * addNewsgroup: Parameters: newsgroup
	 */
	public void addNewsgroup(String newsgroup) {
		// Duplicates are not checked, so adding the same group twice lists it twice in the
		// Newsgroups header.
		newsGroups.addElement(newsgroup);
	}

	/**
	 * setFrom: Parameters: from
	 */
	public void setFrom(String from) {
		// Assigns the inherited field directly rather than calling the superclass setter.
		this.from = from;
	}

	/**
	 * setSubject: Parameters: subject
	 */
	public void setSubject(String subject) {
		super.setSubject(subject);
	}

	/**
	 * setBody: Parameters: body
	 */
	public void setBody(String body) {
		super.setBody(body);
	}
	/**
	 * addAttachment: Parameters: attachment
	 */
	public void addAttachment(File attachment) {
		super.addAttachment(attachment);
	}

	/**
	 * getNewsgroups
	 */
	public Enumeration getNewsgroups() {
		return newsGroups.elements();
	}

	/**
	 * getFrom
	 */
	public String getFrom() {
		return super.getFrom();
	}

	/**
	 * setTo: Parameters: to
	 *
	 * @exception RuntimeException
	 */
	public void setTo(String to) throws RuntimeException {
		// Always throws, so callers using the NewsComposer interface must not set a recipient on a
		// news article.
		throw new RuntimeException("To: header field not used in Usenet news articles!");
	}

	/**
	 * getTo
	 *
	 * @exception RuntimeException
	 */
	public String getTo() throws RuntimeException {
		throw new RuntimeException("To: header field not used in Usenet news articles!");
	}

	protected void writeHeader(BufferedWriter out) throws IOException {
		out.write("From: " + from);
		out.newLine();
		out.write("Newsgroups: " + getNewsGroupString() );
		out.newLine();
		out.write("Subject: " + subject);
		out.newLine();
		// Stamps the time at which the header is written, not when the article was composed, using
		// DATE_FORMAT with US day and month names.
		out.write("Date: " + dateFormatter.format(new Date(), new StringBuffer(), new FieldPosition(0)));
		out.newLine();

		out.write("MIME-Version: 1.0");
		out.newLine();

		// With no attachments the article is declared 7-bit US-ASCII plain text; otherwise it is
		// declared multipart/mixed with a fixed boundary string.
		if ( attachments.isEmpty() ) {
			out.write("Content-Type: text/plain; charset=us-ascii");
			out.newLine();
			out.write("Content-Transfer-Encoding: 7bit");
			out.newLine();
		} else {
			out.write("Content-Type: multipart/mixed; boundary=\"----=_NextPart_000_01BC7FBC.7F1086E0\"");
			out.newLine();
		}
		// Pushes the buffered header lines to the underlying stream before returning.
		out.flush();
	}

	/**
	 * Writes the same header lines as the BufferedWriter variant, ending each with println instead
	 * of write followed by newLine.
	 */
	protected void writeHeader(PrintCRLFWriter out) throws IOException {
		out.println("From: " + from);
		out.println("Newsgroups: " + getNewsGroupString() );
		out.println("Subject: " + subject);
		out.println("Date: " + dateFormatter.format(new Date(), new StringBuffer(), new FieldPosition(0)));

		out.println("MIME-Version: 1.0");

		if ( attachments.isEmpty() ) {
			out.println("Content-Type: text/plain; charset=us-ascii");
			out.println("Content-Transfer-Encoding: 7bit");
		} else {
			out.println("Content-Type: multipart/mixed; boundary=\"----=_NextPart_000_01BC7FBC.7F1086E0\"");
		}
		out.flush();
	}

	/**
	 * getNewsGroupString: comma-separated list of the newsgroups.
	 */
	private String getNewsGroupString() {
		// Takes the first group alone and prefixes each later one with a comma. For example,
		// groups a, b and c give "a,b,c", a single group gives just its name, and no groups give
		// an empty string.
		String newsgroups = "";

		Enumeration i = newsGroups.elements();
		if ( i.hasMoreElements() ) {
			newsgroups = (String) i.nextElement();
		}
		while ( i.hasMoreElements() ) {
			newsgroups += "," + (String) i.nextElement();
		}
		return newsgroups;
	}
}
