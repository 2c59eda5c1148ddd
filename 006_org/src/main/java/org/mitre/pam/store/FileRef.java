package org.mitre.pam.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.StreamCopy;
import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pdif.eventParser.ParseEvent2;

/**
 * Reference-counted handle to a stored file. When serialized, the
 * contents of the referenced file are written along with it.
 */
public class FileRef implements Serializable {

	/**
	 * One generator seeded from the clock, shared by every getNewFileId call.
	 */
	static Random randFileId = new Random(
			System.currentTimeMillis());
	/**
	 * Set only by setExec. The constructors, serialIn and finalize use exec and reporter, so
	 * setExec must run before any FileRef is built or finalized.
	 */
	protected static transient ExecCallbacks exec;
	private static transient Reporter reporter;

	// modification time in milliseconds
	protected long modificationDate;

	// name/link to the peer containing the actual file pathname
	protected transient FileRefList fileRefPeer;
	protected String MIMEType = new String();
	protected String sourceFileName;

	/** contain the amount of data, in bytes, to read from/write to a file at a time */
	protected static final int MAX_READ_SIZE = 65000;

	/** 
	 * Per output stream, a table mapping each FileRef to its destination path.
	 */
	private static transient Hashtable serialFileList = new Hashtable();

	/**
	 * Per input stream, the root directory under which files are recreated.
	 */
	private static transient Hashtable rootDirectories = new Hashtable();
	
	/**
	 * Per output stream, a list of the files that have been serialized.
	 */
	private static transient Hashtable serializedFiles = new Hashtable();
	
	/**
	 * Per input stream, a list of the files that have been deserialized
	 * and the corresponding FileRefList containing the actual file.
	 */
	private static transient Hashtable deserializedFiles = new Hashtable();
	
	/**
	 * Create a FileRef for the given file.
	 *
	 * @param file				the actual file to reference
	 * @param date				the modification date/time of the file
	 * @param sourceFileName	the source name of the file
	 */
	public FileRef(File file, long date, String sourceFileName) {
		// getPeer adds one to the peer's reference count. finalize takes it away again.
		fileRefPeer = getPeer(file);
		this.sourceFileName = sourceFileName;
		modificationDate = date;
		MIMEType = MIMEc.getMIMEtype(file);
		if (reporter.isDebugKey("fileRefDbg")) {
			reporter.log("created\t" + this);
		}
	} // end FileRef
	
	/**
	 * Create a FileRef object with no associated file.
	 */
	FileRef() {
		// No peer is attached, so getFile throws and the other peer-based methods cannot be used
		// on this object.
		this.modificationDate = System.currentTimeMillis();
	}
	
	/** 
	 * Create a FileRef for the given, previously serialized FileRef.
	 */
	public FileRef(String serialized) {
		modificationDate = System.currentTimeMillis();
		// Like the file constructor, this acquires a counted peer reference through serialIn.
		serialIn(serialized);
	}

	/**
	 * Set whether the referenced file is kept.
	 *
	 * @param keepFlag		true if the file should be kept
	 * 						.. .false if the file should be deleted,
	 * 						if its reference count is zero
	 */
	public void setKeepFile(boolean keepFlag) {
		// The flag lives on the shared peer, so it applies to every FileRef holding that peer.
		fileRefPeer.keepFlag = keepFlag;
	}

	/**
	 * Cause the file to be re-located.
	 *
	 * @param parent		the new parent directory for the file
	 */
	public void resetParent(File parent) {
		fileRefPeer.resetParent(parent);
	}

	/**
	 * Mark the referenced file.
	 */
	public void mark() {
		fileRefPeer.mark();
	}

	/**
	 * Return the actual file for this FileRef.
	 * @return the File object to the actual file
	 */
	public File getFile() {
		// Only this accessor guards against a missing peer.
		if (fileRefPeer == null)
			throw new IllegalArgumentException("FileRef "+sourceFileName+
					" has no corresponding peer");
		return fileRefPeer.thisFile;
	}

	/**
	 * Return the original source name of the file.
	 *
	 * @return the source file name of the given file.
	 */
	public String getSourceName() {
		return sourceFileName;
	}

	/**
	 * Return the date of modification of the file.
	 */
	public Date getModificationDate() {
		return new Date(modificationDate);
	}

