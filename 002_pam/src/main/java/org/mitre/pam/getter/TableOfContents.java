package org.mitre.pam.getter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.HashtableProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.smtpIn.PAMSMTPServer;
import org.mitre.pam.util.smtpIn.SMTPevent;
import org.mitre.pam.util.smtpIn.SMTPlistener;

/**
 * This module implements a simple
 * table of contents service that keeps the mail messages
 * that have been sent to it, each under a random id, and returns
 * them on request.  A message whose first body line is a "get" command
 * (optionally preceded by the command prefix) is treated as a command:
 * "get -table" returns the table of contents, "get <message id>" returns
 * a stored message, "get -a <message id>" returns it with its attachments,
 * "get -list" returns every message whose id appears in parentheses on the
 * following body lines, and "get -help" returns the usage.
 * Messages older than their lifetime are dropped when the table of contents
 * is built.
 */
public class TableOfContents extends PIMShell1 implements AsynchronousAgent, SMTPlistener
{
    protected static final String LAST_UPDATE_LONG      = "lastUpdateLong";
    protected static final String COMMAND_PREFIX        = "commandPrefix";
    protected static final String EMAIL_IN              = "emailIn";
    protected static final String INCLUDE_FROM_FIELD    = "includeFromField";
    protected static final String INCLUDE_SIZE_FIELD    = "includeSizeField";
    protected static final String MESSAGE_LIFETIME      = "messageLifetimeInHours";
    protected static final String NUMBER_ON_QUEUE       = "numberOfPendingItems";
    
    private static final String TOC_HEADER              = "Table Of Contents\n";
    
    protected static final String ATTACHMENT_PARAM      = "-a";
    protected static final String ATTACHMENT_PREFIX     = "a";
    protected static final String BODY_ONLY_PREFIX      = "b";
    protected static final String GET_COMMAND           = "get";
    protected static final String HELP_PARAM            = "-help";
    protected static final String ID                    = "id";
    protected static final String LIST_PARAM            = "-list";
    protected static final String TABLE_PARAM           = "-table";

    protected Random generator = new SecureRandom();

    protected PAMSMTPServer server =null;
    protected VectorProduct messages = null;
    
    protected static final String DEBUG_KEY = "TableOfContents";
    protected ProductFactory pfab;

    /**
     * Creates the module and declares its properties.
     */
    public TableOfContents()
    {
        super();
        
        // Add properties
        metaStringInfo(COMMAND_PREFIX, "", "prefix that must prepend commands so they can be recognized");
        metaStringInfo(EMAIL_IN, "receiveMailUserName", "account name to use to receive mail, such as \"pat\"");
        metaIntegerInfo(MESSAGE_LIFETIME, 24, "how long (in hours) mail will be held");
        metaBooleanInfo(INCLUDE_FROM_FIELD, true, "Include email from field in output messages");
        metaIntegerInfo(NUMBER_ON_QUEUE, 0, "If the count of messages held exceeds this amount then the TOC is send automatically");
        metaBooleanInfo(INCLUDE_SIZE_FIELD, false, "Include the size of the enclosure in the summaries");
    }
    
    
    /**
     * If this message is a command, immediately send back its result;
     * otherwise store a copy of the message for later retrieval.
     */
    public void SMTPmailEvent(SMTPevent event)
    {
        Product p = null;
        
        // Is this a command?
        if((p = processCommand(event)) != null) {
            pushProductToAllClients(p);
        } else {
            // Here just save away a copy of the message for later retrieval.
            File message = event.getMailMessage();
            File myCopy = new File( getWorkingDir(), FileRef.getNewFileId());
            try {
                // Copy the incoming mail file to another file because we want to 
                // take full control over the life of this file until it's deleted.
                FileRef.copyFile(message, myCopy);
                FileRef content = new FileRef(myCopy, myCopy.lastModified(),  myCopy.getName());
                Product bp = pfab.makeProduct(getId(), getDescription(), content);
                
                // Compute a prefix for this product based on whether or not it contains
                // attachments.
                String prefix;
                if(event.attachmentsExist()) prefix = ATTACHMENT_PREFIX;
                else prefix = BODY_ONLY_PREFIX;
                
                // Compute a random four digit id for this message, one no held message has.
                int id = 0;
                MatchProductId matcher;
                do {
                  do {
                    id = Math.abs(generator.nextInt()) % 10000;
                  } while(id < 1000 || id > 9999);
                  matcher = new MatchProductId(prefix + id);                
                  messages.apply(matcher);
                } while(matcher.product != null);
                
                ((HasProperties)bp).setProperty(ID, prefix + id);

                // Store the message under its id
                messages.addElement(bp);
                                
            } catch (IOException ioe) {
               reportException(ioe);
            }
        }
    }

