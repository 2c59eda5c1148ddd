/*
 * Copies the files of a product tree into a local output directory, with nested products becoming
 * subdirectories. putProduct resets the per-call state, then runs preSend (optionally emptying the
 * target), walks the product recursively through writeProductToDir, and finally runs postSend
 * (optionally rendering an HTML index and copying support templates). The target directory is
 * resolved once by getDestDir and cached in destDir for the rest of the call. During the walk,
 * vRelDirNames works as a stack of product ids that is pushed and popped, and makeDestDir turns it
 * into a subdirectory path.
 */
package org.mitre.pam.putter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Source;
import org.mitre.pam.productVisitor.AsHTMLIndex;
import org.mitre.pam.store.FileRef;

/**
* saves files to a directory
*/

public class PutProductToDirectory extends DIMShell1 {
  /**
   * Property keys and their defaults; an empty DEFAULT_TARGET makes getDestDir fall back to the
   * working directory.
   */
  protected static final String
  MAKE_INDEX_PAGE = "makeIndexPage",
  NAME_OF_INDEX_FILE = "nameOfIndexFile",
  DEFAULT_INDEX_NAME = "index.html",
  LOCAL_TARGET_DIRECTORY = "localTargetDirectory",
  DELETE_BEFORE_OUTPUT = "deleteBeforeOutput",
  DEFAULT_TARGET = "",
  SOURCEPATH = "sourcePath",
  DEFAULTPATH = "putProductToDirectory";

  /**
   * Maps each copied file name to itself; it is rebuilt for every putProduct call and replaced by
   * the renderer's table of contents when an index page is made.
   */
  protected Properties tocTable;

  /**
   * Null until getDestDir resolves it; cleared at the start of each putProduct so a changed target
   * property takes effect.
   */
  protected File destDir = null; // destination directory

  public PutProductToDirectory() {
    setDescription("Saves files to a directory");

    setProperty(MAKE_INDEX_PAGE, "false");
    setProperty(NAME_OF_INDEX_FILE, DEFAULT_INDEX_NAME);
    // Directory whose files copyTemplates copies next to the generated index page.
    String supportDir = ExecGlobal.getSupportDir(DEFAULTPATH).getAbsolutePath();
    setProperty(SOURCEPATH, supportDir);

    String defaultTargetSpec = DEFAULT_TARGET; // default output directory
    setProperty(LOCAL_TARGET_DIRECTORY, defaultTargetSpec);

    metaBooleanInfo(MAKE_INDEX_PAGE, false,
                  "create summary index page for output if it doesn't already exist");
    metaStringInfo(NAME_OF_INDEX_FILE, DEFAULT_INDEX_NAME,
                 "name to user for index file");
    metaStringInfo(SOURCEPATH, supportDir,
                 "support directory, with templates) (don't change)");
    metaStringInfo(LOCAL_TARGET_DIRECTORY, defaultTargetSpec,
                 "full path for local directory to use for output");

    setProperty(DELETE_BEFORE_OUTPUT, false);
    metaBooleanInfo(DELETE_BEFORE_OUTPUT, false,
    "If set then delete output directory before writting into it");
  }

  /**
   * Accepts "targetSpec" as an alias for the target directory key. One trailing separator is
   * stripped only when the value is longer than one character, so "/tmp/out/" becomes "/tmp/out"
   * while a bare "/" is kept.
   */
  public void setProperty(String property, String value) {
    if (property.equals("targetSpec")) {
      property = LOCAL_TARGET_DIRECTORY;
    }
    if (property.equals(LOCAL_TARGET_DIRECTORY)) {
      int len = value.length();
       if (len > 1 && value.charAt(len - 1) == File.separatorChar) {
         //should someone get lax and enter a trailing path separator, strip it off
         value = value.substring(0, len-1);
       }
    }
    super.setProperty(property, value);
  }


  /**
   * The Source hooks are final and empty, so subclasses can override only the Product hooks.
   */
  protected final void preSend(Source arg) throws IOException {
  }

  protected final void postSend(Source arg) throws IOException {
  }

  /**
   * Passes a null keep list, so every file and subdirectory under the target is removed;
   * getDestDir may create the directory first.
   */
  protected void preSend(Product arg) throws IOException {
    boolean deleteBeforeOutput = getBooleanProperty(DELETE_BEFORE_OUTPUT, false);
    if (deleteBeforeOutput) deleteFilesInTargetSpec(getDestDir(), null);
  }
  protected void postSend(Product productToSend) throws IOException {
    boolean makeIndex = getBooleanProperty(MAKE_INDEX_PAGE, false);
    if (makeIndex) {
      String nameOfIndex = getStringProperty(NAME_OF_INDEX_FILE, DEFAULT_INDEX_NAME);
      // An empty configured name falls back to index.html rather than writing a nameless file.
      if (nameOfIndex.length() == 0) nameOfIndex = DEFAULT_INDEX_NAME;
      generateIndexPage(productToSend, nameOfIndex);
    }
  }

