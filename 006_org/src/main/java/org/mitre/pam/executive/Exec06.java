package org.mitre.pam.executive;

import Acme.Serve.SampleServlet;
import Acme.Serve.Serve;
import Acme.Serve.TestServlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;

import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.monitor.SrvBadReq;
import org.mitre.pam.monitor.ToolPicker;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pam.util.alarm.Alarm;
import org.mitre.pam.util.alarm.AlarmFrame;
import org.mitre.pdif.eventParser.BadPDIFException;

/**
 * second tier main executive: loads plugins, runs the web service
 * and manages the admin tool picker.
 */

public class Exec06 extends Exec04 implements ExecToController
{
	public Exec06()
	{
		super();
	}

	private String execStartedString = "";
	private boolean inPlugin;
	///////////////////////////////////////////////////////////////////////////
	//  How we initialize
	//////////////////////////////////////////////////////////////////////////////
	protected void init()
	{
		// Must set globals first
		ExecGlobal.execSingleton = this;
		super.init();

		defineModuleAlias("checkpoint",       "org.mitre.pam.daemon.CheckpointDaemon");
		defineModuleAlias("logFilter",        "org.mitre.pam.daemon.LogFilter");
		defineModuleAlias("exceptionChecker", "org.mitre.pam.daemon.ExceptionChecker");
		defineModuleAlias("remoteAgentEditor","org.mitre.pam.rmi.editor.EditorDaemon");
		defineModuleAlias("memo",			  "org.mitre.pam.daemon.Memo");
		defineModuleAlias("dictionary",		   "org.mitre.pam.daemon.Dict");
		defineModuleAlias("deleteExpiredAgents","org.mitre.pam.daemon.DeleteOnceAgents"); // Delete agents that has been deleted
	}
	//////////////////////////////////////////////////////////////////////////////
	// Utilities and commands
	//////////////////////////////////////////////////////////////////////////////
	public File getDefaultCheckPointFile()
	{
		return ExecGlobal.getCheckPointFile();
	}

	/**
	 * Starts the exec from the given config file.
	 * @param configFile the configuration file, or null for none
	 */
	public void startFromConfig(File configFile, String[] cmdLineArgs)
	{
		startFromConfig(configFile, true, cmdLineArgs);
	}