    /**
     * Return a prepared TOC message.
     */
    public Product doFetch() 
    {
        // Start the protocol report based on the prefix.
        String commandPrefix = getStringProperty(COMMAND_PREFIX, "");
        String id;
        if(commandPrefix.length() > 0) id = commandPrefix + " " + GET_COMMAND + " " + LIST_PARAM;
        else id = GET_COMMAND + " " + LIST_PARAM;
        
        // Id for the doFetch product is GET -LIST
        // to indicate where it came from.
        Product bp = pfab.makeProduct(id, "", buildTableOfContents());
        return bp;
    }
    
    protected String buildTableOfContents()
    {
        StringBuffer tableOfContents = new StringBuffer();

        // Start building table of contents from the list of messages
        tableOfContents.append(TOC_HEADER);
        
        String commandPrefix = getStringProperty(COMMAND_PREFIX, "");

        // If no messages then just append the ending with a blank line
        if(messages == null) {
            tableOfContents.append("\nNo Entries\n");
            tableOfContents.append(commandPrefix);
            return tableOfContents.toString();
        }

        // The last time this method was executed
        long lastUpdateLong = Long.parseLong(getStringProperty(LAST_UPDATE_LONG, "0"));
        setProperty(LAST_UPDATE_LONG, System.currentTimeMillis());
        
        boolean includeFrom = getBooleanProperty(INCLUDE_FROM_FIELD, false);
        boolean includeSize = getBooleanProperty(INCLUDE_SIZE_FIELD, false);
       
        // How long a message should be kept on this service
        long messageLifetime = getIntegerProperty(MESSAGE_LIFETIME, 1) * 60L * 60L * 1000L;
        boolean blankAdded = false;

        // message file modification date must be later than the expiration time in order to be kept
        long expiration = System.currentTimeMillis() - messageLifetime;
        if(expiration > lastUpdateLong) expiration = lastUpdateLong;

        for(int i = messages.size() - 1; i > -1; i--) {
            Product bp = (Product)messages.elementAt(i);
            FileRef fr = (FileRef)bp.getContent();
            File file = fr.getFile();
            setProperty(NUMBER_ON_QUEUE, messages.size());

            // If file is older than the expiration time, then remove it, and
            // all older files also.
            if(file.lastModified() < expiration) {
                for(; i > -1; i--) messages.removeElement(messages.elementAt(i));
                if(tableOfContents.length() == TOC_HEADER.length()) tableOfContents.append("\nNo Entries");
                tableOfContents.append('\n');
                tableOfContents.append(commandPrefix);
                return tableOfContents.toString();
            }
            setProperty(NUMBER_ON_QUEUE, messages.size());
            
            try {
                SMTPevent message = new SMTPevent(file, new Vector());
                String id = ((HasProperties)bp).getProperty(ID);
                String line = (messages.size() - i) + ". (" + id + ")";
                if (includeFrom) line += " From: " + message.getFrom();
                line += "  Subject: " + message.getSubject();
                if(includeSize) {
                    long size = file.length();
                    String suffix = "K]";
                    if(size != 0L) {
                        if(size < 1536L) size = 1L;
                        else {
                            // Round to the nearest K bytes (size+512/1024).
                            size = (size + 512L) / 1024L;
                            if(size >= 1000L) {
                                // Round to the nearest MEG bytes (size+500/1000).
                                // M measures are always the 1000 base.
                                size = (size + 500L) / 1000L;
                                suffix = "M]";
                            }
                        }                        
                    }
                    line += " [" + size + suffix;
                }
                if(!blankAdded && file.lastModified() < lastUpdateLong) {
                    tableOfContents.append("- \n");
                    blankAdded = true;
                }
                tableOfContents.append(line);
                tableOfContents.append('\n');
            } catch (IOException ioe) {
                reportException(ioe);
            }
        }// for
        
        if(tableOfContents.length() == TOC_HEADER.length()) tableOfContents.append("\nNo Entries");
        tableOfContents.append("\n");
        tableOfContents.append(commandPrefix);
        return tableOfContents.toString();
    }// buildTableOfContents
    
    
    /**
     * Process the given incoming mail message as if it were a command.
     * Return the result if successful or null otherwise.
     */
    protected Product processCommand(SMTPevent event)
    {
        Product jugglersProduct = null;
        try {
            String body = event.getBody();
            BufferedReader in = new BufferedReader(new StringReader(body));
            reporter.debugMsg("body:", body, null, null, DEBUG_KEY);

            String command = "";
            String prefix = "";
            String commandPrefix = getStringProperty(COMMAND_PREFIX, "");
            
            String inputLine = "";
            
            // Note for now just assume the first line of the body is the command.
            inputLine = in.readLine();
            reporter.debugMsg("first line:", inputLine, null, null, DEBUG_KEY);
            if(inputLine == null || inputLine.length() == 0) return null; 

            StringTokenizer st = new StringTokenizer(inputLine, " ");
            if(commandPrefix.length() > 0) {
                if(st.hasMoreElements()) prefix = (String)st.nextElement();
                if(!prefix.equalsIgnoreCase(commandPrefix)) return null;
            }
            
            if(!st.hasMoreElements()) { 
                reporter.warning("Potential input line had bad format, ignoring... \"" +
                                  inputLine + "\"");
                return null;
            }
            command = (String)st.nextElement();
            reporter.debugMsg(" command:", command, null, null, DEBUG_KEY);
            if(!command.equalsIgnoreCase(GET_COMMAND)) return null;
            Vector params = new Vector();

            // Don't allow too many params. Just pick up to 10 for whatever they're worth.
            // Also convert to lower case to allow mixed case on input strings.
            for(int i = 0; i < 10 && st.hasMoreElements(); i++) {
                String param = ((String)st.nextElement()).toLowerCase();
                reporter.debugMsg(" arg:" ,param, null, null, DEBUG_KEY);
                params.addElement(param);
            }
            reporter.debugMsg("get command", null, null, null, DEBUG_KEY);

            // Dispatch on the parameters of the get command.
            if(params.size() == 1 && params.contains(HELP_PARAM)) {
                reporter.debugMsg("get help", null, null, null, DEBUG_KEY);
                String help = new String("get <message id>\n" +
                                          "get " + ATTACHMENT_PARAM + " <message id>\n" +
                                          "get " + HELP_PARAM + "\n" + 
                                          "get " + LIST_PARAM + "\n" +
                                          "get " + LIST_PARAM + " " + ATTACHMENT_PARAM + "\n" +
                                          GET_COMMAND + " " + TABLE_PARAM);
                jugglersProduct = pfab.makeProduct("Usage:", "", help);
                return jugglersProduct;
            } else if(params.size() == 1 && params.contains(TABLE_PARAM)) {
                reporter.debugMsg("get table", null, null, null, DEBUG_KEY);
                if(commandPrefix.length() > 0) {
                  jugglersProduct = pfab.makeProduct(commandPrefix + " " + GET_COMMAND + " " + LIST_PARAM, "", buildTableOfContents());
                } else jugglersProduct = pfab.makeProduct(GET_COMMAND + " " + LIST_PARAM, "", buildTableOfContents());
                return jugglersProduct;
            } else if(params.contains(LIST_PARAM) && params.size() == 1 ||
                      params.contains(LIST_PARAM) && params.contains(ATTACHMENT_PARAM) && params.size() == 2) {
                reporter.debugMsg("get list", null, null, null, DEBUG_KEY);

                // If the list command contains -a then messages with attachments
                // are sent together with their attachments.
                boolean includeAttachments = false;
                if(params.contains(ATTACHMENT_PARAM)) includeAttachments = true;
                inputLine = in.readLine();
                while(inputLine != null) {
                    int openParen = inputLine.indexOf('(');
                    int closeParen = inputLine.indexOf(')', openParen);
                    if(openParen > -1 && closeParen > openParen) {
                        String id = inputLine.substring(openParen + 1, closeParen);
                        Product reply;
                        if(includeAttachments && id.startsWith(ATTACHMENT_PREFIX)) reply = buildReplyProductWithAttachments(id);
                        else reply = buildReplyProduct(id);
                        if(reply != null && jugglersProduct != null) pushProductToAllClients(jugglersProduct);
                        if(reply != null) jugglersProduct = reply;
                    }
                    inputLine = in.readLine();
                }
                return jugglersProduct;
            } else if(params.contains(ATTACHMENT_PARAM) && params.size() == 2) {
                reporter.debugMsg("get with attachment", null, null, null, DEBUG_KEY);

                int index = params.indexOf(ATTACHMENT_PARAM);
                if(index == 0) jugglersProduct = buildReplyProductWithAttachments((String)params.elementAt(1));
                else if(index == 1) jugglersProduct = buildReplyProductWithAttachments((String)params.elementAt(0));
                return jugglersProduct;
            } else if(params.size() == 1) {
                reporter.debugMsg("get item", null, null, null, DEBUG_KEY);
                jugglersProduct = buildReplyProduct((String)params.elementAt(0));
                return jugglersProduct;
            }
        } catch (IOException ioe) {
            reportException(ioe);
        }
        return null;
    }// processCommand
    