  public void putProduct(Product productToSend) {

    tocTable = new Properties();

    destDir = null;

    try {
      // preSend and postSend run even when the product is null; only the tree walk is skipped.
      preSend(productToSend);

      if (productToSend != null) {
        // ensure that destDir (local output directory) has been initialized
        getDestDir();

        // The root product's id is pushed first, but makeDestDir skips index 0, so the root's
        // children land directly in destDir.
        Vector relDirNames = new Vector();
        writeProductToDir(productToSend, relDirNames);
      }

      postSend(productToSend);

    } catch (Exception ex) {
      // Any exception from the hooks or the walk is reported and not rethrown.
      reportException(ex);
    }
  }

  /** Returns destination directory, creating it if necessary */
  protected File getDestDir() throws IOException {
    if (destDir == null) {
      String targetSpec = getStringProperty(LOCAL_TARGET_DIRECTORY, DEFAULT_TARGET);
      // An empty spec uses the working directory as is, without the existence or type checks
      // below.
      if (targetSpec.length() == 0) {
        destDir = getWorkingDir();
        return destDir;
      }
      destDir = new File(targetSpec);
      if (destDir.exists()) {
        if (!destDir.isDirectory()) {
          throw new IOException("Destination directory must be a valid directory path: " + destDir.getAbsolutePath());
        }
      } else {
        //create destDir directory
        boolean created = destDir.mkdirs();
        if (!created) {
          throw new IOException("Destination directory creation failed: " + destDir.getAbsolutePath());
        }
      }
    }

    return destDir;
  }

  protected File makeDestDir(Vector vRelDirNames) throws IOException {
    StringBuffer targetSpec = new StringBuffer(getDestDir().getPath());
    // Starts at 1 to drop the root id, so a stack [root, a, b] gives <destDir>/a/b.
    for (int i = 1; i < vRelDirNames.size(); i++) {
      targetSpec.append(File.separator);
      targetSpec.append(vRelDirNames.elementAt(i));
    }
    File newDestDir = new File(targetSpec.toString());
    // The result of mkdirs is ignored; a failure shows up later when copying into the directory.
    if (!newDestDir.exists()) newDestDir.mkdirs();
    return newDestDir;
  }

  /*
  * Recursive put product to directory method.
  * Passes Product objects on to the Product overload;
  * anything else is ignored.
  */
  protected void writeProductToDir(Object vProd, Vector vRelDirNames) {
    // Children that are not Products, such as plain strings in a container, are skipped without a
    // report.
    if (vProd == null) return;
    else if (vProd instanceof Product) {
      writeProductToDir((Product)vProd, vRelDirNames);
    }
  }

  protected void writeProductToDir(Product vProd, Vector vRelDirNames) {
    if (vProd == null) return;
    try {
      Object content = vProd.getContent();
      if (content instanceof Enumeration) {
        Enumeration enumeration = (Enumeration) content;
        // A container product must implement Identifiable, or the cast throws a ClassCastException
        // that the IOException handler below does not catch.
        vRelDirNames.addElement(((Identifiable) vProd).getId());
        if (enumeration.hasMoreElements()) {
          while (enumeration.hasMoreElements()) {
            writeProductToDir(enumeration.nextElement(), vRelDirNames);
          }
        } else {
          // An empty container still produces its directory, so the output mirrors the full tree.
          makeDestDir(vRelDirNames); // force creation of empty directory
        }
        // Popping after the children keeps the stack balanced for the next sibling.
        vRelDirNames.removeElementAt(vRelDirNames.size() - 1);
      } else if (content instanceof Vector) {
        Vector cv = (Vector) content;
        vRelDirNames.addElement(((Identifiable) vProd).getId());
        if (cv.size() != 0) {
          for (int i=0; i<cv.size(); i++) {
            writeProductToDir(cv.elementAt(i), vRelDirNames);
          }
        } else {
          makeDestDir(vRelDirNames); // force creation of empty directory
        }
        vRelDirNames.removeElementAt(vRelDirNames.size() - 1);
      } else if (content instanceof FileRef) {
        // A FileRef leaf is copied under its own file name into the directory for the current
        // stack; other content types are ignored.
        File source = ((FileRef)content).getFile();
        putProduct(vRelDirNames, source.getName(), source);
      }
    } catch (IOException ex) {
      reportException(ex);
    }
  }

