package org.mitre.pam.putter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.AsHTMLIndex;
import org.mitre.pam.util.FTP;

/**
 * this module can upload products to an ftp server.
 * <p>
 * <b>Module parameters</b>
 * <li>ftpUrl: URL of authorized destination directory
 * <li>user: user name for logging into destination ftp host
 * <li>password: user password for logging into destination ftp host
 */
public class FTPFileDIM extends PutProductToDirectory {

   public static final String USER="user";
   public static final String PASSWORD="password";
   public static final String FTP_URL="ftpUrl";
   private static final String DEBUG_KEY = "FTPFileDIM";

   protected FTP server = null;

   public FTPFileDIM() {
      setDescription("Saves files only to specified FTP directory");
      setProperty(FTP_URL, "ftp://x.y.z/rootDir");
      setProperty(PASSWORD,"<ftp password here>");
      setProperty(USER,"anonymous");

      // remove the inherited local target directory property, since
      // we don't put the file in a local directory
      removeProperty("localTargetDirectory");

      // change the meta-information for the user hints
      String description = "Destination directory in URL form";
      metaStringInfo(FTP_URL,"ftp://x.y.z/rootDir",description);
      description = "Password for FTP account";
      metaStringInfo(PASSWORD,"<ftp password here>",description);
      description = "FTP account name";
      metaStringInfo(USER,"anonymous",description);
   }
   /**
    * this method ensure the ftp connection gets closed.
    */
   public void putProduct( Product prod) {
      try {
         // The finally block closes the connection even when the upload throws, and clears the
         // field so it is not closed twice.
         super.putProduct( prod);
      }
      finally {
         if ( server != null) {
            try {
               server.close();
            }
            catch (IOException ioe) {
               reportException(ioe);
            }
            server = null;
         }
      }
   }

   protected File getDestDir() throws IOException {
      // Only the first call parses the URL, logs in and prepares the root; later calls return the
      // cached directory.
      if ( super.destDir == null) {

         // check syntactic correctness of ftp destination
         String url = getStringProperty( FTP_URL,"");
         if ( !url.toLowerCase().startsWith("ftp://")) {
            throw new IllegalArgumentException("Missing or invalid FTP URL");
         }

         // parse URL into host name, and directory  path
         String host;
         String rootDir;

         int pos = url.indexOf('/',6);
         if ( pos == -1) {
            host = url.substring(6);
            rootDir = "/";
         }
         else {
            host = url.substring( 6,pos);
            rootDir = url.substring(pos);
            if ( ! rootDir.endsWith("/")) { rootDir = rootDir + "/";}
         }
         super.destDir = new File( rootDir);

         // user login/password ready
         String user = getStringProperty( USER,"");
         String password = getStringProperty( PASSWORD,"");

         // Missing properties default to empty, so an unset user or password is rejected here.
         if ( user.length()==0 || password.length()==0) {
            throw new IllegalArgumentException("Missing login information for ftp");
         }

         // get server ready : connect and send commands to log us in
         server = new FTP( host,user,password, reporter);
         server.connect();
         reporter.debugMsg("getDestDir() rootdir=", rootDir, " dir=",
            super.destDir, DEBUG_KEY);
         reporter.debugMsg("  destDir.path()=", super.destDir.getPath(),
            null,null, DEBUG_KEY);

         // make root directory if necessary
    String responses[] = server.sendCommand("CWD", rootDir);
         // FTP replies starting with "2" mean success; any other reply triggers one RMKD and a
         // second CWD before giving up.
         if ( ! responses[0].startsWith("2")) {

            // make the directory and try again
            server.sendCommand("RMKD", rootDir);

            responses = server.sendCommand("CWD", rootDir);
            if ( ! responses[0].startsWith("2")) {
               throw new IllegalArgumentException(
               "Unable to create destination directory: "+rootDir);
            }
         }
      }
      return super.destDir;
   }

   protected File makeDestDir( Vector vRelDirNames) throws IOException {

      // construct path
      StringBuffer path = new StringBuffer( super.destDir.getPath());
      // Element 0 is skipped; the path starts from destDir instead. With destDir "/rootDir" and
      // names [a, b, c], the path is "/rootDir/b/c".
      for ( int i=1; i<vRelDirNames.size(); i++) {
         path.append( "/" + vRelDirNames.elementAt(i));
      }

      // check to make sure the directory for the super product exists
      String rootDir = path.toString();
      String responses[] = server.sendCommand("CWD", rootDir);
      if ( ! responses[0].startsWith("2")) {

         // make the directory and try again
         server.sendCommand("RMKD", rootDir);

         responses = server.sendCommand("CWD", rootDir);
         if ( ! responses[0].startsWith("2")) {
            throw new IOException(
            "Unable to create destination directory: "+rootDir);
         }
      }

      return new File(rootDir);
   }