	/**
	 * Return the date of modification of the file as a long
	 * (milliseconds).
	 */
	public long getModificationDateLong() {
		return modificationDate;
	}

	/**
	 * Return the MIME type of the file.
	 */
	public String getMIMEType() {
		return MIMEType;
	}

	/**
	 * Set the MIME type of the file.
	 */
	public void setMIMEType(String MIMEType) {
		this.MIMEType = MIMEType;
	}

	/**
	 * Set the static exec reference
	 *
	 * @param e		the exec reference
	 */
	public static void setExec(ExecCallbacks e) {
		// exec is assigned first because makeReporter is called on it. FileRefList receives the
		// same exec.
		exec = e;
		// register my Reporter
		reporter = exec.makeReporter("FileRef");
		FileRefList.setExec(exec);
	} // end setExec

	/**
	 * Write this FileRef as a string.
	 *
	 * Format:
	 * source+modified+MIME+fileRefPeer.thisFile+keep+
	 */
	public String serialOut() {
		// Five fields, each followed by '+', including the last. serialIn looks for the fifth '+',
		// so the trailing one is required. The name and path are fancyQuoted. The MIME type is
		// written raw, and serialIn finds its end from the last delimiters, so it may contain
		// '+'. For example, a source name a.txt, time 1000,
		// type text/plain and keep flag give: quoted a.txt, then +1000+text/plain+, then the
		// quoted path, then +keep+.
		return new StringBuffer()
			.append(ParseEvent2.fancyQuote(sourceFileName)).append('+')
			.append(modificationDate).append('+')
			.append(MIMEType).append('+')
			.append(ParseEvent2.fancyQuote(getFile().getAbsolutePath())).append('+')
			.append(fileRefPeer.keepFlag ? "keep" : "nokeep").append('+')
			.toString();
	}

	/**
	 * Reconstitute a FileRef object from the format written by serialOut().
	 *
	 * @param in		string containing a serialized representation 
	 *					of the FileRef object
	 */
	protected void serialIn(String in) {
		StringBuffer workingSpace = new StringBuffer(80);
		int d1 = 0, d2, d3, d4, d5;
		// The name and date end at the next '+', and the MIME type ends at the third '+' from the
		// end. If a delimiter is missing, indexOf gives -1 and substring throws.
		d1 = in.indexOf('+', d1);
		sourceFileName = ParseEvent2.fancyUnquote(in.substring(0, d1), workingSpace);
		d2 = in.indexOf('+', d1+1);
		try {
			// A bad number is reported, and the current time set by the constructor is kept.
			modificationDate = Long.parseLong(in.substring(d1+1, d2));
		} catch (NumberFormatException e) {
			reporter.reportException(e);
		}
		d3 = in.lastIndexOf('+', in.lastIndexOf('+', in.lastIndexOf('+') - 1) - 1);
		MIMEType = in.substring(d2+1, d3);
		d4 = in.indexOf('+', d3+1);
		String localName = ParseEvent2.fancyUnquote(in.substring(d3+1, d4), workingSpace);
		// Takes a counted reference on the peer for the stored local path, not on the source name.
		fileRefPeer = getPeer(new File(localName));
		d5 = in.indexOf('+', d4+1);
		String keepStr = ParseEvent2.fancyUnquote(in.substring(d4+1, d5), workingSpace);
		// Any text other than keep, including nokeep, clears the flag.
		fileRefPeer.keepFlag = keepStr.equals("keep");
		if (reporter.isDebugKey("fileRefDbg")) {
			reporter.log("reconstituted\t" + this);
		}
	} // end serialIn

