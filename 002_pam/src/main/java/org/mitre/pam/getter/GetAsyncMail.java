package org.mitre.pam.getter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.smtpIn.MailDecomposer;
import org.mitre.pam.util.smtpIn.PAMSMTPServer;
import org.mitre.pam.util.smtpIn.SMTPevent;
import org.mitre.pam.util.smtpIn.SMTPlistener;
import org.mitre.pdif.eventParser.ValueList;

/** 
 * GetAsyncMail opens up a listening socket, receives and  parses
 * incoming mail.
 *
 */
public class GetAsyncMail extends PIMShell1 
         implements AsynchronousAgent, SMTPlistener {
	protected static final String KEEP_POSTER = "keepNameOfPoster";
	protected static final String MAILING_LIST = "mailingList";
	protected static final String USE_ATTACHMENTS = "useAttachments";
	protected static final String QUEUE_ALL_MAIL = "queueAllMail";
	protected static final String PUSH_UPON_RECEIPT = "pushMailUponReceipt";
	private final static String DEBUG_KEY = "GetAsyncMail";
	
	protected boolean paused = false;
	protected PAMSMTPServer server = null;
	VectorProduct productQueue = null;
	/** Creates new GetAsyncMail */
	public GetAsyncMail() {
		super();
		setDescription("Accept SMTP mail");
		setProperty(KEEP_POSTER, "true");
		setProperty(PUSH_UPON_RECEIPT, "false");
    // there is a trickiness here.  this will get set
    // on construction.  then, when it isn't null, it will be
    // set to update the server.
 		setProperty(MAILING_LIST, "");
 		setProperty(USE_ATTACHMENTS, "true");
   
   	metaStringInfo(MAILING_LIST, "",
                   "a list of user names to accept mail for");
   	metaBooleanInfo(USE_ATTACHMENTS, true, "gets mail and attachments");
 		metaBooleanInfo(KEEP_POSTER,
                     true, "append name of mail sender to mail id");
 		metaBooleanInfo(PUSH_UPON_RECEIPT, false, 
                     "Push all incoming mail to clients upon receipt");
	}
	/** resubscribe to the server after the mailing list changes.
   */
	private void resubscribe() {
		if (server==null) return;
		try {
			server.removeSMTPeventListener(this);
			server.addSMTPeventListener(this, buildMailingList());
		}
		catch (MalformedURLException mue) {
			reportException(mue);
		}
	}
	/**
	 * @see org.mitre.pam.interfaces.Configurable#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String property, String value) {
     super.setProperty(property, value);
		 if (property.equals(MAILING_LIST))
        resubscribe();
	}
	/**
	 * @see org.mitre.pam.interfaces.Configurable#setPropertyValues(java.lang.String, org.mitre.pdif.eventParser.ValueList)
	 */
	public void setPropertyValues(String property, ValueList values) {
		super.setPropertyValues(property, values);
		if (property.equals(MAILING_LIST))
        resubscribe();
	}
	/**
	 * @see org.mitre.pam.interfaces.AsynchronousAgent#enableService()
	 */
	public void enableService() {

		try {
			if (server == null){
			  server = PAMSMTPServer.getServer(exec);
				server.addSMTPeventListener(this, buildMailingList());
			}
		} catch (MalformedURLException mue) {
			reportException(mue);
		} catch (IOException ioe) {
			reportException(ioe);
		}

	}
	/**
	 * @see org.mitre.pam.interfaces.AsynchronousAgent#disableService()
	 */
	public void disableService() {
		if (server == null) return;
		server.removeSMTPeventListener(this);
		server = null;
	}
	/**
	 * @see org.mitre.pam.interfaces.AsynchronousAgent#pauseService()
	 */
	public void pauseService() {
		paused = true;
	}

	/**
	 * @see org.mitre.pam.interfaces.AsynchronousAgent#resumeService()
	 */
	public void resumeService() {
		paused = false;
	}

	/**
	 * @see org.mitre.pam.interfaces.AsynchronousAgent#doFetch()
	 */

		public synchronized Product  doFetch() {
	  	if (paused || productQueue == null || productQueue.size() <= 0) 
	  	  return null;
		VectorProduct hold = productQueue;
		productQueue = null;
  	if (hold.size() == 1) 
  	  return (Product) hold.elementAt(0);
  	return (Product) hold;
	}
	/**check that ext is a valid file extension.
 *
 * @param ext  the file extension to check
 * @return  true iff it is a valid file extension.
 */
private static boolean isValidFileExtension(String ext) {
	int len = ext.length();
	if(len == 0) return false;
	for(int i=0; i<len; i++) {
		char c = ext.charAt(i);
		/* letters, digits and '_' are accepted;
		 * any other character is rejected
		 * (we are too conservative) */
		if( ! (Character.isLetterOrDigit(c)!=false || c=='_') )  return false;  
	}

	return true;
 }
	/**
	 * @see org.mitre.pam.util.smtpIn.SMTPlistener#SMTPmailEvent(org.mitre.pam.util.smtpIn.SMTPevent)
	 */
	public synchronized void SMTPmailEvent(SMTPevent event) {
		declareStart(ExecGlobal.WORKING);
		boolean keepPoster =
      getProperty(KEEP_POSTER).equalsIgnoreCase("true");
		boolean useAttachments = 
      getProperty(USE_ATTACHMENTS).equalsIgnoreCase("true");
		try {
			Product mailProduct =
                buildMailProduct(reporter, event, useAttachments,
                                 keepPoster, getWorkingDir());
			if (mailProduct != null ) {
        //  push right out
				if (!paused && 
             getBooleanProperty(PUSH_UPON_RECEIPT, false)) {
					//  does the queue have any stuff in it? if so, then need to
          //  push that out first, then the new stuff behind it
				
					if (productQueue != null && productQueue.size() != 0) {
						productQueue.addElement(mailProduct);
						mailProduct = productQueue;
						productQueue = null;
					}
					pushProductToAllClients(mailProduct);
				} else {
					// else, store it away for later retrieval
				  if (productQueue == null) 
            productQueue = new VectorProduct(getId(), getDescription());
					productQueue.addElement(mailProduct);
				}
			}
		} catch (FileNotFoundException fnfe) {
			reportException(fnfe);
		} catch (IOException ioe) {
			reportException(ioe);
		} finally {
			declareEnd(false);
		}
	}
	/** convert the mailing list into a vector of the user names.
   * Email addresses in the list are reduced to their user names; a single
   * comma delimited entry is split and the parsed list is stored back
   * into the property.
   *
   * @return  a Vector of Strings containing the user names.
   * @throws  MalformedURLException
   */
	protected Vector buildMailingList() throws MalformedURLException {
		Vector mailingList = new Vector();
		ValueList vl = getPropertyValues(MAILING_LIST); 
		if (vl == null || vl.size() == 0) return mailingList; //  empty
		if (vl.size() == 1) {
		//  since it was stored when set, it will be a ValueList...
    //  we handle the case of it's being a comma delimted string anyway
		//  for safety
      String recipiant, key; 
      int ind;
			// fails with MalformedURLException if our host URL is malformed
			new URL(ExecGlobal.getProtocolHostNoPort());
			StringTokenizer recipiantList = new StringTokenizer(this.getProperty(MAILING_LIST), ", ");
			while (recipiantList.hasMoreElements()) {
				recipiant = trim((String) recipiantList.nextElement());
        ind = recipiant.indexOf('@');
        if (ind > -1) {
          key = recipiant.substring(0, ind);
					mailingList.addElement(key);
        } else {
		  	  mailingList.addElement(recipiant);
        }
			}
      // keep list parsed for next time.
			if (mailingList.size() > 1) 
			  setPropertyValues(MAILING_LIST, new ValueList(mailingList));
		} else {
      String recipiant, key; 
      int ind;
			// fails with MalformedURLException if our host URL is malformed
			new URL(ExecGlobal.getProtocolHostNoPort());
			for (int i = 0; i < vl.size(); i++) {
				recipiant = trim((String) vl.elementAt(i));
        ind = recipiant.indexOf('@');
        if (ind > -1) {
					key = recipiant.substring(0, ind);
						mailingList.addElement(key);
        } else {
		  	  mailingList.addElement(recipiant);
        }
			}   	
		}
		return mailingList;
	}
	/**Returns the mail queue.
   * @return the queue.
   */
	public Product getPersistentProduct() {
		return productQueue;
	}
	/**Sets the mail queue to the value of the Product p.
   * A side effect of this method is to delete any mail 
   * currently in the queue.
   * @param p  the mail queue.
   */
	public void setPersistentProduct(Product p){
		if (!(p instanceof VectorProduct)) return;
		productQueue = (VectorProduct)p;
		reporter.
      debugMsg("Restoring mail queue holding ",
						Integer.toString(productQueue.size()), " msgs",
						null, DEBUG_KEY);	
	}
	/**Trim leading and trailing whitespace from the given string.
   *@param src  the string to trim.
   *@return  a new string without whitespace
   */
	protected static String trim(String src) {
    if (src.length() < 1) return src;
    int start = 0;
    int stop = src.length() - 1;
		while(start < stop && Character.isWhitespace(src.charAt(start)))
      start++;
		while(stop > start && Character.isWhitespace(src.charAt(stop))) 
      stop--;
		if (Character.isWhitespace(src.charAt(start))) 
      return new String(); // empty
		return src.substring(start, stop + 1);
	}
	/** convert the given mail message into a Product
 * 
 */
	public static Product buildMailProduct(Reporter reporter,
                                         MailDecomposer event, boolean useAttachments,
                                         boolean keepPoster, File workingDir) throws IOException{
						String subject = event.getSubject();
						String from = event.getFrom();
						String body = event.getBody();
						Date date = event.getDate();
		 
						if (subject == null || subject.length() == 0)
							subject = "<Unspecified subject>"; // don't want empty subject
		 
						if (body == null) body = "";
						if (date == null) date = new Date();
						if (from == null) from = "";
		 
						if (event.attachmentsExist() && useAttachments) {
							VectorProduct attMessage = null;
							if (keepPoster && from != null && from.length() > 0) 
								attMessage =
                  new VectorProduct(subject + " (from " + from + ")",
                                    body);
							else 
								attMessage = new VectorProduct(subject, body);
								
							attMessage.setModificationDate(date.getTime());
							attMessage.setProperty("from", from);
							// add each part of the mail to the product
							Vector files = event.getAttachmentNames();
							for (int i=0; i<files.size(); i++) {
								File dst = new File(workingDir,  FileRef.getNewFileId());
                                
          				String MIMEtype = event.extractFileAttachment(i, dst);
                        String ext = null;
                        String s = (String)files.elementAt(i);
                        int pos = s.lastIndexOf('.');
                        
                        if(pos>0) {
                                s = s.substring(pos+1);	// strip the leading dot
                                if(isValidFileExtension(s)) ext = s;
                        }
                        if(ext != null) {		// we have a reasonable file extension
                            	boolean renamed=false;
//                        		We retry the rename several times; if we still fail,
//                              then we generate an obvious error (assertion failure) and continue.
                            	for(int retries=0; retries<3; retries++) {
                                		// create a new file name
                                		File newFile = new File(workingDir, FileRef.getNewFileId("fid", ext));
                                		renamed = dst.renameTo(newFile); 
                                		if(renamed) {
                                    		dst = newFile;
                                    		break;
                                		}   		
                            	}
                            	if(!renamed) {
                                		reporter.
                                  			assert_(false, "unable to rename file ", dst.toString(), " to use extension ", ext);
                            	}                    
                        }   
                        FileRef f = new FileRef(dst, dst.lastModified(),
                                                (String)files.elementAt(i));
                        BasicProduct attachment = new BasicProduct((String)files.elementAt(i), MIMEtype + " " + Long.toString(dst.length()));
				           		attachment.setContent(f);					
								      attMessage.addElement(attachment);
							}
							return attMessage;
						} else {
							BasicProduct message = null;
							if (keepPoster && from != null && from.length() > 0)
								message = new BasicProduct(subject + " (from " + from + ")", "");
							else
								message = new BasicProduct(subject, "");
				        	message.setContent(body);
						    message.setModificationDate(date.getTime());
							message.setProperty("from", from);
							return message;
						}  // end else
	 
	}
}
