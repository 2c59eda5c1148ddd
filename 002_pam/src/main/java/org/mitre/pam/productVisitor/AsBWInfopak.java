package org.mitre.pam.productVisitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.EnumeratedProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.PrintCRLFStream;

/**
 * Visitor produces a BackWeb InfoPAK for a single product: local copies of
 * the product files, the BackWeb template files, an HTML summary file and
 * an InfoFlash script file.
 */
public class AsBWInfopak implements ProductVisitor
{
  public final static String identifier = "BackWeb";

  Vector     infopakFiles;
  protected File       workingDir;
  protected Reporter     reporter;

  /**
   * Constructor.
   *
   * @param r Reporter to use for error messages.
   * @param wdir Directory to put files into.  Must be a subdirectory that
   *             is okay to modify.
   */
  public AsBWInfopak(Reporter r, File wdir) {
    if (!wdir.isDirectory()) {
      throw new IllegalArgumentException("Constructor needs directory as arg");
    }
    workingDir = wdir;
    reporter = r;
  }

  /**
   * Enters product into converter.
   *
   * @param product Product to process.
   */
  public void visit(Product product) {
    // Each visit starts a fresh list, so files from an earlier visit are no longer returned.
    infopakFiles = new Vector(50);
    File infopakDir = new File(ExecGlobal.getSupportDir(), identifier);

    // Order matters: the script written last needs the summary file name chosen here. An
    // IOException stops the remaining steps, and the list keeps what was added before it.
    try {
      addProductFiles(product, infopakFiles);
      addInfopakTemplate(infopakDir, infopakFiles);
      Product root = null;
      // The root is the container's root or, when the product has a "root" property, the product
      // itself.
      if (product instanceof EnumeratedProduct )
        root = ((EnumeratedProduct) product).getRoot();
      else if (((HasProperties) product).getProperty("root") != null )
        root = product;

      String summaryFileName = null;
      if (root != null) {
        Object content = root.getContent();
        if (content instanceof FileRef) {
           File file = ((FileRef) content).getFile();
           summaryFileName = makeSummaryFile(file, infopakFiles); // reuse the root's file as summary
        }
      }
      // Also reached when copying the root's file failed, because makeSummaryFile then returns
      // null.
      if (summaryFileName == null) { // no usable root file, so create a summary
         summaryFileName = addSummaryFile(product, infopakFiles);
      }
      if (summaryFileName == null) return; // summary could not be written; already reported
      addInfoFlashScriptFile(product, infopakFiles, summaryFileName);
    }
    catch (IOException e) {
      reporter.reportException(e);
    }
  }

  /**
   * Returns an enumeration of the infopak files.
   */
  public Enumeration getInfopakEnumeration() {
    // Valid only after visit; before it the list is null.
    return infopakFiles.elements();
  }

  /**
   * Returns the vector of infopak files.
   */
  public Vector getInfopakFileRefVector() {
    return infopakFiles;
  }

  /********************************************************************
   * Copies the BackWeb template files into the working directory and
   * adds them to the list.  Warns if two or fewer were copied.
   *******************************************************************/
  private void addInfopakTemplate(File infopakDir, Vector v) throws IOException {
	String files[] = infopakDir.list();
	if (files == null) files = new String[0];
	int copied = 0;
	try {

		for (int i = 0; i < files.length; i++) {
		  File afile = new File(infopakDir, files[i]);
	      FileRef fr = new FileRef(afile, System.currentTimeMillis(), afile.getName());
		  fr.setKeepFile(true);
		  v.addElement(makeLocalCopy(fr));
		  copied++;
	   }
	}
	finally {
	  // This is in finally so the warning is still given when a copy throws part way. The message
	  // counts the files listed, not those copied.
	  if (copied <= 2)
	     reporter.warning("There were only " + files.length + " backweb template files, was expecting more");
	}
  }

  /********************************************************************
   * This method captures, makes flat, and copies the fileRefs.
   * The intention is to get a list of fileRefs from the filelist,
   * and then generate copies that are flat (not trying to preserve
   * the orig dir struct.
   *******************************************************************/
  private void addProductFiles(Product product, Vector v) throws IOException {
    // collect all file products in the tree; each is copied to workingDir below
    AsFlatFileList myList = new AsFlatFileList();
	myList.visit(product);
	Enumeration fileProdList = myList.getFileProductList();
	while (fileProdList.hasMoreElements()) {
	  Product prod = (Product) fileProdList.nextElement();
	  FileRef fr = (FileRef) prod.getContent();
	  v.addElement(makeLocalCopy(fr));
    }
  }

