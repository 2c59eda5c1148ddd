package org.mitre.pam.getter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;

import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.util.popmail.RecvMail;
import org.mitre.pam.util.smtpIn.MIMEd;
import org.mitre.pam.util.smtpIn.MailDecomposer;
import org.mitre.pam.util.smtpIn.maild;

/**
 * <p>Title: Get POP Mail</p>
 * <p>Description: A getter that fetches post office protocol (POP) mail.
 * If the name of the message poster is added to the front of the mail
 * handle, that may be sufficient to identify the poster.
 * It may be useful to write another agent to filter the data.</p>
 */

public class GetPOPMail extends PIMShell1
{
  /**
   * Each key below is a module property name; the constructor sets its default and the description
   * shown to the user.
   */
  protected static final String PASSWORD = "password";
  protected static final String KEEP_POSTER = "keepNameOfPoster";
  protected static final String USE_ATTACHMENTS = "useAttachments";
  protected static final String POP_ACCOUNT_HOST = "popAccountAndHost";

  RecvMail mailer;

  public GetPOPMail()
  {
    setDescription("Get POP Mail");
    setProperty(PASSWORD, "");
    setProperty(KEEP_POSTER, "true");
    setProperty(USE_ATTACHMENTS, "true");
    setProperty(POP_ACCOUNT_HOST, "someuser@mailhost.example");
    metaSetIsPassword(PASSWORD, "password to access the POP mail account");
    metaBooleanInfo(KEEP_POSTER, true, "append name of mail sender to mail id");
    metaBooleanInfo(USE_ATTACHMENTS, true, "gets mail and attachments");
    metaStringInfo(POP_ACCOUNT_HOST, "someuser@mailhost.example", "POP account, such as: someuser@mailhost.example");
  }
  /**
   * returns the POP account and host, in the form user@host
   * @return String
   */
  private String getPOPSpec(){
    return getStringProperty(POP_ACCOUNT_HOST,"");
  }

  /**
   * returns a product containing all the mail, null otherwise
   * @return Product
   */
  public Product doFetch()
  {
    // container stays null when no mail exists or the existence check throws, so null is returned;
    // a single message is returned unwrapped rather than inside the container.
    VectorProduct container = null;
    boolean keepPoster = getBooleanProperty(KEEP_POSTER, true);
    boolean useAttachments = getBooleanProperty(USE_ATTACHMENTS, true);
    File mailMessage = new File("");
    // the mail receive handler is created once and reused
    if (mailer == null){
      String url = getPOPSpec();
      int at = url.indexOf('@');
      if (at < 0) {
        setProgress("POP account must be in the form user@host: " + url);
        return null;
      }
      String user = url.substring(0, at);
      String host = url.substring(at + 1);
      String pw = getStringProperty(PASSWORD, "");
      setProgress("creating mail receive handler, user=" + user
                  + ", host=" + host);
      mailer = new RecvMail(host, user, pw,getWorkingDir());
    }

    boolean moreMail = false;

    setProgress("fetching mail for " + getPOPSpec());
    try
    {
      if (mailer.isMailExisting()) {
        moreMail = true;
        container = new VectorProduct(getId(), getDescription());

        //Build a product from that mail and add it to container
        while (moreMail) {
          // moreMail is never cleared, so the loop ends only at this break or through an
          // exception.
          try
          {
            mailMessage = mailer.getNextPost();
          }
          catch (FileNotFoundException e)
          {
            break; // no more mail to read
          }
          if (moreMail) {
            MailDecomposer o;
            if (MIMEd.isMIMEencoded(mailMessage))
              o = new MIMEd(mailMessage);
            else
              o = new maild(mailMessage);
            Product mailProduct = GetAsyncMail.buildMailProduct(this.
                reporter, o, useAttachments, keepPoster, getWorkingDir());
            container.addElement(mailProduct);

            //Delete files involved and delete mail on server
            mailMessage.delete();
            // The server copy is removed only after its product was added, so a failure while
            // building leaves the message on the server.
            mailer.deleteMail();

          }
        }

      }
    }
    catch (FileNotFoundException e)
    {
      reportException(e);
    }
    catch (SocketException se){
      reportException(se);
    }
    catch (IOException ioe){
      reportException(ioe);
    }
    // Also runs after a caught IO failure; the handler is kept, but the connection is closed on
    // every fetch.
    mailer.closePOP();

    //check for nothing fetched from pop server
    if (container == null)
      return null;
    //just a single mail in there, so strip the mail product out of container
    if (container.size() == 1)
      return (Product) container.elementAt(0);
    else
      return container;

  }
}
