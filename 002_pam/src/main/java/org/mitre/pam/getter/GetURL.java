/*
 * Downloads each configured URL into a file in the module's working directory and wraps the
 * results as products. doFetch reads the properties, stores an optional Basic authorization header
 * in authEncoding, then hands the URL list to retriveURLs, which calls getBP once per URL. getBP
 * opens the connection, gives up on HTTP status 400 or above, derives a local file name from the
 * URL path, keeps it inside the working directory, makes it unique within the batch through
 * usedFiles and copies the body into it. The result is null, a single BasicProduct, or a
 * VectorProduct holding several.
 */
package org.mitre.pam.getter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.Codecs;
import org.mitre.pam.util.StreamCopy;
import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pdif.eventParser.ValueList;

/** Get one or more URLs and put them into local files
* The main way to get a file is to create a new GetURL object, 
* set the GetURL properties URLsToFetch and authUser -- if needed,
* set the property authPassword -- if needed,
* then follow that with a doFetch() command.
* The value returned is null if there was a problem or no
* product could be created.
* 
**/

//still need to check for mult content such as multipartMixed

public class GetURL extends PIMShell1 {

  /**
   * Tag passed to every reporter debug message so this module's output can be filtered.
   */
  private static final String DEBUG_KEY = "GetURL";

  private static final String AUTH_USER_NAME = "authUser";
  private static final String AUTH_PASSWORD = "authPassword";

  // Module property names and def values
  private static final String SOURCE_URL = "URLsToFetch";

  /**
   * Holds "Basic " plus base64 of "user:pass", or null when no user is set; doFetch writes it and
   * getBP reads it for every URL, so getBP sends no header until doFetch has set one.
   */
  private String authEncoding;

  // Local files already written during the current batch of URLs.
  private Set usedFiles = new HashSet();

  /**
   * Example URL list used only as the default and metadata value of URLsToFetch.
   */
  private static final String[] DEF_URLS = {"http://x.y.z/url1", "http://x.y.z/urln"};


  
  public GetURL() {
    setDescription("Get list of URLs and save each as a local file");

    setProperty(AUTH_USER_NAME, "");
    setProperty(AUTH_PASSWORD, "");
    ValueList vl = new ValueList(DEF_URLS);
    setPropertyValues(SOURCE_URL, vl);


    metaStringInfo(AUTH_USER_NAME, "",
	"user name if required to access url");
    metaStringInfo(AUTH_PASSWORD, "",
	"password if required to access url");
    metaMultiStringInfo(SOURCE_URL, vl,
	"url(s) to access");

    metaSetIsPassword(AUTH_PASSWORD, "password to access url [if required]");
    
  }
  
  
  
  /**
   * An empty user name means no header is sent, even when a password is set.
   */
  public Product doFetch() {
    ValueList urlList = getPropertyValues(SOURCE_URL);
    String user = getStringProperty(AUTH_USER_NAME, "");
    String pass = getStringProperty(AUTH_PASSWORD, "");
  
    
    if (user.length() != 0) {
      reporter.debugMsg("Build auth string: ", user, ":", "****", DEBUG_KEY);
      authEncoding = "Basic " + Codecs.base64Encode(user + ":" + pass);
    }
    else {
      authEncoding = null;
    }
    return retriveURLs(urlList.elements(), urlList.size()); 
  }
  
  /**
   * Returns null when the count is zero, before usedFiles is cleared; URLs that fail are skipped
   * rather than ending the batch.
   */
  protected Product retriveURLs(Enumeration enumeration, int numURLs) {
    if (numURLs == 0) return null;
    // Cleared per batch so names written by an earlier fetch don't force numbered suffixes now.
    usedFiles.clear();
    
    BasicProduct bp;
    VectorProduct vp = new VectorProduct(getId(), getDescription());
    while (enumeration.hasMoreElements()) {
      bp = getBP((String) enumeration.nextElement(), null, null);
      if (bp != null) vp.addElement(bp);
    }
    
    if (vp.size() == 0) return null;

    // A lone product is returned unwrapped and given the module's description in place of the
    // vector's.
    if (vp.size() == 1) {
      bp = (BasicProduct) vp.elementAt(0);
      bp.setDescription(getDescription());
      return bp;
    }

    return vp;
  }
  
    
  
  
  /**
   * A non-empty defExtension overrides the name's own extension: "report.txt" with "pdf" gives
   * "report.pdf", with null or "" gives "report.txt"; ".hidden" gives "hidden" plus any default; a
   * null name gives "index".
   */
  private File getTempFile(String file, String defExtension) {
    File workingDir = getWorkingDir();

    String prefix = null;
    String ext = defExtension;

    if (file != null) {
      int pos = file.lastIndexOf('.');

      if (pos > 0) {
        prefix = file.substring(0, pos);

        if (ext == null || ext.length() == 0) {
          ext = file.substring(pos+1);
        }
      }
      else if (pos == 0) {
        prefix = file.substring(1);
      }
      else {
        prefix = file;
      }
    }
    else {
      prefix = "index";
    }

    String tempFile;

    if (ext == null) {
      tempFile = prefix;
    }
    else {
      tempFile = prefix+"."+ext;
    }

    return new File(workingDir, tempFile);
  }