    /**
     * Find the message with the given id and place it in a product.
     */
    protected Product buildReplyProduct(String id)
    {
        try {
            MatchProductId matcher = new MatchProductId(id);                
            messages.apply(matcher);
            Product p = matcher.product;
            if(p != null) {
                FileRef content = (FileRef)p.getContent();
                File file = content.getFile();
                SMTPevent event = new SMTPevent(file, new Vector());
                
                // Check to see if this product has attachments.
                // In the case of an attachment append a suffix to the message with
                // the names of the attachments.
                if(event.attachmentsExist()) {
                    Vector attachmentNames = event.getAttachmentNames();
                    StringBuffer suffix = new StringBuffer("\n \nAttachments:");
                    for(int i = 0; i < attachmentNames.size(); i++) {
                        suffix.append("\n" + attachmentNames.elementAt(i));
                    }
                    return pfab.makeProduct(event.getSubject(), "", event.getBody() + suffix.toString());
                }
                return pfab.makeProduct(event.getSubject(), "", event.getBody());
            }
        } catch (IOException ioe) {
            reportException(ioe);
        }
        return null;
    }
    
    /**
     * Find the message with the given id and place it and all attachments into a vector product.
     */
    protected VectorProduct buildReplyProductWithAttachments(String id)
    {
        try {
            MatchProductId matcher = new MatchProductId(id);                
            messages.apply(matcher);
            Product p = matcher.product;
            if(p != null) {
                FileRef content = (FileRef)p.getContent();
                File file = content.getFile();
                SMTPevent event = new SMTPevent(file, new Vector());
                
                // The reply holds the subject and body of the message.
                VectorProduct replyProduct = new VectorProduct(event.getSubject(), event.getBody());
                
                // Extract all the attachments and package them.
                Vector files = event.getAttachmentNames();
                for(int i = 0; i < files.size(); i++) {
                    String fileName = (String)files.elementAt(i);
                    
                    // Keep extensions of the incoming file.
                    int index = fileName.lastIndexOf('.');
                    String newFileName;
                    if(index > -1) newFileName = FileRef.getNewFileId(null, fileName.substring(index + 1));
                    else newFileName = FileRef.getNewFileId();

                    File dst = new File(getWorkingDir(), newFileName); 
                    String MIMEtype = event.extractFileAttachment(i, dst);

                    // Keep the original attachment name with the extracted file.
                    FileRef f = new FileRef(dst, dst.lastModified(), fileName);
                    Product attachment = pfab.makeProduct(fileName, MIMEtype + " " + Long.toString(dst.length()), f);
                    replyProduct.addElement(attachment);
                }
                return replyProduct;
            }
        } catch (IOException ioe) {
            reportException(ioe);
        }
        return null;
    }

    
    //
    // This model supports a single persistent object.
    // These methods save that object in the persistent store
    // for possible future use.
    //
    /**
     * Return the product that has been stored away, so it can be pushed again.
     */
    public Product getPersistentProduct() { return messages; }
    
