package org.mitre.pam.executive;

import java.io.File;
import java.util.Observable;

import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.store.FileNotLocalException;

/**
 * Global exec option keys, state names and directory helpers.
 */
public class ExecGlobal extends Observable {

	public static final String AVAILABLE_DEBUG_KEYS = "availableDebugKeys";
	public static final String TRACE_MSG_FLOW = "debugMessageFlow";

	/**
	 * Names and states reported to observers of the Exec status.
	 */
	public static String LAST_NEW_AGENT = "lastNewAgent";
	public static String LAST_DELETED_AGENT = "lastDeletedAgent";
	public static String LAST_CONNECTION_CREATE_DESTROY_LONG = "lastMakeOrBreakConnectionLong";
	public static String JUGGLER_SCHEDULER = "JugglerScheduler";
	public static String PIM_EXECUTER = "PIM Executor";
	public static String DIM_EXECUTER = "DIM Executor";
	public static String EXECUTIVE = "Executive";
	public static String START_GC = "executive.start gc";
	public static String END_GC = "executive.end gc";
	public static String START_CHECKPOINT = "executive.start checkpoint";
	public static String END_CHECKPOINT = "executive.end checkpoint";
	public static String STATE = "runState";
	public static String STARTING = "executive.starting";
	public static String WORKING = "executive.working";
	public static String IDLE = "executive.idle";
	public static String SHUTTING_DOWN = "executive.shutting down";
	public static String TICK = "executive.tick";

	/**
	 * this is the top directory under which the execs working files are placed
	 */
	public static final String WORKING_DIR_ROOT = "workingDirRoot";
	/**
	 * this is the root url under which the execs working files path starts when
	 * considered as a url
	 */
	public static final String WORKING_DIR_URL_ROOT_NAME = "workingDirURLRoot";
	/**
	 * this is the root url under which the support files can be accessed
	 * by this node
	 */
	public static final String SUPPORT_DIR_URL_ROOT_NAME = "supportDirURLRoot";
	/**
	 * root of the support files folder
	 */
	public static final String SUPPORT_DIR_ROOT = "supportDirRoot";
	/**
	 * if true, products created are marked persistent
	 */
	public static final String PERSISTENT_PRODUCT = "persistentProduct";
	public static final String DEF_CKPT_FILE_NAME = "ckpt.txt";
	/**
	 * full path of checkpoint files
	 */
	public static final String CHECK_POINT_DIR = "CheckPointDirectory";
	/**
	 * number of processors used in Pim executor thread pool
	 */
	public static final String PIM_THREAD_COUNT = "PIMThreadCount";
	/**
	 * number of processors used in Dim executor thread pool
	 */
	public static final String DIM_THREAD_COUNT = "DIMThreadCount";
	public static final String CONCURRENCY_LIMIT = "concurrencyLimit";
	public static final String ACTIVE_FILEREF_COUNT = "activeFileRefCount";
	public static final String PROTOCOL_AND_HOST = "protocolAndHost";
	public static final String LAST_CHECKPOINT_LONG = "lastCheckpointLong";
	public static final String LAST_CHECKPOINT_DATE = "lastCheckpointDate";
	public static final String SERVER_PORT_NUMBER = "serverPortNumber";
	public static final String DEBUG_KEY = "debugKey";
	public static final String DEBUG_VERBOSE_KEY = "debugVerboseKey";
	/**
	 * used to distinguish this exec from other peer execs
	 */
	public static final String EXEC_ID = "id";

	/**
	 * SMTP host used for email event reporting
	 */
	public static final String DEFAULT_SMTP_HOST_NAME = "defaultSmtpHostName";
	public static final String PROXY_HOST = "proxyHost";
	public static final String PROXY_PORT = "proxyPort";

	public static final String PEER_PROTOCOL_HOST_PORT = "peerProtocolHostAndPort";

	public static final String EXEC_STARTED_FROM_FILE = "startedFromConfigFile";

	/**
	 * Holds the controller returned by getExec; it stays null until it is assigned.
	 */
	protected static ExecToController execSingleton = null;

	/**
	 * Every getter below reads this, so it must be set before any of them is called.
	 */
	static Memento execOptions = null;

	public static final String COMMITTED = "executive.committed";

	/**
	 * when deleting agents and products, write deleted file names to log.
	 */
	public static final String LOG_DELETED_FILES = "logFileDeletions";
	/**
	 * for this build, minimum BERT version
	 */
	public static final String MIN_BERT_VERSION = "minimumBertVersion";
	/**
	 * name or email address of the BERT administrators
	 */
	public static final String BERT_ADMINS_NAME = "bertAdministratorName";

	public static final String IPAM_ACCESS_FOLKS = "pamAccess";

	public static ExecToController getExec() {
		return execSingleton;
	}