	  /**
	   * Construct a complete URL that allows a connection to the file specified by this FileRef
	   * This URL will consist of a protocol and host:port (which specify the agent reading this
	   * file name, not the agent that stored this file name in its FileRef)
	   * followed by the actual file pathname.
	   */
	  public String getReferenceAsFullURLString() throws FileNotLocalException {
		URL filePart = null;
	    try {
	      URL hostPart = new URL(ExecGlobal.getPeerProtocolHostAndPort());
	      filePart = new URL(hostPart, ExecGlobal.getURLFromFile(this.getFile()));
	    } catch (MalformedURLException e) {
	    	reporter.reportException(e);    
	    }
	    return encodeURL(filePart.toExternalForm()); 
	  } // end getReferenceAsFullURLString
	  
	  
	  // percent-encode every character other than letters, digits and ":/_-.*?&=+"
	  private String encodeURL(String urlString) { 
		    // Worked values: space (32) gives %20, and an e with acute accent (233) gives %e9.
		    // Integer.toHexString produces lowercase hex digits.
		    StringBuffer retVal = new StringBuffer();
		    
		    int length = urlString.length();
		    int c = -1;
		    for(int i=0;i<length;i++) { 
		      c = ((int) urlString.charAt(i));
		      if( (c>='a' && c<='z') ) {
		        retVal.append( (char) c );
		        continue;
		      } else if ( c>='A' && c<='Z' ) {
		        retVal.append( (char) c );
		        continue;
		      } else if ( c>='0' && c<='9' ) {
		        retVal.append( (char) c );
		        continue;
		      } else if ( (":/_-.*?&=+").indexOf(c)>=0 ) {
		        retVal.append( (char) c );
		        continue;
		      } else {
		        retVal.append( "%" );
		        
		        // Pads to two hex digits, so a tab (9) gives %09 rather than %9.
		        if (c<16) { 
		          retVal.append("0");
		        }
		        
		        retVal.append( Integer.toHexString(c) );
		      }               
		    } // end for
		    return retVal.toString();
		  } // end encodeURL

	  public boolean hasURL() {
		return ExecGlobal.fileHasURL(this.getFile());
	  } // end hasURL
	  
	/**
	 * Copy the physical file contents of one file to another.
	 * 
	 * @param from		the file to copy from
	 * @param to		the file to copy to
	 **/
	  public static void copyFile(File from, File to) throws IOException {

		  StreamCopy.copyFile( from, to );
	  } // end copyFile


	/**
	 * Finalize called when the last pointer to this object is lost. We
	 * decrement the reference count on the file we point to so it can be
	 * deleted if no one else points to it.
	 */
	protected void finalize() throws Throwable {

		// While the exec is shutting down, the reference count is left unchanged.
		if (exec.getState() != ExecGlobal.SHUTTING_DOWN) {
			if (reporter.isDebugKey("fileRefDbg")) {
				reporter.log("finalize\t" + this);
			}
			fileRefPeer.decrementRefCount();
		} else {
			if (reporter.isDebugKey("fileRefDbg")) {
				reporter.log("finalize during shutdown ignored\t" + this);
			}
		}

		// remove reference to peer
		fileRefPeer = null;
		// The peer field is cleared in both branches before the superclass finalizer runs.
		super.finalize();
	} // end finalize

	/**
	 * Return a randomly generated filename for use by the Exec.
	 *
	 * @param prefix	optional prefix to start the file name
	 * @param extension	optional extension to end the file name
	 */
	public static String getNewFileId(String prefix, String extension) {
		long id = randFileId.nextLong();
		if (id < 0) {
			id = -id;
		}
		// The number is not zero-padded, so ids vary in length. For example, prefix log with
		// extension txt and id 42 gives log-42.txt.
		id = id % 1000000;
		StringBuffer composite = new StringBuffer(40);
		if (prefix != null && !prefix.equals("")) {
			composite.append(prefix);
			composite.append('-');
		}
		composite.append(Long.toString(id));
		if (extension != null && !extension.equals("")) {
			composite.append('.');
			composite.append(extension);
		}
		return composite.toString();
	}

	/**
	 * Return a randomly generated filename for use by the Exec.
	 *
	 * @param prefix	optional prefix to start the file name
	 */
	public static String getNewFileId(String prefix) {
		return getNewFileId(prefix, null);
	}

	/**
	 * Return a randomly generated filename for use by the Exec.
	 */
	public static String getNewFileId() {
		// Yields names such as fid-123456.
		return getNewFileId("fid", null);
	}

	/**
	 * Return the keep flag of the referenced file.
	 *
	 * @return true if the file should be kept
	 */
	public boolean getKeepFile() {
		return fileRefPeer.keepFlag;
	} // end getKeepFile
	