  /**
   * Appends _1, _2, ... before the extension until the name is unused in this batch, e.g. "a.txt"
   * then "a_1.txt"; only usedFiles is checked, not the disk.
   */
  private File uniqueFile(File file) {
    File dir = file.getParentFile();
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String ext = dot > 0 ? name.substring(dot) : "";
    for (int i = 1; usedFiles.contains(file); i++) {
      file = new File(dir, base + "_" + i + ext);
    }
    usedFiles.add(file);
    return file;
  }

  /**
   * Canonical paths resolve ".." so the walk up the parents compares real locations; a null
   * working directory means the current directory, and the directory itself doesn't count as
   * inside.
   */
  private boolean isInWorkingDir(File file) throws IOException {
    File workingDir = getWorkingDir();
    File base = (workingDir == null ? new File("") : workingDir).getCanonicalFile();
    File parent = file.getCanonicalFile().getParentFile();
    while (parent != null) {
      if (parent.equals(base)) return true;
      parent = parent.getParentFile();
    }
    return false;
  }

  protected BasicProduct getBP(String strURL, String id, String description) {
      BasicProduct bp = null;

      FileOutputStream tempFileStream = null;
      InputStream urlStream = null;

      try {
        URL tempURL = new URL(strURL);
        URLConnection urlc = tempURL.openConnection();
        if (authEncoding != null) {
          reporter.debugMsg("send auth: ", "Basic ****", null, null, DEBUG_KEY);
          urlc.setRequestProperty("Authorization", authEncoding);
        }
        
        // getResponseCode connects and reads the status before any body is read; non-HTTP
        // connections skip this check.
        if (urlc instanceof HttpURLConnection) {
          HttpURLConnection httpConn = (HttpURLConnection) urlc;
          int response = httpConn.getResponseCode();
          if (response >= 400) {
            warning("Unable to get URL " + strURL + " -- " + response + " " + httpConn.getResponseMessage());
            return bp;
          }
        }

        urlStream = urlc.getInputStream();

        String mimeType = urlc.getContentType();

        reporter.debugMsg("Url=", strURL, ", MIMEtype=", mimeType, DEBUG_KEY);

        String sourceFileName = null;
        
        // The path is decoded first, then the last segment is taken and anything from '?' cut, so
        // "/d/a%20b.pdf?x=1" gives "a b.pdf"; a path ending in '/' leaves no name.
        String tempName = Codecs.URLdecode(tempURL.getFile());
        if (tempName != null) {
          int slashPos = tempName.lastIndexOf('/');
          if (slashPos != -1 && slashPos + 1 < tempName.length()) {
              int paramPos = tempName.indexOf('?', slashPos);
              if(paramPos != -1)
                  sourceFileName = tempName.substring(slashPos + 1, paramPos);
              else
                  sourceFileName = tempName.substring(slashPos + 1);
          }
        }        

        String prodName;
        File tempFile = null;
        if (sourceFileName != null && sourceFileName.length() != 0) {
          tempFile = getTempFile(sourceFileName, MIMEc.findExtension(mimeType));
          // A name that would land outside the working directory is dropped, so the generated name
          // below is used.
          if (!isInWorkingDir(tempFile)) {
            sourceFileName = null;
          }
        }
        if (sourceFileName == null || sourceFileName.length() == 0) {
          // With no usable name the product takes the module id and the file is "index" plus the
          // MIME extension.
          prodName = getId();
          tempFile = uniqueFile(getTempFile(null, MIMEc.findExtension(mimeType)));
          sourceFileName = tempFile.getName();
        }
        else {
           prodName = sourceFileName;
           tempFile = uniqueFile(tempFile);
        }
        
        // getLastModified returns 0 when the header is absent, so the download time is used.
        long fileDate = urlc.getLastModified();
        if (fileDate == 0L)
          fileDate=System.currentTimeMillis();

        FileRef tempFileRef = new FileRef(tempFile, fileDate, sourceFileName);

        tempFileStream = new FileOutputStream(tempFile);
        StreamCopy.copyFully(urlStream, tempFileStream, false);

        if (mimeType != null) {
          tempFileRef.setMIMEType(mimeType);
        }

        bp = new BasicProduct(prodName, strURL);
        bp.setContent(tempFileRef);
      }
      catch (MalformedURLException mue) {
        // Any failure leaves bp null, which retriveURLs treats as a skipped URL.
        reporter.assert_(false, "Error: Malformed URL <", strURL, ">", null);
      }
      catch (IOException ioe) {
        reportException(ioe);
      }
      finally {
        // Both streams are closed whether the copy succeeded or threw.
        if (tempFileStream != null) {
          try {
            tempFileStream.close();
          }
          catch (IOException ignored) { }
        }
        if (urlStream != null) {
           try {
            urlStream.close();
          }
          catch (IOException ignored) { }
        }

      }
      return bp;
  }
}
