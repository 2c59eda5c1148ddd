package org.mitre.pam.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.Reporter;

/**
 *  Various copy utilites.
 */
public class StreamCopy {
	private static final int BUF_SIZE = 4096;

	/**
	 * Copy all data from in to out, then close both.
	 */

	public static void copyFully(InputStream in, OutputStream out)
			throws IOException {
		copyFully(in, out, true);
	}

	/**
	 * Reads in to its end on a daemon thread and closes it, so a child process never blocks on a
	 * full pipe. The thread is returned for callers that wait for it.
	 */
	public static Thread drainInBackground(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				try {
					copyFully(in, OutputStream.nullOutputStream());
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Copy all data from in to out. If close, close both
	 */

	public static void copyFully(InputStream in, OutputStream out, boolean close)
			throws IOException {
		try {
			BufferedInputStream bin = new BufferedInputStream(in, BUF_SIZE);

			byte[] buf = new byte[BUF_SIZE];
			int bytesRead = 0;
			while ((bytesRead = bin.read(buf)) > 0) {
				out.write(buf, 0, bytesRead);
			}

			// Flush so data reaches out even when the streams are left open.
			out.flush();
		} finally {
			// Close failures are swallowed so an exception from the copy is the one that
			// propagates. out is closed before in.
			if (close) {
				try {
					out.close();
				} catch (IOException e) {
				}

				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		int bufSize = 8192; // 8 k
		if (!from.exists()) {
			throw new IOException("Attempt to copy nonexisting file: "
					+ from.getAbsolutePath());
		}

		FileInputStream fin = null;
		FileOutputStream fout = null;

		try {
			// If opening 'to' fails, fin is still closed in the finally block.
			fin = new FileInputStream(from);
			fout = new FileOutputStream(to);

			int bytesRead;
			byte[] buf = new byte[bufSize];

			do {
				bytesRead = fin.read(buf, 0, bufSize);
				if (bytesRead > 0) {
					fout.write(buf, 0, bytesRead);
				}
			} while (bytesRead > 0);
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
				}
			}

			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Open this file and store its first token, made of digits, in each
	 * element of returnTokens.
	 */
	public static void getFirstTokensFromFile(File file, String[] returnTokens) {
		// A missing file leaves returnTokens unchanged.
		if (!file.exists())
			return;

		FileReader reader = null;
		try {
			// Each element reopens the file and reads from its start, so every element receives
			// the same token.
			for (int i = 0; i < returnTokens.length; i++) {
				reader = new FileReader(file);
				StreamTokenizer st = new StreamTokenizer(reader);
				// After the reset, only digits form words. A file not starting with a digit yields
				// an ordinary-character token and a null sval.
				st.resetSyntax();
				st.wordChars('0', '9');
				st.nextToken(); // assume st.ttype == st.TT_WORD
	
				returnTokens[i] = st.sval;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Open the file and look for its version. If the version does not match,
	 * make a new set of files from the given zip file.
	 */
	public static void makeASupportDir(ExecToController exec, String whichDir,
			String whichVersion, String versionFileName, File zipFile) {
		Reporter reporter = exec.getExecAsAgent().getReporter();
		File versionFile = new File(ExecGlobal.getSupportDir(whichDir),
				versionFileName);

		String[] token = new String[1]; // just need one token

		StreamCopy.getFirstTokensFromFile(versionFile, token);

		// A missing or unreadable version token counts as a mismatch and forces a copy.
		boolean needToCopy = ((token[0] == null) || (!token[0]
				.equals(whichVersion)));

		if (needToCopy) {
			try {
				if (token[0] == null)
					reporter.log("Creating support directory " + whichDir);
				else
					reporter.log("Recreating support directory " + whichDir);

				// must copy files now
				StreamCopy.copySupportDirFromZipFile(whichDir, zipFile,
						reporter);
			} catch (Exception e) {
				// Failures are reported rather than thrown, so the caller continues without the
				// support files.
				reporter.reportException(e);
			}
		}
	}

	public static void copySupportDirFromZipFile(String supportSubdir,
			File zipFileExisting, Reporter reporter) throws IOException {
		if (!zipFileExisting.exists())
			throw new IOException("Required support file does not exist: "
					+ zipFileExisting.getName());

		if (!zipFileExisting.isFile())
			throw new IOException(
					"Specified support filename is not a file: "
							+ zipFileExisting.getName());

		String expandedSubDirName = "0supportDir/" + supportSubdir;

		ExecGlobal.getSupportDir(supportSubdir);

		// copy name-matching entries from the zipFile to files in support
		// sub-directory
		ZipFile zipFile = new ZipFile(zipFileExisting);
		ZipEntry entry;
		String name;

		/*
		 * scan the zip-file entries for our subDir name. No cost because we
		 * have to scan the directory, anyway
		 */

		try {
			for (Enumeration entries = zipFile.entries(); entries
					.hasMoreElements();) {
				entry = (ZipEntry)entries.nextElement();

				// Parent directories are created when each file is copied.
				if (entry.isDirectory())
					continue; // don't bother with directores; they are implied

				name = entry.getName();
				if (name.startsWith(expandedSubDirName)) {
					copyEntryToSupportDir(zipFile, entry, supportSubdir, reporter);
				}
			}
		} finally {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
		}
	}

	/*
	 * name within the zip file is 0supportDir/supportSubdir/... In the
	 * filesystem it is supportDir/supportSubdir/...
	 */
	private static void copyEntryToSupportDir(ZipFile zipFile, ZipEntry entry,
			String supportSubdir, Reporter reporter) throws IOException {
		File subdir = ExecGlobal.getSupportDir();
		String name = entry.getName();
		// For example, "0supportDir/fonts/a.txt" becomes "fonts/a.txt" under the support
		// directory.
		String justTheSub = name.substring("0supportDir/".length());

		if (File.separatorChar != '/')
			justTheSub = justTheSub.replace('/', File.separatorChar);

		File newFile = new File(subdir, justTheSub);
		// Entries whose canonical path leaves the support directory, for example through "..", are
		// refused before any file is written.
		if (!isWithinDir(subdir, newFile))
			throw new IOException("Support file entry is outside the support directory: "
					+ name);

		// does justTheSub contain a subdir?
		int subdirIndex = justTheSub.lastIndexOf(File.separatorChar);
		if (subdirIndex >= 0) {
			// create the subdir underneath the support dir, if not there
			File newSubdir = new File(subdir, justTheSub.substring(0,
					subdirIndex));
			if (!newSubdir.exists())
				newSubdir.mkdirs();
		}

		reporter.log("Creating support file " + justTheSub);
		// copyFully closes both the entry stream and the file.
		copyFully(zipFile.getInputStream(entry), new FileOutputStream(newFile));
	}

	private static boolean isWithinDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "support2" matching the prefix "support".
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
}
