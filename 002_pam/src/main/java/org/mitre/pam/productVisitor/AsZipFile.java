/*
 * Packs a product tree into a zip archive and unpacks such an archive back into a product. makeZip
 * writes a deep copy's store description to prodStoreFile, then zips that file at the archive root
 * together with every file held as FileRef content, each under folders named from the ids of its
 * enclosing container products. getZipFile builds the archive from the product given to visit, so
 * visit must come first. buildProduct reverses the process: unCompress extracts entries under the
 * output directory and rejects any whose canonical path escapes it, then reconstructProduct loads
 * the store file and re-bases each FileRef onto that directory.
 */
package org.mitre.pam.productVisitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.ProductStore;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.StreamCopy;

public class AsZipFile implements ProductVisitor {

  /**
   * Holds the serialized product store; its contents become the first archive entry.
   */
  private File prodStoreFile;
  private File prodZipFile;
  private Product product;
  /**
   * Set only after makeZip completes; visit never clears it, so once set getZipFile keeps
   * returning the existing archive.
   */
  private boolean alreadyMade;
  private Reporter reporter;

  public AsZipFile(File zipFile, File psf, Reporter reporter) {
    prodZipFile = zipFile;
    prodStoreFile = psf;
    this.reporter = reporter;
  }

  /**
   * Only records the product; nothing is written until getZipFile runs.
   */
  public void visit(Product product) {
    this.product = product;
  }

  public void makeZip(Product prod, File prodStoreFile, File prodZipFile) throws IOException {
    // zip the archive
    // save the product
    Product deepCopy = prod.cloneDeeper();
    // The store and the archive comment both work from the deep copy, not from the caller's
    // product.
    ProductStore ps = new ProductStore();
    ps.setRootProduct(deepCopy);
    PrintWriter prodOut = null;
    prodOut = new PrintWriter(new FileOutputStream(prodStoreFile));
    ps.addToStore(deepCopy);
    ps.store(prodOut);

    // Closing flushes the writer so the whole store text is on disk before it is reread into the
    // first entry.
    prodOut.close();

    // now we'll use that guy to create the archive
    FileOutputStream fout = null;
    ZipOutputStream zout = null;
    fout = new FileOutputStream(prodZipFile);
    try {
    zout = new ZipOutputStream(fout);
    zout.setComment(new StringBuffer("CDA Product storage for product: ").append(deepCopy.getUid()).toString());
    zout.setMethod(ZipOutputStream.DEFLATED);
    // Level 1 favours speed over compression ratio.
    zout.setLevel(1);

    // The store file goes at the archive root under its bare name, with no entry comment.
    ZipEntry prodFileEntry = makeZipEntry(prodStoreFile, null);
    zout.putNextEntry(prodFileEntry);
    FileInputStream fin = new FileInputStream(prodStoreFile);
    StreamCopy.copyFully(fin, zout, false);
    fin.close();
    zout.closeEntry();

    Hashtable fileList = new Hashtable();
    String root = null;
    // A null root makes every path relative, so entries are named inside the archive rather than
    // by disk location.
    fileList = buildFiles(deepCopy, root);
    Enumeration enumeration = fileList.keys();
    while (enumeration.hasMoreElements()) {
      FileRef fr = (FileRef)enumeration.nextElement();
      File file = fr.getFile();
      String path = (String)fileList.get(fr);

      // Path "B/C/" and file data.txt give the entry name "B/C/data.txt", using File.separator.
      ZipEntry ze = makeZipEntry(file, path, null);
      zout.putNextEntry(ze);
      FileInputStream fin1 = new FileInputStream(file);
      StreamCopy.copyFully(fin1, zout, false);
      fin1.close();
      zout.closeEntry();
    }

    zout.finish();
    zout.close();
    } finally {
      if (zout != null) {
        zout.close();
      }
      else {
        fout.close();
      }
    }
    alreadyMade = true;
  }

  /**
   * Returns a map from each FileRef found in the tree to the directory path it should occupy.
   */
  public static Hashtable buildFiles(Product prod, String root) {
    Hashtable files = new Hashtable();
    buildFiles(prod, root, files, new Vector());
    return files;
  }

// recursive routine for buildFiles(...) above
  protected static void buildFiles(Product prod,
                                   String root, Hashtable files,
                                   Vector currentPath) {
    // Containers whose content is an Enumeration or Vector push their id, recurse into each child
    // and pop it; FileRef content is recorded, and any other content is ignored.
    if (prod == null) {
      return;
    }

    Object obj = prod.getContent();
    if (obj instanceof Enumeration) {
      Enumeration enumeration = (Enumeration)obj;
      currentPath.addElement(((Identifiable)prod).getId());
      while (enumeration.hasMoreElements()){
        buildFiles((Product)enumeration.nextElement(), root, files, currentPath);
      }
      // Popping restores the path so the next sibling starts from the same folder.
      currentPath.removeElementAt(currentPath.size() - 1);
      return;
    }

    if (obj instanceof Vector) {
      Vector vec = (Vector)obj;
      currentPath.addElement(((Identifiable)prod).getId());
      for (int i = 0; i < vec.size(); i++){
        buildFiles((Product)vec.elementAt(i), root, files, currentPath);
      }
      currentPath.removeElementAt(currentPath.size() - 1);
      return;
    }

    if (obj instanceof FileRef) {
      ((FileRef)obj).getFile();
      String path = buildPath(root, currentPath);
      // An equal FileRef met again overwrites the path stored earlier.
      files.put(obj, path);
    }
  }

