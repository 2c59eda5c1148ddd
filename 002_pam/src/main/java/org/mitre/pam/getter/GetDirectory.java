package org.mitre.pam.getter;

import java.io.File;
import java.util.Date;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;

/** Gets a list of all the files (and recurses subdirectories, if
* <code>recurseDirectories = true</code>) in a given directory.
* 
* @ingroup  GetterGroup
*/

public class GetDirectory extends PIMShell1 {

  /**
   * Name of parameter that determines whether to search subdirectories.
   */
  public static final String RECURSE_DIRS = "recurseDirectories";

  /** Name of parameter that determines whether to keep source files in
   * directory.
   */
  public static final String KEEP_SOURCE_FILES = "keepSourceFiles";
  
  /**
   * Name of parameter that determines when directory was last scanned.
   */
  public static final String LAST_UPDATE_LONG = "lastUpdatedLong";
  
   /** Name of parameter that determines whether to select source files based on
    * their last modified time stamp. If false then all source files are selected
    */
  public static final String USE_FILE_MODIFY_TIME = "useSourceFileTimeStamp";
  
  /**
   * Name of parameter that tells what source directory to watch.
   */
  public static final String SOURCE_DIRECTORY = "sourceDirectory";

  private String zRootDirPath;
  private boolean keepSourceFiles;
  private boolean useSourceFileTimeStamp;
  private long lastUpdateLong;

  /** Create a <code>GetDirectory</code> module with its directory scanning
   * properties and their default values.
   */
  public GetDirectory() {
    super();
    setDescription("Gets the contents of a directory");
    
    metaBooleanInfo(RECURSE_DIRS,false,
        "Get directory for nested directories and their subdirectories");
    metaBooleanInfo(KEEP_SOURCE_FILES,true,
        "If set then source files will not be deleted once they have been scanned");
    metaIntegerInfo(LAST_UPDATE_LONG,1,"Time in milliseconds when the directory was last scanned (for info only)");
    metaBooleanInfo(USE_FILE_MODIFY_TIME,false,"If set then new files are identified by their last-modified time stamp");
    metaStringInfo(SOURCE_DIRECTORY,File.separator,"If set then new files are identified by their last-modified time stamp");
  }

   /**
   * 
   * @return ContainerProduct of the directory listing, or null if nothing was found.
   */
  public synchronized Product doFetch() {
  
    Product directoryProduct = null;

    this.keepSourceFiles = getBooleanProperty(KEEP_SOURCE_FILES,true);
    this.useSourceFileTimeStamp = getBooleanProperty(USE_FILE_MODIFY_TIME,false);
    // Long.parseLong runs before the try block, so a non-numeric stored value throws
    // NumberFormatException out of doFetch instead of being reported.
    this.lastUpdateLong = Long.parseLong(getStringProperty(LAST_UPDATE_LONG,"1"));
    // Without time-stamp selection the cutoff becomes 1 ms, so any file with a positive
    // modification time passes the strict test in getList. File.lastModified returns 0 when it
    // cannot read the time, so such files are still skipped.
    if( !useSourceFileTimeStamp )  this.lastUpdateLong = 1;

    // Time taken before the directory is listed, so files written during the scan are seen next time
    long scanStartLong = new Date().getTime();

    try
    {
        String rootName = getStringProperty(SOURCE_DIRECTORY,File.separator);

        // Only one trailing separator is removed, so that getName returns the last path component.
        // With the default of a single separator the path becomes empty, getList returns null, and
        // no product is produced.
        if (rootName.endsWith(File.separator)) {
            rootName = rootName.substring(0,rootName.length()-1);
        }

        File root = new File(rootName);

        boolean bRecurseDirs = getBooleanProperty(RECURSE_DIRS,false);

        zRootDirPath = root.getPath();

        ContainerProduct list = null;
        list = getList(root,bRecurseDirs);

        // Make sure the ContainerProduct is not empty
        if( list != null && list.size() != 0) {
            // The container's directory name from getList is replaced by this module's id and
            // description.
            list.setId(this.getId());
            list.setDescription(this.getDescription());
            directoryProduct = list;
        } else 
        {
            directoryProduct = null;
        }
    } catch (Exception e)
    {
        directoryProduct = null;
        reportException(e);
    }
    
    // Set new LAST_UPDATE_LONG
    setProperty(LAST_UPDATE_LONG,Long.toString(scanStartLong));

    return(directoryProduct);
  }

  /**
   *  Get a list of the files in the directory
   * @param vDir the directory
   * @param bRecurseDirs true if subdirectories are to be included
   * @return a <code>ContainerProduct</code> holding a <code>BasicProduct(FileRef)</code>
   * for each file (and a nested container for each subdirectory), or null if
   * <code>vDir</code> is not a named directory
   */
  protected ContainerProduct getList(File vDir, boolean bRecurseDirs)
  {
      // Returns null for a path that is not a directory, and for one whose name is empty, such as
      // a file system root.
      if( !vDir.isDirectory() ) return null;
      String sDirName = vDir.getName();
      if( sDirName.length() == 0 ) return null;

      // declare the VectorProduct
      VectorProduct result = new VectorProduct(sDirName, "directory listing");

      try
      {
         String[] fileList = vDir.list();
         // File.list returns an empty array for an empty directory and null only when the
         // directory cannot be listed. An empty directory therefore gives an empty container
         // without this warning.
         if (fileList == null)
         {
            // no files found!
            reporter.warning("Directory " + vDir.getAbsolutePath() + " is empty ");
          
         }
         else
         {
             // List files in this directory
             for(int i = 0; i < fileList.length; i++)
             {
                File oneFile = new File(vDir, fileList[i]);
                // A subdirectory adds a nested container even when it holds no files. The nested
                // container counts toward the caller's size check, so a tree of empty folders
                // still yields a product.
                if( oneFile.isDirectory() && bRecurseDirs )
                {
                   ContainerProduct subDirProd = getList( oneFile,bRecurseDirs);

                   result.addElement(subDirProd);

                } else if( oneFile.isFile() )
                {
                  // skip the files that have < lastUpdatedLong
                  if( oneFile.lastModified() > lastUpdateLong )
                  {
                      FileRef f = null;

                      f = new FileRef(oneFile,
                                    oneFile.lastModified(),
                                    oneFile.getName() );

                      f.setKeepFile(keepSourceFiles);

                      BasicProduct p = new BasicProduct(oneFile.getName(),"");
                      p.setContent(f);

                      if(result == null)
                      {
                         reporter.assert_(false, "reporter null! file:",oneFile.getAbsolutePath(),null,null);
                      }
                      else
                      {
                          
                         result.addElement(p);
                      }
                  }
                }
             } // end for
          } // end else
       } catch(Exception e)
       {
          // A failure partway through the listing is reported, and the entries gathered so far are
          // still returned.
          reportException(e);
       }

       return result;
  } // end of getList
} // end of GetDirectory
