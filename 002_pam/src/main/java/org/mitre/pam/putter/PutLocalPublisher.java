package org.mitre.pam.putter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.EnumeratedProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.StreamCopy;

/**
 * Generates an index.html page (unless one is provided as the root) and/or 
 * generates a file that contains a list of all the URLs that will be made 
 * public by this product, then executes a local publishing tool on the
 * output directory.
 */
public class PutLocalPublisher extends PutProductToDirectory {
	
  // Properties for this driver
  protected static final String NAME_OF_URL_LIST_FILE = "nameOfURLListFile"; // [optional] name of output file to receive list of urls
	protected static final String ALWAYS_COPY_SUPPORT = "alwaysCopySupportFiles"; // copy templates?
  protected static final String COMMANDLINEOPTIONS = "commandLineOptions";
  protected static final String COMMANDPATH = "commandProgram";
	
  protected static final String KEEP_FILE1 = "properties.txt";
	protected static final String KEEP_FILES = "keepFiles"; // fileSpec
	
	/**
	 * TIMEOUT is in milliseconds. With MAXCOUNT it caps the wait for the tool's first output at 60
	 * polls of 1000 ms, about one minute.
	 */
	protected static final long TIMEOUT = 1000L;
	protected static final int MAXCOUNT = 60;
	
	
	public PutLocalPublisher() {
		super();
    setDescription("Saves to directory and executes local publishing tool");
    // set default properties for this instance of the class
    setProperty(NAME_OF_URL_LIST_FILE, "");
    setProperty(COMMANDLINEOPTIONS, "");
    setProperty(COMMANDPATH, "");
    setProperty(KEEP_FILES, "properties.txt");
		setProperty(ALWAYS_COPY_SUPPORT, "false");
		setProperty("makeIndexPage","true");
		// set metaInfo
		metaStringInfo(NAME_OF_URL_LIST_FILE,"","[optional] name of output file to receive list of urls");
		metaStringInfo(COMMANDLINEOPTIONS,"","[optional] command line options to the publishing tool");
		metaStringInfo(COMMANDPATH,"","[optional] full path to publishing tool or command to execute");
		metaStringInfo(KEEP_FILES,"properties.txt","files that may not be deleted");
		metaBooleanInfo(ALWAYS_COPY_SUPPORT, false,"copy templates required for publishing");
		metaBooleanInfo("makeIndexPage",true,"make an index page if the product does not already have one");
		
		setProperty("deleteBeforeOutput",true);
		metaBooleanInfo("deleteBeforeOutput",true,"If set then delete output directory before writting into it");
	}
	

	
	/* 
	 * Creates the index page for the local site, writes the file that
	 * lists all of the urls and runs the publishing command.
   * 
   */
  protected void postSend(Product prod) throws IOException {
		Product root;
		// The root is the enumerated product's root, or the product itself if it carries a "root"
		// property, or null. A null root triggers index generation below. The cast assumes every
		// product that is not enumerated implements HasProperties.
		if (prod instanceof EnumeratedProduct) 
			root = ((EnumeratedProduct)prod).getRoot();
		else if (((HasProperties)prod).getProperty("root") != null)
			root = prod;
		else
			root = null;
		
		//
		//	Craete a TOC file of the relative URLs that point to this product
		//	
		String nameOfTOCFile = getStringProperty(NAME_OF_URL_LIST_FILE,"");
		// An empty name means no URL list file is written.
		boolean createTOCFile = nameOfTOCFile.length() != 0;
		
		boolean templatesCopied = false;
		String nameOfIndex = getStringProperty("nameOfIndexFile","index.html");
    // An empty nameOfIndexFile still falls back to index.html for a generated page, but it turns
    // off renaming the root file below.
    boolean indexNameSupplied = nameOfIndex.length() != 0;
		if (!indexNameSupplied)
			nameOfIndex = "index.html";
		boolean makeIndex = getBooleanProperty("makeIndexPage",true);

		File workingDirectory = getDestDir();
		File index = new File(workingDirectory,nameOfIndex);
		
		// if no root generate an index page with the product links
		if ((root==null) && makeIndex) {
			generateIndexPage(prod,nameOfIndex);
			// Marked here so that copyTemplates is not run a second time further down.
			templatesCopied = true;
		}
    // if root exists rename it to the index name
    if ((root != null) && indexNameSupplied) {
      // The root's content must be a FileRef, and its file is expected directly in the working
      // directory under the same name.
      FileRef fr = (FileRef) root.getContent();
      String orgName = fr.getFile().getName();
      // is it the same file?
      if (!orgName.equals(nameOfIndex)) {
			  File srcFile = new File(workingDirectory,orgName);
        if (!srcFile.renameTo(index))
          throw new IOException("Could not rename " + srcFile + " to " + index);
        // list the different file name
        tocTable = new Properties();
        tocTable.put(index.getName(),index.getName());
      }
    }
		
		//	we need to make the dependency files
		if ((!templatesCopied) && (getBooleanProperty(ALWAYS_COPY_SUPPORT,false)))
			copyTemplates();
		
		//	take the table-of-contents and write it out to disk
		if (createTOCFile) {
			// Written in java.util.Properties format, with "[tableOfContents]" as the header
			// comment.
			File tocFile = new File(workingDirectory,nameOfTOCFile);
				FileOutputStream fos = new FileOutputStream(tocFile);
				tocTable.save(fos,"[tableOfContents]");
				fos.close();
		}
		
    String command = getProperty(COMMANDPATH);
    // Without a configured command, publishing stops here and the files stay in the directory.
    if ((command == null) || (command.length() == 0)) return;

    int count = 0;
    String prevLine = new String();
    Process p = null;
		String channelDir = workingDirectory.getAbsolutePath();
		String commandLineOptions = getProperty(COMMANDLINEOPTIONS);

    try {
			// invoke command line
      Runtime runtime = Runtime.getRuntime();
      // Parts are joined by single spaces, and Runtime.exec(String) splits on whitespace. A path
      // or option containing spaces therefore arrives as several arguments. An empty options value
      // leaves a harmless double space.
      String commandToIssue = command + ' ' + commandLineOptions + ' ' + channelDir;
      reporter.debugMsg("Command to ",getId()," --> ",commandToIssue,"logCommands");
      p = runtime.exec(commandToIssue);
      StreamCopy.drainInBackground(p.getErrorStream());

      // wait til the command produces output
      InputStream in = p.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(in));

      // ready() only reports whether output can be read without blocking. A tool that prints
      // nothing within about 60 seconds is treated as failed.
      while (!br.ready() && count < MAXCOUNT) {
        Thread.currentThread().sleep(TIMEOUT);
        count++;
      }

      // A count equal to MAXCOUNT means the wait timed out.
      if (count != MAXCOUNT) {
        String line;
        // Only the last line of standard output is kept. The tool must end with "done", in any
        // case, to count as successful.
        while ((line = br.readLine()) != null)
          prevLine = line;

        if (!prevLine.equalsIgnoreCase("done")) {
          reporter.assert_(false,prevLine,null,null,null);
        } else
          log("Channel " + channelDir + " published successfully");

        // Standard output has been read to its end before waiting. Standard error is read and
        // discarded in the background.
        p.waitFor();
      }
      else {
        // On timeout the process is killed and the failure is reported.
        p.destroy();
        reporter.assert_(false,"Could not execute command",null,null,null);
      }
    } catch (IOException ioe) {
      reportException(ioe);
    } catch (InterruptedException ie) {
      reportException(ie);
    } finally {
      if (p != null) {
        closeQuietly(p.getInputStream());
        closeQuietly(p.getOutputStream());
        closeQuietly(p.getErrorStream());
      }
    }
  }

  private static void closeQuietly(Closeable c) {
    try {
      c.close();
    } catch (IOException e) {
      // ignore
    }
  }

	protected void preSend(Product prod) throws IOException {
		// By default the destination is cleared before writing, except the keepFiles. Setting
		// deleteBeforeOutput to false keeps the existing files.
		if (getBooleanProperty("deleteBeforeOutput",true))
			deleteFilesInTargetSpec(getDestDir(),getStringProperty(KEEP_FILES,KEEP_FILE1));
	}

}