  /**
   * Element 0, the root product's id, is skipped: root "out" with [A, B, C] gives "out/B/C/", and
   * a null root with [A] gives "", so the root product's files sit at the top.
   */
  protected static String buildPath(String root, Vector pathInfo) {
    StringBuffer path;
    if (root == null) {
      path = new StringBuffer();
    }
    else {
      if (root.endsWith(File.separator)) {
        path = new StringBuffer(root);
      }
      else {
        path = new StringBuffer(String.valueOf(root)).append(File.separator);
      }
    }

    for (int i = 1; i < pathInfo.size(); i++) {
      path.append(pathInfo.elementAt(i));
      path.append(File.separator);
    }

    return path.toString();
  }

  private ZipEntry makeZipEntry(File file, String path,
                                String comment) {
    // A null path would prefix the name with "null"; buildFiles always supplies a string.
    ZipEntry ze = new ZipEntry(new StringBuffer(String.valueOf(path)).append(file.getName()).toString());
    ze.setComment(comment);
    ze.setMethod(ZipOutputStream.DEFLATED);
    ze.setSize(file.length());
    return ze;
  }

  private ZipEntry makeZipEntry(File f, String comment) {
    ZipEntry ze = new ZipEntry(f.getName());
    ze.setSize(f.length());
    ze.setMethod(ZipOutputStream.DEFLATED);
    if (comment != null) {
      ze.setComment(comment);
    }
    return ze;
  }

  /**
   * Builds the archive on first call and returns the same file afterwards.
   */
  public File getZipFile() throws IOException {
    if (alreadyMade) return prodZipFile;
    makeZip(product, prodStoreFile, prodZipFile);
    return prodZipFile;
  }

  /**
   * Returns null after reporting when the directory, archive or store name is unusable, or when
   * reconstruction fails.
   */
  public static Product buildProduct(File outDir, File zFile, String prodFile,
                                     Reporter reporter) throws IOException {

    // verify that the output directory, the zip file and the product file name are usable
    if (!outDir.isDirectory() || !zFile.isFile() || prodFile == null) {
      reporter.assert_(false, "Incorrect args", null, null, null);
      return null;
    }

    // We first need to unCompress the archive
    AsZipFile.unCompress(zFile, outDir);

    // Now we need to parse the product derived from the archive
    ProductStore prodStore = new ProductStore();
    Product tmpProduct = AsZipFile.reconstructProduct(prodStore, prodFile, outDir, reporter);
    reporter.assert_(tmpProduct != null, "null product!", null, null, null);
    return tmpProduct;
  }

  private static void unCompress(File zFile, File myDir) throws IOException {

    if (!myDir.exists()) {
      myDir.mkdirs();
    }

    // The canonical base is fixed before the loop; every entry is checked against it.
    File baseDir = myDir.getCanonicalFile();

    // start unpacking
    ZipFile zf = new ZipFile(zFile);
    Enumeration e = zf.entries();
    FileOutputStream tempfos;
    String fileName;
    String serialized = "";
    String tempString = null;
    while (e.hasMoreElements()) {
      ZipEntry ze = (ZipEntry)e.nextElement();

      // big 3 are root, dir and file names
      fileName = ze.getName();
      // Entries whose names contain the platform separator are written into a subdirectory created
      // under the output directory.
      if (fileName.indexOf(File.separator) != -1) {
        // if this is the case we need to move to another directory and change
        // the name of the entry
        String path = fileName.substring(0,
            fileName.lastIndexOf(File.separator));
        Vector v = new Vector();
        v.addElement(path);
        String newPath = AsZipFile.buildPath(myDir.getAbsolutePath(), v);

        // now we have to change the myDir variable reference
        myDir = new File(newPath);
        // Checked before mkdirs so no directory is created outside the base.
        if (!isWithin(baseDir, myDir)) {
          zf.close();
          throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
        }
        if (!myDir.exists()){
          myDir.mkdirs();
        }

        fileName = fileName.substring(fileName.lastIndexOf(File.separator) +
                                      1);
      }
      File f = new File(myDir, fileName);
      // Also catches names that escape without a separator, such as "..", which resolves to the
      // parent.
      if (!isWithin(baseDir, f)) {
        zf.close();
        throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
      }
      tempfos = new FileOutputStream(f);
      StreamCopy.copyFully(zf.getInputStream(ze), tempfos);
    }
    zf.close();
  }

  /**
   * Compares canonical paths with a trailing separator, so "/out2/x" is not inside "/out", and
   * "/out/../etc" resolves to "/etc" and fails.
   */
  private static boolean isWithin(File baseDir, File f) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    String path = f.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return path.equals(basePath) || path.startsWith(prefix);
  }

  private static Product reconstructProduct(ProductStore prodStore,
                                     String productFile,
                                     File myDir, Reporter reporter) {
    Product retVal = null;

    // The store file is looked up by name inside the extraction directory.
    File prodFile = new File(myDir, productFile);
    try {
      Reader productStream = new FileReader(prodFile);
      try {
        prodStore.load(productStream);
      } finally {
        productStream.close();
      }
      retVal = prodStore.getRootProduct();

      // It's hard to do now, but we need to change absolute paths in the filerefs
      // on the products into relative paths to check out the file ref products
      AsFlatFileList affl = new AsFlatFileList();
      // Collects every product whose content is a file; each one's FileRef is re-based onto myDir.
      affl.visit(retVal);
      Enumeration fileProdList = affl.getFileProductList();
      while (fileProdList.hasMoreElements()) {
        Object content = ( (Product) fileProdList.nextElement()).getContent();
        // Non-FileRef content is reported, then the cast throws and the generic catch returns
        // null.
        reporter.assert_(content instanceof FileRef,
                          "Unrecognized content", content.toString(), null, null);
        ((FileRef)content).resetParent(myDir);
        prodFile.delete();
      }
      return retVal;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (IOException io) {
      io.printStackTrace();
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
