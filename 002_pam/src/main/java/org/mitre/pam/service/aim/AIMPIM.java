package org.mitre.pam.service.aim;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.Module;
import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.util.PAMDate;

public  class AIMPIM extends PIMShell1 implements AIMAgent, AsynchronousAgent {

  static String DEBUG = "aolim";
  
  protected static final int DEFAULT_AIM_TOC_SERVER_PORT = 21;

  protected static final String DEFAULT_LOGIN_NAME = "";
  
  protected static final String DEFAULT_PASSWORD = "";
  
  /**
   * Chosen once per class load: a random port in 1025..3024.
   */
  protected static final int DEFAULT_AUTH_HOST_PORT = (int)( (Math.random() * 2000) + 1025);

  // should the timestamp be part of the ID?
  protected static final String TIMESTAMP = "timestamp";
  
  protected static final boolean DEFAULT_TIMESTAMP = false;
  
  protected static final String DESCRIPTION_LENGTH = "descriptionLength";
  
  protected static final int DEFAULT_DESCRIPTION_LENGTH = 60;
  
  // should we look for urls in the message?
  protected static final String EXTRACT_URLS = "extractURLs";
  
  protected static final boolean DEFAULT_EXTRACT_URLS = true;
  
  protected static final String REMOVE_HTML_TAGS = "removeHTMLTags";
  
  protected static final boolean DEFAULT_REMOVE_HTML_TAGS = true;
  
  protected static final String[] REMOVABLE_WHOLE_TAGS = {"HTML", "/HTML", "I", "/I", "B", "/B", "U", "/U", "/A", "/FONT", "/BODY"};
  
  protected static final String[] REMOVABLE_PARTIAL_TAGS = {"FONT", "BODY"};
  
  protected static final String URL_TAG = "A HREF=\"http://";
  
  /**
   * Built during field initialisation, so the proxy gets reporter as it stands after the
   * superclass constructor has run.
   */
  protected AIMDriverProxy driver = new AIMDriverProxy(this, reporter);
  
  protected ProductFactory pfab;
  
  public AIMPIM() {
    super();

    metaStringInfo("AIMTOCServer", "toc.oscar.aol.com",
    "The AIM TOC server to connect with.");
    
    metaIntegerInfo("AIMTOCServerPort", DEFAULT_AIM_TOC_SERVER_PORT,
    "The port to talk to the AIM TOC server on.");
    
    metaStringInfo("loginName", DEFAULT_LOGIN_NAME,
    "The AIM login name (screen name).");
    
    metaSetIsPassword("password", "AOL IM login password.");
    
    metaStringInfo("authorizationHost", AIMDIM.DEFAULT_AUTH_HOST,
    "The server that will perform the authorization on the loginName and password.");
    
    metaIntegerInfo("authorizationHostPort", DEFAULT_AUTH_HOST_PORT,
    "The port to talk to the authorization server on.");
    
    metaBooleanInfo(TIMESTAMP, DEFAULT_TIMESTAMP,
    "If true, a timestamp will be included in the ID of the product.");
    
    metaIntegerInfo(DESCRIPTION_LENGTH, DEFAULT_DESCRIPTION_LENGTH,
    "The number of characters to include in the product description.");
    
    metaBooleanInfo(EXTRACT_URLS, DEFAULT_EXTRACT_URLS,
    "If true, a BasicProduct with URL content will be created for each URL in the IM.");
    
    metaBooleanInfo(REMOVE_HTML_TAGS, DEFAULT_REMOVE_HTML_TAGS,
    "If true, the HTML tags found in the IM will be removed.");

  } // end public AIMPIM()

  
  public void enableService() {
    if (pfab == null) pfab = exec.getProductFactory(); 
    if (driver.isConnected()) return;
    
    String AIMTOCServer = getStringProperty("AIMTOCServer", "toc.oscar.aol.com");
    int AIMTOCServerPort = getIntegerProperty("AIMTOCServerPort", DEFAULT_AIM_TOC_SERVER_PORT);
    String loginName = getStringProperty("loginName", DEFAULT_LOGIN_NAME);
    String password = getStringProperty("password", DEFAULT_PASSWORD);
    String authHost = getStringProperty("authorizationHost", AIMDIM.DEFAULT_AUTH_HOST);
    int authPort = getIntegerProperty("authorizationHostPort", DEFAULT_AUTH_HOST_PORT);

    // Empty credentials disable the module instead of starting a connection.
    if (loginName.length() == 0 || password.length() == 0) {
      warning("loginName/password not defined");
      setEnabled(false);
    }
    else {
      driver.startService(AIMTOCServer, AIMTOCServerPort, loginName, password,
      authHost, authPort);
    }
  } // end public void enableService()

  
  public void disableService() {
    driver.stopService();
  }

  
  public Product doFetch() {
    return null;
  }