    /**
     * Set the persistent product store.
     * @param p the product to store away.
     */
    public void setPersistentProduct(Product p)
    {
        if(p instanceof VectorProduct) messages = (VectorProduct)p;
    }
    
    
    /** 
     * This class is used to find a product with a given ID value.
     */
    class MatchProductId implements ProductFilter
    {
        String id;
        Product parent = null;
        Product product = null;
        String key = null;

        MatchProductId(String id) { this.id = id; }
       
        /**
         * Overrides method and finds the product with the indicated id.
         */
        public boolean filter(ContainerProduct parent, Product p)
        {
           String pid = ((HasProperties)p).getProperty(ID);
           if(pid == null) return true;
           if(pid.equals(id))
           {
                this.parent = parent;
                product = p;
                if(parent instanceof HashtableProduct) {
                    key = ((HashtableProduct)parent).getKey(p);
                }
                return false;
            }
            return true;
        }
    }// MatchProductId
    
    
    /**
     * Set the value of the named property.
     * A new receiving account name re-registers this module with the mail server.
     * @param attr property name.
     * @param value the New value for the property
     */
    public void setProperty(String attr, String value)
    {
        if(attr.equalsIgnoreCase(EMAIL_IN) && server != null) {
            Vector mailingList = new Vector();
            mailingList.addElement(value);
            server.removeSMTPeventListener(this);
            server.addSMTPeventListener(this, mailingList);
        }
        super.setProperty(attr, value);
    }
    
    /**
     * Perform any startup operations needed to start this agent/resource supplying product.
     */
    public void startService()
    {
        ExecCallbacks exec = ExecGlobal.getExec();
        if(pfab == null) pfab = exec.getProductFactory();
        if(messages == null) messages = new VectorProduct(getId(), getDescription());
        String emailIn = getStringProperty(EMAIL_IN, "");
        
        Vector mailingList = new Vector();
        mailingList.addElement(emailIn);
        server = PAMSMTPServer.getServer(exec);
        server.addSMTPeventListener(this, mailingList);
    }

    /**
     * Perform any operations needed to stop this agent/resource supplying product.
     */
    public void stopService()
    {
         if (server != null) {
            server.removeSMTPeventListener(this);
        }
    }
    
    /** 
     * Suspend or pause delivery of products from this agent. By default this does nothing.
     */
    public void pauseService() { }
    
    /** 
     * Resume delivery of products from this agent. By default this does nothing.
     */
    public void resumeService() { }
    
}// TableOfContents