	/**
	 * Return the unique string descripting this file reference
	 */
	public String toString() {
		return "FileRef" + "[sourceFileName=" + sourceFileName + ","
				+ "modificationDate=" + modificationDate + ","
				+ "fileRefPeer=" + fileRefPeer + "," + "MIMEType="
				+ MIMEType + "]";
	}

	/**
	 * Create a path name from a given root directory, given relative path,
	 * and a given file name.  Check the directory to ensure that it exists;
	 * if it doesn't exist, then create it.
	 * 
	 * @param rootDir the root directory
	 * @param path the path to the file from the root directory
	 * @param fileName the name of the file
	 * @returns a File that is created from the three parts
	 * above
	 */
	protected File buildPathName(File rootDir, String path, String fileName) {
		// For example, root /data, path /sub and name f.txt give /data/sub/f.txt. Only one leading
		// separator is stripped from path.
		StringBuffer pathName;
		File dir;

		// take first component.
		// always add separator after this one
		if (rootDir.getAbsolutePath().endsWith(File.separator))
		  pathName = new StringBuffer(rootDir.getAbsolutePath());
		else
		  pathName = new StringBuffer(rootDir.getAbsolutePath() + File.separator);

		//  Second component may not start with separator
		if (path.startsWith(File.separator)) {
		  pathName.append(path.substring(1));
		} else {
		  pathName.append(path);
		}
		// The directories are created here so the caller can open the returned file for writing
		// straight away.
		dir = new File(pathName.toString());
		if (!dir.exists()) {
		  dir.mkdirs();
		}

		// Lastly component may not start with separator
		if ( pathName.toString().endsWith(File.separator) ) {
		  pathName.append(fileName);
		} else {
		  pathName.append(File.separator + fileName);        
		}

		return new File(pathName.toString());
	} // end buildPathName