  /*******************************************************************
   * Visits the product and writes it as an HTML summary file
   * in the working directory.
   ******************************************************************/
  private String addSummaryFile(Product product, Vector v) {
    AsHTMLIndex summarizer = new AsHTMLIndex(false, null, null, reporter);
    summarizer.setFlatFile(true);
    summarizer.setBackground("ringbinder.jpg");
    summarizer.visit(product);

    String summaryName = FileRef.getNewFileId("summary", "html");
    File f = new File(workingDir, summaryName);
    PrintStream ps = null;
    FileRef     fr = new FileRef(f, System.currentTimeMillis(), summaryName);
    fr.setKeepFile(true);
    try {
       FileOutputStream fout = new FileOutputStream(f);
       ps = new PrintStream(fout, true);
       summarizer.writeResults(ps);
       if (ps.checkError()) throw new IOException("Could not write " + f);
    }
    catch (IOException e) {
       reporter.reportException(e);
       return null;
    }
    finally {
       if (ps != null) ps.close();
    }
    // Added only when writing succeeded; a failure is reported and null returned.
    v.addElement(fr);
    return summaryName;
  }

  /*******************************************************************
   * Reuses the file if it is already a summary file, otherwise copies it
   * to a new summary file.  Returns null if the copy fails.
   ******************************************************************/
  private String makeSummaryFile(File src, Vector v) {
    String name = src.getName();

    // A file already named like a summary is used in place, with no copy and no new list entry.
    if (name.startsWith("summary") && name.endsWith(".html"))
       return name;

    String summaryName = FileRef.getNewFileId("summary", "html");
    File dest = new File(workingDir, summaryName);

    try{
       FileRef.copyFile(src, dest);
       FileRef fr = new FileRef(dest, System.currentTimeMillis(), summaryName);
       fr.setKeepFile(true);
       v.addElement(fr);
    }
    catch (IOException ioe) {
       reporter.reportException(ioe);
       return null;
    }
    return summaryName;
  }

  private void addInfoFlashScriptFile(Product product, Vector v, String summaryFileName) throws IOException{
    AsBWInfoFlash summarizer = new AsBWInfoFlash(summaryFileName, reporter);
    summarizer.visit(product);

    String infoflashName = FileRef.getNewFileId("CDAFlash", "bis");
    File f = new File(workingDir, infoflashName);
    FileRef     fr = new FileRef(f, System.currentTimeMillis(), infoflashName);
    fr.setKeepFile(true);

    FileOutputStream fout = new FileOutputStream(f);
    PrintWriter      ps   = new PrintCRLFStream(fout, true);
    String           prefix       = new String("    ");

    // The script opens the frame, slides it in by 106 pixels, lets AsBWInfoFlash write the product
    // blocks, then pauses and slides back out.
    ps.println("Start {\n");
    ps.println(prefix + "set frameFile=\"CDAFlash.bif\"");
    ps.println(prefix + "set reference=midTop");
    ps.println("\n");
    ps.println(prefix + "onClick {");
    ps.println(prefix + prefix + "rect (386,5,399,18) does { end all }");
    ps.println(prefix + "}\n\n");

    ps.println(prefix + "animate from (500,1000) toPixelOffset (0, -106) in 1 seconds\n");
    summarizer.writeResults(ps);

    ps.println(prefix + "pause for 1 seconds");
    ps.println(prefix + "animate to (500,1000) in 1 seconds");
    ps.println("}");

    // The writer buffers over fout, so it must be flushed before fout is closed or the tail of the
    // script is lost.
    ps.flush();
    fout.close();
    v.addElement(fr);
  }

  private FileRef makeLocalCopy(FileRef fr) throws IOException{
    File fileRemote = fr.getFile();
    // Only the file name is kept, so the copies are flat. Two sources with the same name map to
    // the same local file.
    File localCopy = new File(workingDir, fileRemote.getName());

    FileRef.copyFile(fileRemote, localCopy);
    FileRef theCopy = new FileRef(localCopy, 1L, localCopy.getName());
    theCopy.setKeepFile(true);

    return theCopy;
  }


}
