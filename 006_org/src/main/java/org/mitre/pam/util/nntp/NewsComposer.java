package org.mitre.pam.util.nntp;

import java.util.Enumeration;

import org.mitre.pam.util.smtp.MailComposer;

/**
 * NewsComposer
 */
public interface NewsComposer extends MailComposer {

	/**** Header Fields *****/

	/**
	 * Sets the To: header field.
	 */
	public abstract void setTo(String to) throws RuntimeException;

	/**
	 * Returns the To: header field.
	 */
	public abstract String getTo() throws RuntimeException;

	/**
	 * Returns the newsgroups the article is posted to.
	 */
	public abstract Enumeration getNewsgroups();

	/**
	 * Adds a newsgroup the article is posted to.
	 */
	public abstract void addNewsgroup(String newsgroup);

}