	/**
	 * Serialize the FileRef, including the contents of the actual file
	 * the first time that file is written to the stream.
	 * 
	 * @param out the ObjectOutputStream to use when writing the FileRef
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// write out the FileRef's data
		out.defaultWriteObject();
		
		// write out the source pathname
		String srcPath = fileRefPeer.thisFile.getAbsolutePath();
		// The source path is always written, and written first. readObject reads it before
		// anything else to tell whether this file's contents already arrived on this stream.
		out.writeObject(srcPath);
		
		// have a FileRef to an actual file -- write out that file's contents
		// This will also add the file to the list of serialized files, if necessary
		if (addSerializedFile(out, fileRefPeer.thisFile)) {
			// write the destination pathname
			String dstPath = getSerialFilePath(out, this);
			// Contents follow only the first time a file appears on this stream. The destination
			// table must already be registered with addSerialFileList for this stream, or the
			// lookup fails on a null table.
			out.writeObject(dstPath);
			
			// write the length of the file
			out.writeLong(fileRefPeer.thisFile.length());
			
			// write the file's contents
			byte bbuf[] = new byte[MAX_READ_SIZE];
			// The length was written first, and the raw bytes follow with no terminator.
			// readObject reads exactly that many bytes.
			FileInputStream fis = new FileInputStream(fileRefPeer.thisFile);

			try {
				int bytesRead = fis.read(bbuf);
				while (bytesRead != -1) {
					out.write(bbuf, 0, bytesRead);
					bytesRead = fis.read(bbuf);
				}
			} finally {
				try {
					fis.close();
				} catch (Exception e) {}
			}
		}
	} // end writeObject
	
	/**
	 * Deserialize the FileRef, including the actual file.
	 * 
	 * @param in the ObjectInputStream to use when reading the FileRef
	 */
	private void readObject(ObjectInputStream in) 
			throws IOException, ClassNotFoundException {
		FileRefList frl;
		
		// read the default properties
		in.defaultReadObject();
		
		// get the source pathname
		String srcPath = (String) in.readObject();
		
		//for the current pathname, check to see if that file has already been deserialized
		frl = getDeserializedFile(in, srcPath);
		// A repeat of srcPath on the same stream shares the peer of the file already recreated,
		// and no new contents are read.
		if (frl != null) {
			// This file has already been deserialized, so just use that data for this file
			frl.incrementRefCount();
			fileRefPeer = frl;
		} else {
			// This file hasn't already been deserialized so create it
			
			// get the root directory
  		File rootDir = getSerialRootDir(in);
  		
			// get the destination pathname
			String dstPath = (String) in.readObject();
			
			// get the file's contents length
			long fileLength = in.readLong();
			
			// recreate the file under the root directory
			String fileName;
			// Keeps only the last component after this platform's separator. A path without that
			// separator is used whole.
			if (srcPath.indexOf(File.separator) != -1) { 
				fileName = srcPath.substring(srcPath.lastIndexOf(File.separator)+File.separator.length());
			} else {
				fileName = srcPath;
			}
			// The root must be registered for this stream with addSerialRootDir. The paths are
			// checked before buildPathName, so no directory is created for a rejected path.
			File targetDir = new File(rootDir.getAbsoluteFile(), dstPath);
			File target = new File(targetDir, fileName);
			// Rejects a destination path or file name that resolves outside the root, for example
			// through .. or a symbolic link, as well as a target equal to the root itself.
			if (!isWithinDir(rootDir, targetDir) || !isWithinDir(rootDir, target)
					|| isSameFile(rootDir, target)) {
				throw new IOException("File " + target.getAbsolutePath()
						+ " is outside of " + rootDir.getAbsolutePath());
			}
  		File file = buildPathName(rootDir, dstPath, fileName);
			FileOutputStream out = new FileOutputStream(file);

			try {
				// Large files are copied in MAX_READ_SIZE chunks. For example, 150000 bytes are
				// read as 65000, 65000 and a final 20000-byte buffer. readFully throws
				// EOFException if the stream ends early.
				if (fileLength >= MAX_READ_SIZE) {
				
					// read the file contents
					byte bbuf[] = new byte[MAX_READ_SIZE];
					long bytesRemaining = fileLength;
					while (bytesRemaining > 0) {
						if (bytesRemaining >= MAX_READ_SIZE) {
							in.readFully(bbuf);
							out.write(bbuf);
							bytesRemaining -= bbuf.length;
						} else {
							bbuf = new byte[(int) bytesRemaining];
							in.readFully(bbuf);
							out.write(bbuf);
							bytesRemaining -= bbuf.length;
						}
					}
				} else {
					// read the file contents
					byte bbuf[] = new byte[(int) fileLength];
					in.readFully(bbuf);
					out.write(bbuf);
				}
				out.flush();
			} finally {
				try {
					out.close();
				} catch (Exception e) {}
			}
			// Counts this reference to the new file, then records the peer so later FileRefs for
			// the same srcPath on this stream share it.
			fileRefPeer = getPeer(file);
			addDeserializedFile(in, srcPath, fileRefPeer);
		}
	} // end readObject