   /**
    * upload the source file into the remote directory built from the
    * relative directory names, creating that directory if needed.
    */
   protected void putProduct( Vector relDirNames, String fileName,
      File src) {

      StringBuffer path = new StringBuffer(super.destDir.getPath());
      // The path is built the same way as in makeDestDir, so both name the same remote directory.
      for ( int i=1; i<relDirNames.size(); i++) {
         path.append('/');
         path.append( relDirNames.elementAt(i));
      }


      reporter.debugMsg("putProduct() rootDir=", super.destDir.getPath(),
         "\n file=", fileName, DEBUG_KEY);
      reporter.debugMsg(" src=", src,
         "\n  relDirNames=", relDirNames,
         DEBUG_KEY);
      reporter.debugMsg("\n  path=", path, null, null, DEBUG_KEY);

      // make directory, copy file
      try {

    String responses[] = server.sendCommand("CWD", path.toString());
         if ( responses[0].startsWith("2")) {
            server.sendCommand("STOR", src);
            }
         else {
            server.sendCommand("RMKD", path.toString());
            responses = server.sendCommand("CWD", path.toString());
            if (responses[0].startsWith("2")) {
               server.sendCommand("STOR", src);
            }
            else {
               throw new IOException("FTP can not create remote directory <"
                  + path + ">");
            }
         }
      }
      catch (IOException ioe) {
         // Upload failures are reported rather than thrown, so the caller carries on with the next
         // file.
         reportException(ioe);
      }
   }



   /**
    * writes the HTML index locally, then uploads it to the destination
    * directory together with the template files.
    */
   public void generateIndexPage(Product prod, String nameOfIndex)
      throws IOException {

      File indexFile = new File( getWorkingDir(),nameOfIndex);

      reporter.debugMsg("generateIndexPage() index file=",indexFile,
      null,null,DEBUG_KEY);

      // The index is written to a local file and closed before the upload, so STOR sends the
      // complete page.
      FileOutputStream fos = new FileOutputStream(indexFile);
      AsHTMLIndex renderer = new AsHTMLIndex(false,null,null,
         reporter);

      try {
         renderer.setBackground("ringbinder.jpg");
         renderer.visit( prod);
         renderer.writeResults( new PrintStream(fos));
      }
      finally {
         fos.close();
      }

      // copy index file in the correct place using remote commands
      String rootDir = getDestDir().getPath();
      String responses[] = server.sendCommand("CWD", rootDir);
      if (responses[0].startsWith("2")) {
         server.sendCommand("STOR", indexFile);
      }
      else {
         server.sendCommand("RMKD", rootDir);
         responses = server.sendCommand("CWD", rootDir);
         if (responses[0].startsWith("2")) {
            server.sendCommand("STOR", indexFile);
         }
         else {
            throw new IOException("FTP can not create remote index file "
               + indexFile);
         }
      }

      // copy the template files to the destination
      copyTemplates();

      // The table of contents is taken only after all uploads succeed; an exception leaves it
      // unchanged.
      super.tocTable = renderer.getTableOfContents();
   }

   /**
    * upload every file in the source directory to the current remote
    * directory.
    */
   protected void copyTemplates()
      throws IOException {

    File sourceDir = new File( getStringProperty("sourcePath",""));
      reporter.debugMsg("copyTemplates() src path=", sourceDir, null, null, DEBUG_KEY);
      // A missing or non-directory source path is only logged; no templates are sent.
      if ( sourceDir.exists() && sourceDir.isDirectory()) {
         String[] fileList = sourceDir.list();
         for( int i=0; i<fileList.length; i++) {
            File source = new File(sourceDir, fileList[i]);
            server.sendCommand("STOR", source);
         }
      }
      else {
         log("Source directory " + sourceDir
            + " does not exist or is not a directory");
      }
   }

   public void setProperty( String attribute, String value) {
      // "targetSpec" is accepted in any case as another name for the FTP URL.
      if ( attribute.equalsIgnoreCase("targetSpec")) {
         attribute = FTP_URL;
      }
      super.setProperty( attribute,value);
   }
}