  public void processIM(String str) {
    
    boolean timestamp = getBooleanProperty(TIMESTAMP, DEFAULT_TIMESTAMP);
      
    int descLength = getIntegerProperty(DESCRIPTION_LENGTH, DEFAULT_DESCRIPTION_LENGTH);
   	
    boolean descTruncated = false;
   	
    // the str passed is 'raw'. It is just delimited by ':'s.
    // it should be in the format: IM_in:sender:IsAIMUser?:message   
    StringTokenizer st = new StringTokenizer(str.substring(str.indexOf(":") + 1), ":");
    String sender = st.nextToken();

    // this is the character T or F. True (T), if the sender is a authorized
    // AIM service user and False (F), if he or she is not.
    st.nextToken().equals("T");
    
    int remainingTokens = st.countTokens();
    String rawMsg = null;
    Vector urls = new Vector();
    
    // the rest of the tokens are the message. It may have some ':'s in it so
    // we have to look out for that.
    if (remainingTokens > 1) {
      StringBuffer sb = new StringBuffer();
      sb.append(st.nextToken());
      
      for (int i = 1; i < remainingTokens; i++) {
        sb.append(":" + st.nextToken());
      }
      
      rawMsg = sb.toString();
    }
    else {
      rawMsg = st.hasMoreTokens() ? st.nextToken() : "";
    }
    
    boolean removeTags = (getBooleanProperty(REMOVE_HTML_TAGS, DEFAULT_REMOVE_HTML_TAGS));
    boolean extractURLs = (getBooleanProperty(EXTRACT_URLS, DEFAULT_EXTRACT_URLS));
    
    // no need to parse if we don't have too.
    String parsedMsg = null;
    if (extractURLs || removeTags) {
      // parsedMsg stays null unless URL extraction or tag removal is on. It is read below only
      // when one of those flags is true.
      parsedMsg = parseIM(rawMsg, urls);
    }
    
    String id = sender;
    if (timestamp) id = sender + " (" + new PAMDate(System.currentTimeMillis()) + ")";
    String description = null;
    
    if (removeTags) {
      
      // A message of exactly descLength characters also takes this branch. With descLength 60, a
      // 60-character message is copied whole, yet descTruncated is still set.
      if (parsedMsg.length() < descLength) {
        description = parsedMsg;
      }
      else {
        description = parsedMsg.substring(0, descLength);
        descTruncated = true;
      }
    }
    else {
      
      if (rawMsg.length() < descLength) {
        description = rawMsg;
      }
      else {
        description = rawMsg.substring(0, descLength);
        descTruncated = true;
      }
    }
    
    // if we have url content...
    if (urls.size() != 0 && extractURLs) {
      // With URLs, the container holds one product per URL, preceded by the full text when the
      // description was cut.
      ContainerProduct vp = pfab.makeVectorProduct(id, description);

      // add it to the vector product
      if (descTruncated) {
        
        // The description will hold as much of the message but the 'content'
        // object must hold the entire message.
        if (removeTags) {
          vp.addElement(pfab.makeProduct(id, "", parsedMsg));
        }
        else {
          vp.addElement(pfab.makeProduct(id, "Instant Message", rawMsg));
        }
      }
        
      for (int i = 0; i < urls.size(); i++) {
        
        try {
          // A malformed URL is reported and skipped; the remaining URLs are still added.
          vp.addElement(pfab.makeProduct(id, "", new URL((String)urls.elementAt(i))));
        }
        catch (MalformedURLException mue) {
          reportException(mue);
        }
      }

      pushProductToAllClients(vp);
    }
    else {
      Product bp = null;

      if (descTruncated) {

        if (removeTags) {
          bp = pfab.makeProduct(id, description, parsedMsg);
        }
        else {
          bp = pfab.makeProduct(id, description, rawMsg);
        }
      }
      else {
        // When the description already holds the whole message, the content is left empty.
        bp = pfab.makeProduct(id, description, "");
      }

      pushProductToAllClients(bp);
    } // end else {no url content}
  } // end public void processIM(String str)
  
  