	/**
	 * Starts the exec from the given config file.
	 * @param configFile the configuration file, or null for none
	 */
	public void startFromConfig(File configFile, boolean useGui, String[] cmdLineArgs)
	{
		// no need to be re-entrant
		if (inPlugin) return;
		// Set before any plugin phase, so a nested call from a plugin returns at once.
		inPlugin = true;
		// The log frame is made before the plugins load so their output is visible.
		if (useGui) makeAlarmFrame();
		scanAndLoadPlugins1(useGui, cmdLineArgs);  // So plugins can decide whether they load
		scanAndLoadPlugins2(useGui, cmdLineArgs);  // So the plugin can add module aliases
		///////////////////////////////////////////////////
		// Load Configuration File and do config stuff.
		///////////////////////////////////////////////////
		if (configFile == null)
		{
			execStartedString = "(no configuration file)";
			setProperty("startedFromConfigFile", "");
		}
		else
		{
			execStartedString = new StringBuffer("from ").append(configFile.toString()).toString();
			setProperty("startedFromConfigFile", configFile.toString());
			reporter.log(new StringBuffer("Exec starting ").append(execStartedString).toString());
			Reader configStream = null;
			try
			{
				// 1) open the configuration file.
				File ssInfoFile = new File(ExecGlobal.getSupportDir(),"sourcesinkinfo.txt");
				// The source/sink info is optional and is loaded before the config so the load can
				// use it.
				if (ssInfoFile.exists())
				{
					FileReader ssReader = new FileReader(ssInfoFile);
					try
					{
						sourceSinkInfo.load(ssReader);
					}
					finally
					{
						ssReader.close();
					}
				}
				// The file is read twice because validatePDIF consumes the reader. A fresh reader
				// is opened for load.
				configStream = new BufferedReader(new FileReader(configFile), 500);
				PAMLoad ps=new PAMLoad(this);
				// 2) Verify that this conforms to the structure PDIF
				ps.validatePDIF(configStream);
				configStream.close();
				configStream = new BufferedReader(new FileReader(configFile), 500);
				ps.load(configStream);
				// now close the configuration file.
				configStream.close();
				configStream = null;
				// The saved product store lives in the same directory as the config file, under a
				// name derived from the config file's name. A config file given without a
				// directory yields a relative store file.
				ps.loadSavedProduct(new File(configFile.getParent(), makeProductStoreName(configFile.getName())));
			}
			catch (Exception e)
			{
				// Load failures are reported, not thrown. Startup still sets the proxy and runs
				// plugin phases 3 to 5.
				reporter.reportException(e);
			}
			finally
			{
				if (configStream != null)
				{
					try
					{
						configStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		// if the proxyHost and proxyPort are now set into the exec's property table, put that info into the system properties
		// so external routines can verify that there may be a proxy
		String proxyHost = getProperty("proxyHost");
		String proxyPort = getProperty("proxyPort");
		if (proxyHost != null && proxyHost.length() > 0)
		{
			Properties p = System.getProperties();
			p.put("proxyHost", proxyHost);
			p.put("proxyPort", proxyPort);
			p.put("proxySet", "true");
			reporter.log(new StringBuffer("Using proxyHost=").append(proxyHost).append(",  proxyPort=").append(proxyPort).toString());
		}
		reporter.log(new StringBuffer("Exec started ").append(execStartedString).toString());
		scanAndLoadPlugins3(useGui, cmdLineArgs);   // Plugins can make wizards here.
		scanAndLoadPlugins4(useGui, cmdLineArgs);   // defineServlets
		scanAndLoadPlugins5(useGui, cmdLineArgs);   // plugins GUIs
		inPlugin = false;
		// Phases iterate classList, so emptying it here means no plugin phase can run again.
		classList.setSize(0);  // release memory for GC
		// The checkpoint thread starts only after every plugin phase has run.
		checkPointThread.start();  // start the checkpoint thread
	}
	///////////////////////////////////////////////////////////////////////////
	// Each jar or zip file on the class path whose base name is a class that
	// implements IPamPlugin is loaded as a plugin, in five phases:
	//  1) decide whether to load, make the support directory
	//  2) define modules
	//  3) run wizards
	//  4) define servlets
	//  5) define GUIs
	///////////////////////////////////////////////////////////////////////////
	private Vector classList=new Vector(10);
	private static Class iPAMPluginClass;
	private void scanAndLoadPlugins1(boolean useGui, String[] cmdLineArgs)
	{
		Properties sysProps = System.getProperties();
		StringTokenizer st=new StringTokenizer(sysProps.getProperty("java.class.path", ""), File.pathSeparator);
		// Look for plugin classes named after the jar and zip files on the class path.
		while (st.hasMoreElements())
		{
			// proceses one component of the classpath if it happens to be a
			// JAR or ZIP file.
			String oneFile = st.nextToken();
			String lowerFile = oneFile.toLowerCase();
			// Worked example: for "/lib/my.pkg.Plugin.jar", head is 4 and tail is 18, so classRoot
			// is "my.pkg.Plugin". The jar base name must therefore be a fully qualified class
			// name. The extension match is case-insensitive, but the class name is cut from the
			// original text.
			int tail = lowerFile.indexOf(".jar");
			int head = lowerFile.lastIndexOf(File.separator);
			if (tail == -1) tail = lowerFile.indexOf(".zip");
			// head < tail keeps only entries whose first ".jar" (or, failing that, ".zip") lies
			// after the last separator. Directories and other entries are skipped.
			if (tail >= 0 && head < tail)
			{
				// this is a jar or Zip file, try the class named after it
				String classRoot=oneFile.substring(head + 1, tail);
				try
				{
					// Class-path archives with no matching class are skipped silently.
					Class pluginClass = Class.forName(classRoot);
					// skip classes already found, see if it's an IPamPlugin
					if (!classList.contains(pluginClass) && validPlugin(pluginClass))
					{
						// we have a viable class, add it to the list of known plugins
						classList.addElement(pluginClass);
						// now we have a new plugin class, we prepare the class for available functions
						activatePlugin(pluginClass, useGui, 1, cmdLineArgs, new File(oneFile));
					}
				}
				catch (ClassNotFoundException e)
				{
				}
			}
		}
	}
	private void scanAndLoadPlugins2(boolean useGui, String[] cmdLineArgs)
	{
		// A stage in loading plug-ins.
		Enumeration e=classList.elements();
		while (e.hasMoreElements())
		{
			// now we have a new plugin class, we prepare the class for available functions
			activatePlugin((Class)e.nextElement(), useGui, 2, cmdLineArgs, null);
		}
	}
	private void scanAndLoadPlugins3(boolean useGui, String[] cmdLineArgs)
	{
		// A 3rd phase in loading plug-ins, after the configuration has loaded.
		Enumeration e=classList.elements();
		while (e.hasMoreElements())
		{
			// now we have a new plugin class, we prepare the class for available functions
			activatePlugin((Class)e.nextElement(), useGui, 3, cmdLineArgs, null);
		}
	}
	private void scanAndLoadPlugins4(boolean useGui, String[] cmdLineArgs)
	{
		// A 4th stage in loading plug-ins.
		Enumeration e=classList.elements();
		while (e.hasMoreElements())
		{
			// now we have a new plugin class, we prepare the class for available functions
			activatePlugin((Class)e.nextElement(), useGui, 4, cmdLineArgs, null);
		}
	}
	private void scanAndLoadPlugins5(boolean useGui, String[] cmdLineArgs)
	{
		Enumeration e=classList.elements();
		while (e.hasMoreElements())
		{
			// now we have a new plugin class, we prepare the class for available functions
			activatePlugin((Class)e.nextElement(), useGui, 5, cmdLineArgs, null);
		}
	}
	private boolean validPlugin(Class item)
	{
		// The interface class is looked up once and cached for all later checks.
		if (iPAMPluginClass == null)
		{
			try
			{
				iPAMPluginClass = Class.forName("org.mitre.pam.interfaces.IPamPlugin");
			}
			catch (ClassNotFoundException e)
			{
				reporter.reportException(e);
				return false;
			}
		}
		// get the list of all interfaces this class interfaces too.
		Class [] list = item.getInterfaces();
		// Only interfaces the class names directly count. A plugin that gets IPamPlugin through a
		// superclass or a subinterface is not accepted.
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] == iPAMPluginClass) return true;
		}
		return false;
	}
	/**
	 * Parameter types used to find the reflective plugin hooks by exact signature.
	 */
	private static final Class STRING_ARRAY_CLASS = new String[0].getClass();
	private static final Class FILE_CLASS = new File("").getClass();
	/**
	 * Hooks are found with getDeclaredMethod and invoked with a null receiver. Each hook must
	 * therefore be static, declared on the plugin class itself rather than inherited, and take
	 * exactly (ExecToController), (ExecToController, String[]) or (ExecToController, File).
	 */
	private void activatePlugin(Class plugin, boolean useGui, int phase, String[] cmdLineArgs, File fileArgument)
	{
		Class[] noArgClass = new Class[0];
		Class[] oneArgClass = new Class[1];
		Class[] twoArgClass = new Class[2];
		Class[] fileClass = new Class[2];

		Object[] noArg = new Object[0];
		Object[] oneArg = new Object[1];
		Object[] twoArg = new Object[2];
		Object[] fileArgs = new Object[2];
		try
		{
			oneArg[0] = this;
			oneArgClass[0] = Class.forName("org.mitre.pam.interfaces.ExecToController");
			twoArgClass[0] = oneArgClass[0];
			twoArgClass[1] = STRING_ARRAY_CLASS;
			twoArg[0] = this;
			twoArg[1] = cmdLineArgs;
			fileClass[0] = oneArgClass[0];
			fileClass[1] = FILE_CLASS;
			fileArgs[0] = this;
			fileArgs[1] = fileArgument;
		}
		catch (ClassNotFoundException e)
		{
			// On failure the argument arrays keep null entries; hook lookups then fail and are
			// handled per phase.
			System.out.println(e);
		}
		try
		{
			switch (phase)
			{
			case 1:
				// stage 1 - see if we're allowed to load
				String version = "";
				try
				{
					// The version is optional and only decorates the log line; e.g. "1.2" becomes
					// " (1.2)".
					version = (String)plugin.getDeclaredMethod("getImplementationVersion", noArgClass).invoke(null, noArg);
					version = new StringBuffer(" (").append(version).append(")").toString();
				}
				catch (Exception e)
				{
				}
				Boolean validLoad = null;
				try
				{
					// isOkToLoad is the one required hook. Any failure here, including its
					// absence, is reported and ends phase 1 for this class.
					validLoad = (Boolean)plugin.getDeclaredMethod("isOkToLoad", twoArgClass).invoke(null, twoArg);
				}
				catch (Exception e)
				{
					reporter.reportException(e);  // lets the user see this problem
					classList.removeElement(plugin);
					return;
				}
				// A null return from isOkToLoad counts as a refusal to load.
				if (Boolean.TRUE.equals(validLoad))
				{
					// Go forth and load this plugin
					reporter.log(new StringBuffer("loading ").append(plugin.getName()).append(version).toString());
					// let the plugin make its support directory
					try
					{
						// A plugin with no makeSupportDirIfNeeded hook still loads.
						plugin.getDeclaredMethod("makeSupportDirIfNeeded", fileClass).invoke(null, fileArgs);
					}
					catch (NoSuchMethodException e)
					{
						// run on, if no support dir needed
					}
					catch (Exception e)
					{
						reporter.reportException(e);  // lets the user see this problem
					}
				}
				else
				{
					// Do not load this plugin
					reporter.log(new StringBuffer("not loading ").append(plugin.getName()).append(version).toString());
					// Removing the class here keeps it out of phases 2 to 5. It runs during the
					// class-path scan, not while an Enumeration over classList is open.
					classList.removeElement(plugin);
					return;
				}
				break;
			case 2:
				// stage 2 - define modules
				try
				{
					// As in every later phase, a missing hook is skipped silently. Any other
					// failure is reported, and the remaining plugins still run.
					plugin.getDeclaredMethod("defineModules", oneArgClass).invoke(null, oneArg);
				}
				catch (NoSuchMethodException e)
				{
				}
				catch (Exception e)
				{
					reporter.reportException(e);  // lets the user see this problem
				}
				break;
			case 3:
				// 3 - run wizards, only when using the GUI
				if (useGui)
				{
					try
					{
						plugin.getDeclaredMethod("runWizards", oneArgClass).invoke(null, oneArg);
					}
					catch (NoSuchMethodException e)
					{
					}
					catch (Exception e)
					{
						reporter.reportException(e);
					}
				}
				break;
			case 4:
				//4) define servlets
				try
				{
					plugin.getDeclaredMethod("defineServlets", oneArgClass).invoke(null, oneArg);
				}
				catch (NoSuchMethodException e)
				{
				}
				catch (Exception e)
				{
					reporter.reportException(e);  // lets the user see this problem
				}
				break;
			case 5:
				// 5) define GUIs, only when using the GUI
				if (useGui)
				{
					try
					{
						plugin.getDeclaredMethod("defineGUIs", oneArgClass).invoke(null, oneArg);
					}
					catch (NoSuchMethodException e)
					{
					}
					catch (Exception e)
					{
						reporter.reportException(e);
					}
				}
				break;
			default:
			}
		}
		catch (Exception e)
		{
			reporter.reportException(e);
		}
	}
	////////////////////////////////////////////////////////////////////
	// modifyFromPDIFString
	////////////////////////////////////////////////////////////////////
	/**
	 * perform a system reconfiguration.
	 * @return null if all is well, some kind of error otherwise
	 */
	public String modifyFromPDIFString(String modString)
	{
		File modFile=null;
		File execwd = ExecGlobal.g_getWorkingDir("exec");
		FileOutputStream fout=null;
		try
		{
			// The text goes through a uniquely named file in the exec working directory because
			// PAMLoad reads from a Reader over a file. The finally block deletes that file on
			// every path.
			modFile=new File(execwd, FileRef.getNewFileId());
			fout=new FileOutputStream(modFile);
			PrintWriter p=new PrintWriter(fout);
			// println adds a line separator after the text.
			p.println(modString);
			p.flush();
			if (fout != null) fout.close();
		}
		catch (IOException e)
		{
			return e.toString();
		}
		try
		{
			Reader configStream=null;
			try
			{
				configStream=new FileReader(modFile);
				PAMLoad ps=new PAMLoad(this);
				ps.validatePDIF(configStream);
				configStream.close();
				configStream=new FileReader(modFile);
				ps.load(configStream);
			}
			catch (IntegrityException ie) { return ie.toString(); }
			catch (org.mitre.pdif.eventParser.BadPDIFException bpe) {return bpe.toString();}
			catch (FileNotFoundException fnf) { return fnf.toString(); }
			catch (IOException ioe) { return ioe.toString(); }
			finally
			{
				if (configStream != null)
				{
					try
					{
						configStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		finally
		{
			if (modFile != null) modFile.delete();
		}
		// Null means validated and loaded. Otherwise the exception text is returned instead of
		// being thrown.
		return null;
	}
	////////////////////////////////////////////////////////////////////
	// Other command  utilities
	////////////////////////////////////////////////////////////////////
	/**
	 * @param milliSecondsBack front of the start time window of the search
	 */
	public void filterExceptions(long milliSecondsBack, File file)
	{
		Alarm.filterExceptions(milliSecondsBack, file);
	}
	public void filterLog(int eraseAllBeforeDays, int eraseAllButExceptionsBeforeDays)
	{
		Alarm.filterLog(eraseAllBeforeDays, eraseAllButExceptionsBeforeDays);
	}
	////////////////////////////////////////////////////////////////////
	// startup utilities
	////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	// The web service started by the exec also serves the sample servlet
	// and the TestServlet.
	/////////////////////////////////////////////////////////////////////////
	private void initWebService()
	{
		serve = new Serve(ExecGlobal.getServerPortNumber(), reporter);
		Servlet ts = new TestServlet();
		serve.addServlet("/SampleServlet", new SampleServlet());
		serve.addServlet("/TestServlet", ts);
		// One TestServlet instance serves both the exact path and everything below it.
		serve.addServlet("/TestServlet/*", ts);
	}
	public void addServlet(String path, javax.servlet.http.HttpServlet servlet)
	{
		try
		{
			// The server is created lazily, so servlets can be added before listening starts.
			// Failures are reported, not thrown.
			if (serve == null) initWebService();
			serve.addServlet(path, servlet);
		}
		catch (Exception e)
		{
			reporter.reportException(e);
		}
	}
	/**
	 * Listens to the network, servicing incoming messages from other
	 * PAMs and UIs.
	 */
	public void listenForWebConnections() throws java.io.IOException
	{
		addServlet("*", new SrvBadReq());    // This shuts the back door on other files
		// now make sure we know our localhost identity.
		String protnhost = ExecGlobal.execOptions.getProperty("protocolAndHost");
		if (protnhost == null || protnhost.length() == 0)
		{
			try
			{
				// Use the symbolic host name; this requires a DNS lookup which can
				// delay us or fail without network access.
				ExecGlobal.execOptions.setProperty("protocolAndHost", new StringBuffer("http://").append(java.net.InetAddress.getLocalHost().getHostName()).toString());
				// The peer address carries the port this web service listens on.
				ExecGlobal.execOptions.setProperty("peerProtocolHostAndPort", new StringBuffer("http://").append(java.net.InetAddress.getLocalHost().getHostName()).append(":").append(ExecGlobal.getServerPortNumber()).toString());
			}
			catch (Exception e)
			{
				// if we can't get the symbolic name, go with the numeric name and log it.
				try
				{
					String addr = java.net.InetAddress.getLocalHost().getHostAddress();
					ExecGlobal.execOptions.setProperty("protocolAndHost", new StringBuffer("http://").append(addr).toString());
					ExecGlobal.execOptions.setProperty("peerProtocolHostAndPort", new StringBuffer("http://").append(java.net.InetAddress.getLocalHost().getHostAddress()).append(":").append(ExecGlobal.getServerPortNumber()).toString());
					reporter.log(new StringBuffer("Can't identify symbolic host name, will use numeric net host address ").append(addr).toString());
				}
				catch (java.net.UnknownHostException e2)
				{
					// this Exec cannot get an IP address, protocolAndHost stays unset
					reporter.log("Problem accessing localhost TCP/IP information");
					reporter.reportException(e2); // lets the user see this problem
				}
			}
		}
		if (serve == null) initWebService();
		serve.startAcceptingConnections(ExecGlobal.getServerPortNumber());
		// check that the web service is really servicing directories for clients.
		java.net.URL testurl = null;
		boolean success = false;
		try
		{
			// This fetches a support file through the server just started; any 2xx status counts
			// as access. A null peer address becomes the text "null", which fails URL parsing and
			// is reported.
			testurl = new URL(new StringBuffer(String.valueOf(ExecGlobal.getPeerProtocolHostAndPort())).append(ExecGlobal.getSupportDirURLRoot()).append("/help/doNotDelete.txt").toString());
			reporter.log("Validating access to support directory via the web service");
			java.net.HttpURLConnection connection = (HttpURLConnection)testurl.openConnection();
			try
			{
				int code = connection.getResponseCode();
				if (code >= 200 && code < 300) success = true;
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			reporter.reportException(e);
		}
		if (success)
		{
			reporter.log("Web service access ok.");
		}
		else
		{
			// sometimes network setups prevent this from working.  this is beneign for
			// single computer use.
			String supportDir = getProperty("supportDirURLRoot");
			String workingDir = getProperty("workingDirURLRoot");
			reporter.warning(new StringBuffer("Can not access ").append(testurl)
							 .append("\n\t")
							 .append(supportDir)
							 .append(" and ")
							 .append(workingDir)
							 .append(" should both be accessible via the web server")
							 .toString());
		}
	}
	////////////////////////////////////////////////////////////////////
	// stuff that manages the edit, view, admin UI
	////////////////////////////////////////////////////////////////////
	// installed tools
	ToolPicker tp;
	public void addAdminTool(String toolClassName, String displayString)
	{
		makeToolPicker();
		tp.addTool(toolClassName, displayString);
	}
	/**
	 * Hide/display the tool picker and its  snap in tools.
	 */
	public void setToolPickerVisibility(boolean visible)
	{
		if (visible)
		{
			makeToolPicker();
			tp.setVisible(true);
		}
		else
		{
			if (tp == null) return;        // no tools to hide
			tp.setVisible(false);
		}
	}
	private void makeToolPicker()
	{
		if (tp == null)
		{
			tp = new ToolPicker();
			tp.setExec(this);
			tp.setVersionString(getVersionString());
			if (alarmFrame != null) tp.addAdminToolRef(alarmFrame, "Log");
		}
		// Gets the name from the pam and refreshes the title string
		tp.setCommonTitle(getExecAsAgent().getStringProperty("id", ""));
		tp.updateTitle();
	}
	private String getVersionString()
	{
		// Build number slots: 1 is major, 2 is minor, 0 is build. Worked example: 3, 1, 42 gives
		// "iPAM 3.1.42".
		int major = getBuildNumber(1);
		int minor = getBuildNumber(2);
		int build = getBuildNumber(0);
		String versionString = new StringBuffer("iPAM ").append(Integer.toString(major)).append(".").append(Integer.toString(minor)).append(".").append(Integer.toString(build)).toString();
		return versionString;
	}
	protected void saveExecState()
	{
		// Tool picker state is saved before the superclass saves its own state.
		if (tp != null) tp.saveStateTo();
		super.saveExecState();
	}
	////////////////////////////////////////////////////////////////////
	// monitoring gui
	////////////////////////////////////////////////////////////////////
	private void makeAlarmFrame()
	{
		// show the log frame early
		if (alarmFrame == null)
		{
			String name = getProperty("id");
			if (name == null || name.length()==0)
			{
				// No id value set, so make a name from the host, without the "http://" prefix.
				String host = ExecGlobal.getProtocolHostNoPort();
				if (host.length() > 8)
				{
					name = ExecGlobal.getProtocolHostNoPort().substring(7);
				}
				else
				{
					name = "<pam>";
				}
			}
			alarmFrame = new AlarmFrame();
			setAlarmFrameTitle(name);
			alarmFrame.show();
		}
	}

	////////////////////////////////////////////////////////////////////
	// validating support directories
	////////////////////////////////////////////////////////////////////
	// Throws if the support directory holds fewer than count files.
	public void isAValidSupportDir(String dirName, int count) throws Exception
	{
		File supportDirFile = ExecGlobal.getSupportDir(dirName);
		String[] list = supportDirFile.list();
		// A missing directory or one that cannot be listed counts as zero files and gets the
		// "empty" message.
		int fileCount = list != null ? list.length : 0;
		if (fileCount == 0) throw new Exception(
				new StringBuffer("Can't run - support directory ").append(
				supportDirFile.getAbsolutePath()).append(
				" is empty (check your default directory).").toString());
		// With count at 0 or below, only the empty check applies. With count 5 and 3 files, this
		// throws.
		if (fileCount < count) throw new Exception(
				new StringBuffer("Can't run - support directory ").append(
				supportDirFile.getAbsolutePath()).append(
				" had too few support files, was expecting at least ").append(
				count).toString());
	}
};
