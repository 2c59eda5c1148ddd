package org.mitre.pam.store;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Reporter;

/**
* A list of open File references. This keeps a pool of persistant file objects
* so that they can be managed centrally.  These also keep a 
* reference count so that the file objects are purged when they are no longer needed.
*/
public class FileRefList implements Serializable {
    /**
     * Set only by setExec. The constructor, delete, purgeAll and doSweep all use reporter or exec,
     * so setExec must run before any of them.
     */
    private static transient ExecCallbacks exec;

    /**
     * Shared by every instance and keyed by absolute path, so two File objects naming the same
     * path map to one entry.
     */
    private static Hashtable fileList = new Hashtable(500); 
	protected boolean keepFlag;
    protected transient long instanceHoldToken= 0;
    /**
     * Starts at 1 while a new instance holds 0, so an entry that has never been marked already
     * lags the current token by one.
     */
    protected static transient long staticHoldToken = 1;
    static final String FILEREF_LIFE_CREATE_DELETE_LOGGING = "fileRefDbg";

    transient File thisFile;
    private transient int referenceCount = 0;   // used to track ref counts.
    private static transient Reporter reporter;    

    /**
    * Make a FileRefList object refering to the passed in File.
    * Each refering object should use and release this reference as needed.
    */
    public FileRefList( File f )
    {
        thisFile = f;
   	if ( reporter.isDebugKey(FILEREF_LIFE_CREATE_DELETE_LOGGING))
	    reporter.log("created\t" + f.toString() );
                
    }

	/**
	 * Returns the pooled entry for f's absolute path. The entry is created and registered on the
	 * first request, and later calls return that same object.
	 */
	public static FileRefList getPeer( File f ) {
        String d = f.getAbsolutePath();
        FileRefList f1 = (FileRefList) fileList.get( d );
        if ( f1 != null )
            return  f1;
        f1 = new FileRefList( f );
        fileList.put( d, f1 );
        return f1;
    }

    /**
     * Re-keys this entry to the same name under fnew, e.g. /a/x.dat with fnew /b becomes /b/x.dat.
     * Only the pool key and the path change here.
     */
    void resetParent( File fnew ) {
        File fchild = new File( fnew, thisFile.getName() );
        String d = thisFile.getAbsolutePath();
        fileList.remove( d );
        fileList.put( fchild.getAbsolutePath() , this );
        thisFile = fchild;
    }

    /**
     * A second call finds thisFile null and returns after logging. The entry leaves the pool
     * whether or not the disk file was removed, so keepFlag protects only the file on disk.
     */
    private synchronized void delete() {
        boolean dbg = reporter.isDebugKey( FILEREF_LIFE_CREATE_DELETE_LOGGING );
        if (thisFile == null) {
            if (dbg)
                reporter.log("file appears to have been purged already\t"+this);
            return;
        } else if (!thisFile.exists()) {
            if (dbg)
                reporter.log("file does not exist\t"+this);
        } else if (!keepFlag) {
            thisFile.delete();
            if ( dbg )
  	            reporter.log("deleted\t" + this);
            else if (exec.getExecAsAgent().getBooleanProperty("logFileDeletions",false))
		reporter.log("deleted\t"+thisFile.getAbsolutePath());

        } else {
		   if ( dbg )
   	            reporter.log( "did not delete dereferenced file\t" +this );
        }

        // Must come before thisFile is cleared, because the pool key is read from it.
        fileList.remove(thisFile.getAbsolutePath());
        thisFile = null;
    }

    synchronized void incrementRefCount()
    {
        referenceCount++;
        // A new reference counts as a use at the current token, which keeps the entry out of the
        // next purgeAll.
        instanceHoldToken = staticHoldToken;
    }

    // get rid of references.
    synchronized void decrementRefCount()
    {
   // once the last reference is gone, delete the file.
        referenceCount--;
        // Uses <= rather than ==, so a decrement below zero still reaches delete. delete returns
        // early once it has already run.
        if ( referenceCount <= 0 )
            delete(); 
    }

    private void purgeOne(int holdCnt) {

        if (reporter.isDebugKey("fileRefDbg"))
        {
            reporter.log(" test " + this);
        }

        // Example: token 7, entry marked at 5, holdCnt 2 gives 7-5=2, so the entry is deleted. The
        // reference count is not consulted.
        if ((staticHoldToken - instanceHoldToken) >= holdCnt)
        {
            delete();
        }
    }

    /**
    * Release all references to unused file handles that haven't been accessed withing a span of holdCount token advancements.
    */
    public static synchronized void purgeAll(int holdCount) {
        // With 0, every difference is >= 0 and everything would be purged. Clamping to 1 spares
        // entries marked at the current token.
        if (holdCount <= 0)
            holdCount = 1;

        if (reporter.isDebugKey("fileRefDbg"))
        {
            reporter.log(" purging at current token= " + staticHoldToken);
        }

        Enumeration e = fileList.elements();

        while (e.hasMoreElements()) {
            FileRefList f1 =  (FileRefList) e.nextElement();
            f1.purgeOne( holdCount );
        }

    }

    /**
    * Return the number of known files.
    */
    public static int getLivingFileCount() { return fileList.size(); }

    /**
    * Initialize this class with a reference to its owning Exec object.
    */
    public static void setExec( ExecCallbacks execRef ) {
        exec = execRef;
        reporter = execRef.makeReporter( "execFileMgr" );
    }

    public static boolean fileIsKnown( File f ) {
        return fileList.containsKey( f.getAbsolutePath() );
    }

    /**
    * Delete any unused files in the temp directories.
    */
    public static boolean doSweep(File rootDir){
        // Returns true if anything under rootDir is kept. The caller uses false to delete the
        // emptied directory. Names that vanish between list and test count as kept.
        int keepCount = 0;
        // This local array hides the static pool, but fileIsKnown still checks the pool.
        String [] fileList = rootDir.list();

        for ( int i=0; i<fileList.length; i++ ) {
            File fileToTest = new File( rootDir, fileList[i] );
            if ( !fileToTest.exists()) {
                keepCount++;
            } else if ( fileToTest.isFile() ) {
                if ( fileIsKnown(fileToTest) ) {
                    keepCount++;
                } else {
                    fileToTest.delete();
                    reporter.log("deleted unused file\t" + fileToTest );
                }
            } else if ( fileToTest.isDirectory() ) {
                // Depth first: a directory is deleted only after its contents have been swept.
                if ( doSweep(fileToTest) )
                    keepCount++;
                else {
                    fileToTest.delete();
                    reporter.log( "deleted empty dir\t" + fileToTest );
                }
            }

        }

        return keepCount > 0;
    }

    /**
     * Refreshes the use token without changing the reference count.
     */
    void mark() {
        instanceHoldToken = staticHoldToken;       
        if (reporter.isDebugKey("fileRefDbg"))
        {
                reporter.log("mark " + this);
        }
    }

    /**
     * Each call ages every entry by one step, and purgeAll measures age in these steps.
     */
    public static void advanceHoldToken() {
        staticHoldToken++;
    }

    public String toString() {
        return "FileRefList[keepFlag=" + keepFlag +",file=" + thisFile + ",refs=" + referenceCount 
                        + ",token=" + instanceHoldToken +"]";
    }
}