  protected String parseIM(String rawMsg, Vector urls) {
    
    reporter.debugMsg("recv str:", rawMsg, null, null, DEBUG);
    
    int startIndex = rawMsg.indexOf('<');
    int stopIndex = -1;
    
    // if no tags were found...
    if (startIndex == -1) return rawMsg;
    StringBuffer sb = new StringBuffer(rawMsg.length());
    String tag;
    
    while (startIndex != -1) {
      
      // add the previous string (if we come around a couple times, its the
      // plain text between tags).
      sb.append(rawMsg.substring(stopIndex + 1, startIndex));
      
      // the current startIndex is where we found the <, we are asserting that
      // we won't find a > before the tag is done. If we do find a > before
      // the tag is done, the getter and or the reporter will fail.
      stopIndex = rawMsg.indexOf('>', startIndex);
      
      // an unclosed tag is kept as plain text.
      if (stopIndex == -1) {
        sb.append(rawMsg.substring(startIndex));
        return sb.toString();
      }
      
      tag = rawMsg.substring(startIndex + 1, stopIndex);
      reporter.debugMsg("tag=", tag, null, null, DEBUG);
      
      // can get the url here
      if (tag.startsWith(AIMPIM.URL_TAG)
          && tag.lastIndexOf("\"") > tag.indexOf("\"")) {
        
        String url = tag.substring(tag.indexOf("\"") + 1, tag.lastIndexOf("\""));
        urls.addElement(url);
      }
      // we don't want to remove this tag so we add it back in the buffer.
      else if (!removeTag(tag)) {
        // Tags that are neither URL anchors nor removable are kept verbatim, brackets included.
        sb.append(rawMsg.substring(startIndex, stopIndex + 1));
      }
      
      // Searches on from the '>' just consumed.
      startIndex = rawMsg.indexOf('<', stopIndex);
    }
    
    // at the end, catches any trailing string at the end.
    if (stopIndex < rawMsg.length()) {
      sb.append(rawMsg.substring(stopIndex + 1));
    }
    
    return sb.toString();
  } // end parseIM(String rawMsg, Vector urls)
  
  
  
  // this method returns true if we should remove this html tag.
  protected boolean removeTag(String tag) {
    
    // Case-sensitive comparison, so "B" is removed but "b" is kept.
    for (int i = 0; i < REMOVABLE_WHOLE_TAGS.length; i++) {
      if (tag.equals(REMOVABLE_WHOLE_TAGS[i])) return true;
    }
    
    // Prefix match, so a FONT or BODY tag is removed together with its attributes.
    for (int i = 0; i < REMOVABLE_PARTIAL_TAGS.length; i++) {
      if (tag.startsWith(REMOVABLE_PARTIAL_TAGS[i])) return true;
    }
    
    return false;
  }
} // end class AIMPIM
