package org.mitre.pam.putter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.AsFlatFileList;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.FTP;

/**
 * This module can upload products to an ftp server. After a file has been
 * uploaded, a notification text file containing the remote path name is sent.
 * The remote path name has the form
 *
 *    path + "/" + fileName
 *
 * The path is the directory part of the ftpUrl, without a trailing slash.
 *
 * The notification file is named using the current time in milliseconds.
 * The notification file is copied to the notification directory.
 * <p>
 * <b>Module parameters</b>
 * <li>ftpUrl: URL of authorized destination directory
 * <li>user: user name for logging into destination ftp host
 * <li>password: user password for logging into destination ftp host
 * <li>notifyDir: name of directory to place fine-grained notifications
 */
public class GBSFTPFileDIM extends DIMShell1 {

   protected static final String USER="user";
   protected static final String PASSWORD="password";
   protected static final String NOTIFY="notifyDir";
   protected static final String FTP_URL="ftpUrl";

   public GBSFTPFileDIM() {
      setDescription("Saves files only to specified FTP directory");
      setProperty(FTP_URL, "ftp://x.y.z/rootDir");
      setProperty(PASSWORD,"<ftp password here>");
      setProperty(USER,"anonymous");
      setProperty(NOTIFY,"/home/user/unwrapped/notify");

      // change the meta-information for the user hints
      String description = "Destination directory in URL form";
      metaStringInfo(FTP_URL,"ftp://x.y.z/rootDir",description);
      description = "Password for FTP account";
      metaStringInfo(PASSWORD,"<ftp password here>",description);
      description = "FTP account name";
      metaStringInfo(USER,"anonymous",description);
      description = "Notify directory for Global Broadcast Service";
      metaStringInfo(NOTIFY,"/home/user/unwrapped/notify",description);
   }

   /**
    * uploads each file of the product with its notification file;
    * this method ensure the ftp connection gets closed.
    * @param p Product
    */
   public void putProduct(Product p) {
      String url;
      String user;
      String password;

      url = getStringProperty(FTP_URL,"");
      if (!url.startsWith("ftp://")) {
         throw new IllegalArgumentException("Missing or invalid FTP URL");
      }

      // The user defaults to "anonymous", but an empty password is still rejected.
      user = getStringProperty(USER,"anonymous");
      password = getStringProperty(PASSWORD,"");

      if (user.length()==0 || password.length()==0) {
         throw new IllegalArgumentException("Missing login information for ftp");
      }

      String notifyDir = getStringProperty(NOTIFY, "");

      if (notifyDir.length() == 0) {
         throw new IllegalArgumentException("Missing notify directory");
      }

      // A null product is ignored only after the settings have been checked, so bad settings
      // always throw.
      if (p == null) {
         return;
      }

      // parse URL into host name, and directory  path
      String host;
      String path;

      int pos = url.indexOf('/', 6);
      if (pos == -1) {
         host = url.substring(6);
         path = "/";
      }
      else {
         host = url.substring(6, pos);
         if (url.endsWith("/") && url.length() - 1 > pos) {
            path = url.substring(pos, url.length()-1);
         }
         else {
            path = url.substring(pos);
         }
      }


      FTP ftp = new FTP(host,user,password, reporter);
      try {

         // get server ready ... connect and send commands to log us in
         ftp.connect();

         // get a list of file products
         AsFlatFileList asFile = new AsFlatFileList();
         asFile.visit(p);
         Enumeration fileProductList = asFile.getFileProductList();

         // copy each file to the destination directory
         while (fileProductList.hasMoreElements()) {

            // get the file behind the product
            FileRef f = (FileRef) ((Product)fileProductList.nextElement()).
               getContent();
            File source = f.getFile();
            // A FileRef without a file is reported and skipped, and the other files are still
            // sent.
            if (source == null) {
               reporter.assert_(false, "FileRef ", f.getSourceName(),
                                " has null file content.", null);
               continue;
            }

            // Make sure the path is valid
            String[] responses = ftp.sendCommand("CWD", path);
            // CWD is repeated for every file because the previous pass left the session in the
            // notify directory.
            if (responses[0].charAt(0) != '2') {
               throw new IOException(responses[0]);
            }

            // copy file
            ftp.sendCommand("STOR", source);

            // create a notification file and send it to notify folder
            File notifyFile = new File(getWorkingDir(),
                                       new Long((new Date()).getTime()
                                                ).toString());

            // fill a text file with the product path information, compute
            // that path
            PrintWriter out = new PrintWriter(new FileWriter(notifyFile));
            try {
               String targetPath = path + "/" + source.getName();
               out.print(targetPath);
               // The writer is closed before STOR so the path text is on disk.
               out.close();

               // copy the notification file to the notify directory
               responses = ftp.sendCommand("CWD", notifyDir);
               if (responses[0].charAt(0) != '2') {
                  throw new IOException(responses[0]);
               }
               ftp.sendCommand("STOR", notifyFile);
            }
            finally {
               // The local notification file is deleted whether or not its upload succeeded.
               notifyFile.delete();
            }
         }
      }
      catch (Exception e) {
         // The first failure stops the remaining files; it is reported, not thrown.
         reportException(e);
      }
      finally {
         // Errors while closing are ignored so they cannot hide the reported failure.
         if (ftp != null && ftp.isConnected()) {
            try {
               ftp.close();
            }
            catch (IOException e) {
            }
         }
      }
   }

   public void setProperty(String attribute, String value) {
      // "targetSpec" is accepted in any case as another name for the FTP URL.
      if (attribute.equalsIgnoreCase("targetSpec")) {
         attribute = FTP_URL;
      }
      super.setProperty(attribute,value);
   }
}