	/**
	 * Return true if the given file is the base directory or lies beneath it.
	 */
	private static boolean isWithinDir(File base, File f) throws IOException {
		// Canonical paths resolve .. and symbolic links. The appended separator keeps a base of
		// /root from matching /root2.
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (path.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return path.startsWith(basePath);
	}

	/**
	 * Return true if both files resolve to the same canonical path.
	 */
	private static boolean isSameFile(File a, File b) throws IOException {
		return a.getCanonicalPath().equals(b.getCanonicalPath());
	}

	/**
	 * Get the FileRefList for the given file and count this reference to it.
	 * @param file the file whose FileRefList is returned
	 */
	private FileRefList getPeer(File file) {
		FileRefList fileRefList = FileRefList.getPeer(file);
		// count this reference to the file
		fileRefList.incrementRefCount();
		return fileRefList;
	} // end getPeer
	
	/**
	 * Add a list of serial files to the static list of such files.
	 * @param out the ObjectOutputStream to use to write this serialized file list
	 * @param ht the Hashtable of serial files
	 */
	public static void addSerialFileList(ObjectOutputStream out, Hashtable ht) {
		// Entries are keyed by the stream object, and this static table keeps them until
		// removeSerialFileList is called for that stream.
		serialFileList.put(out, ht);
	} // end addSerialFileList
	
	/**
	 * Get a serial path for the given FileRef and ObjectOutputStream.
	 * @param out the ObjectOutputStream to use to write the path
	 * @param file the FileRef whose path is to be written
	 */
	public static String getSerialFilePath(ObjectOutputStream out, FileRef file) {
		Hashtable ht = (Hashtable) serialFileList.get(out);
		String path = (String) ht.get(file);
		return path;
	} // end getSerialFilePath
	
	/**
	 * Remove a serial file list from the static list.
	 * @param out the ObjectOutputStream to use to remove this serialized file list
	 */
	public static void removeSerialFileList(ObjectOutputStream out) {
		serialFileList.remove(out);
	} // end removeSerialFileList
	
	/**
	 * Add a root directory to the static list.
	 * @param in the ObjectInputStream the root directory is used for
	 * @param rootDir the root directory
	 */
	public static void addSerialRootDir(ObjectInputStream in, File rootDir) {
		rootDirectories.put(in,rootDir);
	} // end addSerialRootDir
	
	/**
	 * Get the current root directory.
	 * @param in the ObjectInputStream the root directory is used for
	 * @return the File of the root directory 
	 */
	public static File getSerialRootDir(ObjectInputStream in) {
		return (File) rootDirectories.get(in);
	} // end getSerialRootDir
	
	/**
	 * Remove a root directory from the static list.
	 * @param in the ObjectInputStream to use when removing this root directory
	 */
	public static void removeSerialRootDir(ObjectInputStream in) {
		rootDirectories.remove(in);
	} // end removeSerialRootDir
	
	/**
	 * Add a file to the list of serialized files.
	 * @param out the ObjectOutputStream to use to write this serialized file
	 * @param f the File to add to the list
	 * @return false if the file was already serialized in this stream
	 */
	public static boolean addSerializedFile(ObjectOutputStream out, File f) {
		// Vector.contains uses File.equals, which compares abstract paths. Two spellings of the
		// same file therefore count as different files.
		Vector v = (Vector) serializedFiles.get(out);
		if (v == null) {
			v = new Vector();
		}
		// File has already been serialized in this stream
		if (v.contains(f)) {
			return false;
		} 
		// File has not already been serialized in this stream, so add it
		v.addElement(f);
		serializedFiles.put(out, v);
		return true;
	} // end addSerializedFile
	
	/**
	 * Remove all entries to the list of serialized files.
	 * @param out the ObjectOutputStream to use to remove this serialized file list
	 */
	public static void removeSerializedFiles(ObjectOutputStream out) {
		serializedFiles.remove(out);
	} // end removeSerializedFiles
	
	/**
	 * Get the file listed in the given pathname from the deserialized file list.
	 * @param in the ObjectInputStream to use when checking to see if the file has 
	 * already been deserialized
	 * @param srcPath the pathname of the file whose FileRefList is returned
	 * @return the FileRefList to the actual file, or null if the file has not yet been 
	 * deserialized
	 */
	public static FileRefList getDeserializedFile(ObjectInputStream in, String srcPath) {
		// A missing table simply means nothing has been deserialized yet on this stream, so the
		// result is null.
		Hashtable ht = (Hashtable) deserializedFiles.get(in);
		if (ht == null) {
			ht = new Hashtable();
		}
		return (FileRefList) ht.get(srcPath);
	} // end getDeserializedFile
	
	/**
	 * Add the given FileRefList to the list of deserialized files.
	 * @param in the ObjectInputStream to use when checking to see if the file has 
	 * already been deserialized
	 * @param srcPath the source pathname of the file added to the list
	 * @param frl the FileRefList of the file added to the list
	 */
	public static void addDeserializedFile(ObjectInputStream in, String srcPath, FileRefList frl) {
		// Creates the per-stream table on the first add. removeDeserializedFiles discards it.
		Hashtable ht = (Hashtable) deserializedFiles.get(in);
		if (ht == null) {
			ht = new Hashtable();
		}
		ht.put(srcPath, frl);
		deserializedFiles.put(in, ht);
	} // end addDeserializedFile
	
	/**
	 * Remove deserialized file list entry from list of deserialized file lists.
	 * @param in the ObjectInputStream to use when checking to see if the file has 
	 * already been deserialized
	 */
	public static void removeDeserializedFiles(ObjectInputStream in) {
		deserializedFiles.remove(in);
	} // end removeDeserializedFiles
	
	
} // end class FileRef
