package org.mitre.pam.putter;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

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
import org.mitre.pam.util.nntp.NNTPClient;
import org.mitre.pam.util.nntp.NewsWriter;
import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pdif.eventParser.ValueList;

/**
 * This driver is a news posting driver. It sends NNTP messages
 * to a "news group" of subject area type bins
 *
 * @pamdriver.description
  Posts a news article to a newsgroup when it receives a content object

 * @pamdriver.parameter
  outputStyle
* @pamdriver.type
  string
* @pamdriver.defvalue
  plainText
* @pamdriver.description
  Set the desired output style for message's content body
* @pamdriver.where
  ( plainText, plainTextNoRootId, tickerText, tickerTextNoRootId )

 * @pamdriver.parameter
  newsServer
* @pamdriver.type
  string
* @pamdriver.description
  This is a host name of the news (NNTP) server to which the article will be posted. [must be specified]

 * @pamdriver.parameter
  newsGroups
* @pamdriver.type
  list<string>
* @pamdriver.description
  This is a list of newsgroups correspondingto a NNTP connection bins to which the article will
  be posted. [must be specified]
 *
 */
public class PutNews extends DIMShell1
 {
  /**
   * Debug category used for messages from this driver.
   */
  protected static final String DEBUG_KEY = "PutNews";
  protected static final String OUTPUT_STYLE = "outputStyle";
  protected static final String NEWS_SERVER = "newsServer";
  protected static final String NEWS_GROUPS = "newsGroups";

  protected String outputStyle;
  protected NNTPClient sender = null;


  private static final String[] OUTPUT_STYLES = {
		"plainText",
		"plainTextNoRootId",
		"tickerText",
		"tickerTextNoRootId"};

  public PutNews() {
    super();
    setDescription("Posts a news article to a newsgroup");
    // The default value is empty, which rendering treats as plain text, matching the plainText
    // default in the metadata.
    setProperty(OUTPUT_STYLE, "");
    // The placeholder values are not checked, so a missing setting fails only when the connection
    // is attempted.
    setProperty(NEWS_SERVER, "<your news server here>");
    setProperty(NEWS_GROUPS, "<news group here>");

    metaStringInfo(NEWS_SERVER, "<your news server here>", "host name of news server");
    metaStringInfo(NEWS_GROUPS, "<news group here>", "name of news group to post to");
    metaEnumerationInfo(OUTPUT_STYLE, "plainText","the output style", OUTPUT_STYLES);
  }

  public void putProduct(Product p)
   {
    try
     {
      setProgress("starting");
      // create entry for message
      setProgress("creating instance of NNTPClient");
      String host = getStringProperty(NEWS_SERVER, "");
      // Each product gets a new client, which is connected before rendering. The sender field is
      // overwritten on every call.
      sender = null;
      sender = new NNTPClient(host, getWorkingDir(),reporter);
      sender.connect();

      // this is to set the sender address
      String from = getStringProperty("creatorEmailAddress", "");
      // An empty or placeholder sender becomes "<unspecified>", unlike the "unknown" used for
      // mail.
      if ((from.length() == 0) || (from.equals("<user@hostname>")) || (from.equals("user@hostname")))
      from = new String("<unspecified>");
      reporter.debugMsg("News article from: ", from, null, null, DEBUG_KEY);

      setProgress("getting product");
      Identifiable pid = (Identifiable) p;
      String subject = pid.getId();

      setProgress("rendering product");
      // Matching ignores case. An empty or unrecognised style falls back to AsPlainText.
      outputStyle = getStringProperty(OUTPUT_STYLE, "");
      ProductWriter pw;
      if (outputStyle.equalsIgnoreCase("plainTextNoRootId"))
      pw = new AsPlainTextNoRootId();
      else if (outputStyle.equalsIgnoreCase("tickerTextNoRootId"))
      pw = new AsTickerTextNoRootId();
      else if (outputStyle.equalsIgnoreCase("tickerText"))
      pw = new AsTickerText();
      else
      pw = new AsPlainText();

      StringWriter sw = new StringWriter();
      // Lines in the article body end in CRLF.
      PrintWriter ps = new PrintCRLFWriter(sw);

      // A container is rendered from its root when present, otherwise the product itself.
      if (p instanceof ContainerProduct)
       {
        ContainerProduct cp = (ContainerProduct) p;
        Product root = cp.getRoot();

        if (root != null)
         {
          ((ProductVisitor) pw).visit(root);
        }
        else
         {
          ((ProductVisitor) pw).visit(p);
        }
      }
      else
       {
        ((ProductVisitor) pw).visit(p);
      }
      pw.writeResults(ps);
      String body = sw.toString();

      // create a message container and layout the pieces
      /*---------------------------------------------------------------------*
       * This posting is actually made through MIMEc extension.
       *---------------------------------------------------------------------*/
      NewsWriter message = new NewsWriter();
      message.setFrom(from);
      message.setBody(body);
      message.setSubject(subject);

      /*---------------------------------------------------------------------*
       * As this is a News writer, the only difference in the message is the
       * list of news groups it is posted to.
       *---------------------------------------------------------------------*/
      Enumeration newsGroups = getNewsGroups();
      // Each value of the newsGroups property is added as one group, all in a single posting.
      while (newsGroups.hasMoreElements())
       {
        // for each newsgroup add it to the message
        message.addNewsgroup((String)newsGroups.nextElement());
      }

      // add each of the attachements
      AsFlatFileList aflat = new AsFlatFileList();
      // Attachments are gathered from the whole product, not just the rendered root.
      aflat.visit(p);
      Enumeration e = aflat.getFileProductList();
      // Attachments are added through MIMEc, so NewsWriter must be a MIMEc.
      while (e.hasMoreElements())
       {
        Product pp = (Product) e.nextElement();
        FileRef fileref = (FileRef) pp.getContent();
        File attachment = fileref.getFile();
        ((MIMEc) message).addAttachment(fileref.getMIMEType(),attachment,fileref.getSourceName());
      }

      //And here we send!
      setProgress("posting news article");
      sender.post(message);

      // close the NNTP connection
      setProgress("closing NNTP connection");
      sender.quit();
      setProgress("done");
      }
      catch (Exception e){
      // Any exception from connecting through quitting ends work on this product. quit is also
      // attempted here so an opened connection is not left open.
      reportException(e);
      if (sender != null)
       {
        try { sender.quit(); } catch (Exception qe) { }
      }
      return;
      }
  }

  protected Enumeration getNewsGroups()
   {
    ValueList vl = getPropertyValues(NEWS_GROUPS);
    return vl.elements();
  }


 }