	/**
	 * A missing or non-numeric port option yields 0, because Integer.parseInt throws
	 * NumberFormatException for both.
	 */
	public static int getServerPortNumber() {
		try {
			return Integer.parseInt((String) execOptions
					.getProperty(SERVER_PORT_NUMBER));
		} catch (NumberFormatException exc) {
			return 0;
		}
	}

	public static String getWorkingDirURLRoot() {
		return (String) execOptions.getProperty(WORKING_DIR_URL_ROOT_NAME);
	}

	public static String getSupportDirURLRoot() {
		return (String) execOptions.getProperty(SUPPORT_DIR_URL_ROOT_NAME);
	}
	public static String getProtocolHostNoPort() {
		return (String) execOptions.getProperty(PROTOCOL_AND_HOST);
	}

	/**
	 * Joins the host option and the port option with a colon; a missing option appears as the text
	 * "null".
	 */
	public static String getProtocolHostAndPort() {
		return new StringBuffer(String.valueOf(execOptions
				.getProperty(PROTOCOL_AND_HOST))).append(":").append(
				(String) execOptions.getProperty(SERVER_PORT_NUMBER)).toString();
	}

	public static String getPeerProtocolHostAndPort() {
		return (String) execOptions.getProperty(PEER_PROTOCOL_HOST_PORT);
	}

	/**
	 * Creates the checkpoint directory on demand. A failing mkdirs is not reported, so the
	 * returned File may not exist.
	 */
	public static File getCheckPointDir() {
		File checkPtDir = new File((String) execOptions
				.getProperty(CHECK_POINT_DIR));
		if (!checkPtDir.isDirectory()) {
			checkPtDir.mkdirs();
		}
		return checkPtDir;
	}

	/**
	 * Creates both the working root and the sub directory if they are absent.
	 */
	public static File g_getWorkingDir(String subDir) {
		File wd = new File((String) execOptions.getProperty(WORKING_DIR_ROOT));
		if (!wd.isDirectory()) {
			wd.mkdirs();
		}
		File dir = new File(wd, subDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File g_getWorkingDir() {
		File wd = new File((String) execOptions.getProperty(WORKING_DIR_ROOT));
		if (!wd.isDirectory()) {
			wd.mkdirs();
		}
		return wd;
	}

	/**
	 * Only the directory is created here, not the checkpoint file itself.
	 */
	static File getCheckPointFile() {
		File checkPtDir = getCheckPointDir();
		return new File(checkPtDir, DEF_CKPT_FILE_NAME);
	}

	public static File getSupportDir() {
		File supportDir = new File((String) execOptions
				.getProperty(SUPPORT_DIR_ROOT));
		if (!supportDir.isDirectory()) {
			supportDir.mkdirs();
		}
		return supportDir;
	}

	public static File getSupportDir(String subDir) {
		File sd = getSupportDir();
		File dir = new File(sd, subDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The working directory is tested before the support directory, so a file under both gets a
	 * working-dir url. For a working dir of /w and file /w/a/b.txt the result is the working url
	 * root followed by "/a/b.txt".
	 */
	public static String getURLFromFile(File file) throws FileNotLocalException {
		String path = file.getAbsolutePath();
		String wdPath = g_getWorkingDir().getAbsolutePath();
		String sdPath = getSupportDir().getAbsolutePath();
		StringBuffer urlBuf = null;
		int startPos = 0;
		if (isUnder(path, wdPath)) {
			urlBuf = new StringBuffer(getWorkingDirURLRoot());
			startPos = wdPath.length();
		} else if (isUnder(path, sdPath)) {
			urlBuf = new StringBuffer(getSupportDirURLRoot());
			startPos = sdPath.length();
		} else {
			throw new FileNotLocalException(file);
		}
		// skip the separator following the root path
		if (startPos < path.length()) {
			startPos++;
			urlBuf.append('/');
			urlBuf.append(path.substring(startPos));
		}
		// Directories end with a trailing slash.
		if (file.isDirectory()) {
			urlBuf.append('/');
		}
		String fileUrl = urlBuf.toString();
		// On platforms whose separator is not '/', for example '\', the separators are turned into
		// url slashes.
		if (File.separatorChar != '/')
			fileUrl = fileUrl.replace(File.separatorChar, '/');
		return fileUrl;
	}

	/**
	 * true if the file lies under the working or support directory, i.e. a url
	 * can be created for it
	 */

	private static boolean isUnder(String path, String root) {
		return path.equals(root)
				|| path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
	}

	public static boolean fileHasURL(File file) {
		// This uses the same prefix tests as getURLFromFile, so true here means that call will not
		// throw FileNotLocalException. Both calls may create the two root directories.
		String path = file.getAbsolutePath();
		String wdPath = g_getWorkingDir().getAbsolutePath();
		String sdPath = getSupportDir().getAbsolutePath();
		if (isUnder(path, wdPath)) {
			return true;
		} else if (isUnder(path, sdPath)) {
			return true;
		} else {
			return false;
		}
	}

}