  // sTgtFileName: new name to assign to file (may be the same as the file name)
  protected void putProduct(Vector vRelDirNames, String sTgtFileName, File vSrc) {
    try {
      File newDestDir = makeDestDir(vRelDirNames);
      File dest = new File(newDestDir, sTgtFileName);
      // An existing target is deleted before copying.
      if (dest.exists()) dest.delete();
      FileRef.copyFile(vSrc, dest);

      // Keys are bare file names, so same-named files in different subdirectories collapse into
      // one entry.
      tocTable.put(dest.getName(), dest.getName());
    } catch (IOException ex) {
      reportException(ex);
    }
  }

  /**
  * Replaces characters that are not allowed in path elements with '_'.
  */
  protected String pathVerifier(String source) {
    StringBuffer path = new StringBuffer();
    // The tokenizer drops empty segments, so leading, trailing or doubled separators disappear; an
    // input with no tokens makes substring(1) throw on the empty result.
    StringTokenizer st = new StringTokenizer(source, File.separator);
    while (st.hasMoreTokens()) {
      StringBuffer sb = new StringBuffer(st.nextToken());
      for (int i=0, len = sb.length(); i<len; i++) {
        char c = sb.charAt(i);
        int d = (int)c;
        // allow only digits, uppercase, underscore, and lowercase
        if (d<48 || d>57  && d<65 || d>90 && d<95 || d==96 || d>122) {
          sb.setCharAt(i, '_');
        }
      }
      path.append(File.separator);
      path.append(sb.toString());
    }
    // Removes the separator added before the first segment, so the result is relative.
    return path.toString().substring(1);
  }

  public void generateIndexPage(Product prod, String nameOfIndex)
  throws IOException {
    File workingDirectory = getDestDir();
    AsHTMLIndex renderer;
    File indexFile = new File(workingDirectory, nameOfIndex);
    FileOutputStream fos = new FileOutputStream(indexFile);
    // The finally block closes the index file even if rendering fails.
    try {
      renderer = new AsHTMLIndex(false, workingDirectory, null, reporter);
      renderer.setBackground("ringbinder.jpg");
      renderer.visit(prod);
      renderer.writeResults(new PrintStream(fos));
    } finally {
      fos.close();
    }
    // When reached, index.html is created.
    copyTemplates();
    tocTable = renderer.getTableOfContents();
  }

  protected void copyTemplates() throws IOException {

    File sourceDir = new File(getProperty(SOURCEPATH));
     // A missing or non-directory support path skips template copying silently.
     if (!sourceDir.exists() || !sourceDir.isDirectory()) {
       return; // copying of templates cancelled
     }

    String[] fileList = sourceDir.list();
    // Every entry is copied flat into the destination root, overwriting same-named files there.
    for (int i = 0; i < fileList.length; i++) {
      File source = new File(sourceDir, fileList[i]);
      File dest   = new File(getDestDir(), fileList[i]);
      FileRef.copyFile(source, dest);
    }
  }

  /**
  * Change file separation in the path name
  * to the format of the local platform.
  */
  protected String localizeFileSep(char vFileSep, String vPath) {
    // Only '/' is converted; for example "a/b" with '\\' becomes "a\\b", while backslashes already
    // present are left unchanged.
    String sPath = vPath.replace('/', vFileSep);
    return sPath;
  }

  /**
  * Deletes files in the specified directory.
  *
  * @param vDir is the directory form which the files will be deleted.
  * @param vFilesToKeep a list (as a string) of files which are not to be deleted.
  */
  protected void deleteFilesInTargetSpec(File vDir, String vFilesToKeep) {
    // The directory itself is kept; only its contents are removed.
    if (!vDir.exists()) return;
    String[] contents = vDir.list();

    if (contents != null) {
      for (int i = 0; i < contents.length; i++) {
        File oldFile = new File(vDir, contents[i]);

        if (oldFile.isDirectory()) {
          // Recursion passes a null keep list, so the keep list protects only top-level files, and
          // subdirectories are emptied before being deleted.
          deleteFilesInTargetSpec(oldFile, null);
          oldFile.delete();
        } else if (oldFile.isFile()) {
          // Matching is by substring: a keep list of "index.html" also keeps files named "index"
          // or "html".
          if (vFilesToKeep == null || vFilesToKeep.indexOf(oldFile.getName()) < 0) {
            oldFile.delete();
          }
        }
      }
    }
  }

}
