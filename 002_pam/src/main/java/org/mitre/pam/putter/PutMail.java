/*
 * Mails a product through an SMTP server. putProduct checks the host and the recipient list, then
 * renders the product, or its container's root, to CRLF text with a writer chosen by outputStyle.
 * It attaches the file products that AsFlatFileList collects and sends one message per recipient.
 * The mailer is built on the first product and kept for later ones, while its SMTP connection is
 * closed at the end of each putProduct call. setProperty renames users and targetSpec, so either
 * name configures the same value.
 */
package org.mitre.pam.putter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.interfaces.ProductWriter;
import org.mitre.pam.productVisitor.AsFlatFileList;
import org.mitre.pam.productVisitor.AsPlainText;
import org.mitre.pam.productVisitor.AsPlainTextNoRootId;
import org.mitre.pam.productVisitor.AsTickerText;
import org.mitre.pam.productVisitor.AsTickerTextNoRootId;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.PrintCRLFWriter;
import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pam.util.smtp.SendMail;

/**
 * Sends a product by mail through an SMTP server, with the product's
 * files as attachments.
 */
public class PutMail extends DIMShell1 {
	
	public static final String MAILING_LIST = "mailingList";
	public static final String USERS = "users";
	public static final String OUTPUT_STYLE = "outputStyle";
	public static final String SMTP_HOST = "smtpHostName";
	
	// initialize to null so it is created on the first product
	protected SendMail mailer;
	
	protected static String[] RENDER_OPTIONS = {
		"plainText",
		"plainTextNoRootId",
		"tickerText",
		"tickerTextNoRootId"};

	public PutMail() {
		super();
    setDescription("Send mail via SMTP account");
    setProperty(SMTP_HOST,"");
    setProperty(MAILING_LIST,"user@hostname, user2@hostname, ...");
		setProperty(OUTPUT_STYLE,"plainText");
		setProperty("creatorEmailAddress","");
    
    metaStringInfo(SMTP_HOST,"","SMTP mail server host, such as mail.site.example");
    metaStringInfo(MAILING_LIST,"","list of addresses for recepients, such as pat@site.example, lee@site2.example");
		metaEnumerationInfo(OUTPUT_STYLE,"plainText","style for output",RENDER_OPTIONS);
		metaStringInfo("creatorEmailAddress","","email address of sender");

	}


	public void putProduct(Product p) {
		setProgress("starting");
		// create entry for message
		String smtpHost = getSmtpHostName();
		// The host default is empty, so a host must be configured; without one the call returns
		// before any mailer is created.
		if (smtpHost.length()==0) {
			reporter.error("no smtp server specified");
			return;
		}

		Vector mailingList = SendMail.buildMailingList(getProperty(MAILING_LIST),smtpHost);
		// An empty recipient list is reported as an error and ends the call rather than throwing.
		if (mailingList.size()==0) {
			reporter.error("no mail recipients specified");
			return;
		}
		
		if (mailer==null) {
			setProgress("creating instance of SendMail");
			mailer = new SendMail(smtpHost);
		}

		// this is to set the sender address
		String from = getStringProperty("creatorEmailAddress","");
		// The sample addresses used as placeholders count as unset, so the sender falls back to
		// "unknown".
		if ((from.length()==0) ||
			 (from.equals("<user@hostname>")) ||
			 (from.equals("user@hostname"))) 
			from = new String("unknown");

		setProgress("getting product");
		Identifiable pid = (Identifiable)p;
		String subject = pid.getId();
	
		setProgress("rendering product");
		ProductWriter pw = getProductVisitor();
		StringWriter sw = new StringWriter();
		PrintWriter ps = new PrintCRLFWriter(sw);
		
		// The body shows only the container's root when it has one, but attachments below are
		// still gathered from the whole product p.
		if (p instanceof ContainerProduct) {
			ContainerProduct cp = (ContainerProduct)p;
			Product root = cp.getRoot();
			if (root != null) {
				((ProductVisitor)pw).visit(root);
			} else {
				((ProductVisitor)pw).visit(p);
			}
		} else {
			((ProductVisitor)pw).visit(p);
		}
		pw.writeResults(ps);
		String body = sw.toString();

		// create a message container and layout the pieces
		MIMEc message = new MIMEc();
		message.setFrom(from);
		message.setBody(body);
		message.setSubject(subject);

		// add each of the attachements
		AsFlatFileList aflat = new AsFlatFileList();
		// Each file product's content is cast to FileRef, so a product whose content is not a
		// FileRef fails this cast.
		aflat.visit(p);
		Enumeration e = aflat.getFileProductList();
		while (e.hasMoreElements()) {
			Product pp = (Product)e.nextElement();
			FileRef fileref = (FileRef)pp.getContent();
			File attachment = fileref.getFile();
			message.addAttachment(fileref.getMIMEType(),attachment,fileref.getSourceName());
		}

		// for each recipient
		for (int i=0; i<mailingList.size(); i++) {
			// stuff it into the message
			String to = (String)mailingList.elementAt(i);
			// One MIMEc is reused for every recipient, and only its To field changes between
			// sends.
			message.setTo(to);
			// and send it
			try {
				setProgress("sending to user " + i + " of " + mailingList.size());
				mailer.sendMail(message);
			} catch (IOException ioe) {
				// A failed send is reported and the loop goes on to the next recipient.
				reporter.reportException(ioe);
			}
		}
		// close the smtp connection
		setProgress("closing smtp connection");
		mailer.closeSMTP();
		
		setProgress("done");
	}

	
	public Enumeration getCurrentFileRefs() {
		return null;
	}
	
	
	protected ProductWriter getProductVisitor() {
		String outputStyle = getStringProperty(OUTPUT_STYLE,"plainText");
		ProductWriter pw;
		// Matching ignores case, and any unrecognised style, including an empty one, falls back to
		// AsPlainText; for example "TICKERTEXT" yields AsTickerText.
		if (outputStyle.equalsIgnoreCase("plainTextNoRootId"))
			pw = new AsPlainTextNoRootId();
		else if (outputStyle.equalsIgnoreCase("tickerTextNoRootId"))
			pw = new AsTickerTextNoRootId();
		else if (outputStyle.equalsIgnoreCase("tickerText"))
			pw = new AsTickerText();
		else
			pw = new AsPlainText();
		return pw;
	}
	
	
	/***
	 *  Maps the property names users and targetSpec onto
	 *  mailingList and smtpHostName.
	 ****/
	public void setProperty(String attribute,String value) {
		// The name is remapped before it is stored, so setProperty("users", "a@b") is stored under
		// mailingList and a targetSpec value is stored under smtpHostName.
		if (attribute.equalsIgnoreCase(USERS))
			attribute = MAILING_LIST;
		else if (attribute.equalsIgnoreCase("targetSpec"))
			attribute = SMTP_HOST;
			
		super.setProperty(attribute,value);
	}
	

}
