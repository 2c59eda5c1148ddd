/*
 * Publishes each product to a local BackWeb server by writing an infopak directory under the
 * server's data/import directory and running the server's insert_prs program on it. putProduct
 * reads the topic-to-rule table from the segrules file on its first call only, creates a fresh
 * directory, lets makeInfopak run the AsBWInfopak visitor, resolves a pam_ topic and calls
 * publishToServer, which writes info.iad and runs the command. makeInfopak must run first because
 * it leaves the .bis script name and the infopak file refs in fields that publishToServer and the
 * final cleanup read. The recorded files and the directory are then deleted.
 */
package org.mitre.pam.putter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.AsBWInfopak;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.DownloadNumber;
import org.mitre.pam.util.PAMDate;
import org.mitre.pam.util.PrintCRLFWriter;
import org.mitre.pam.util.StreamCopy;

public class BackWebLocalDIM extends DIMShell1 {

	/**
	 * Maps segrules keys such as "pam_news" to their rule number, kept as a string; filled once by
	 * buildSegmentationTable and only read by publishToServer.
	 */
	private Hashtable segTable;
	/**
	 * Holds the visitor's file enumeration only while makeInfopak scans it; it is reset to null
	 * afterwards.
	 */
	private Enumeration filelist = null;
	private DownloadNumber dn;
	/**
	 * Name, not path, of the .bis file found by the last makeInfopak; publishToServer refuses to
	 * publish while it is null.
	 */
	private String scriptFile = null;
	/**
	 * Set after the first putProduct so segrules is read once; later changes to the server dir or
	 * rule block properties do not rebuild the table.
	 */
	private boolean initialized = false;

	public static final String BW_SERVER_DIR_PROP = "backWebServerDir";
	private static final String SEG_FIELDS_FILE_PROP = "backWebSegfields";
	private static final String SEG_RULES_FILE_PROP = "backWebSegrules";
	private static final String SEG_FIELDS_FILE_VALUE = "segfields";
	private static final String SEG_RULES_FILE_VALUE= "segrules";
	private static final String PAM_DEFAULT = "pam_default";

    public static final String BLOCK_START_PROP = "backWebSegrulesStart";
    public static final String BLOCK_END_PROP = "backWebSegrulesEnd";
    public static final String EXPOSURE_GROUP_PROP = "backWebExposureGroup";

	private static final String DB_INSERT_PROGRAM_PROP = "backWebInsertProgramName";
	private static final String DB_INSERT_PROGRAM_VALUE = "insert_prs";
    public static final String BW_HOST_DIM_PROP = "backWebServerHost";
    public static final String BW_TCP_SERVER_PORT_NUMBER = "backWebTCPPort";
    public static final String BW_UDP_SERVER_PORT_NUMBER = "backWebUDPPort";
	public static final String BW_CONSOLE_PORT_NUMBER_PROP = "backWebConsolePort";

    public static final String BW_CHANNEL_NAME_PROP = "backWebChannelName";
    private static final String BW_PASSWORD_PROP  = "backWebPasswordFile";
	private static final String BW_PASSWORD_VALUE = "passwd";
	private static final String BW_TOPIC_NAME = "backWebTopicName";
	private static final String DEBUG_KEY = "BackWebLocalDIM";
	public static final String BW_URGENT = "bw_urgent";
	public static final String BW_MUSTSEE = "bw_mustSee";

    /**
     * Files made for the current product, with info.iad and the directory itself appended later;
     * putProduct deletes them all and then clears the field, so it is only meaningful during one
     * putProduct call.
     */
    private Vector currentInfoPakFileRefs;
	/**
	 * Seeds each setting with a default and registers matching metadata; the server root default
	 * is a Unix or Windows install path, chosen by the platform's separator character.
	 */
	public BackWebLocalDIM() {
		setDescription( "BackWeb DIM" );

        setProperty( BW_CHANNEL_NAME_PROP, "CDA" );
		setProperty( BW_TCP_SERVER_PORT_NUMBER, "81" );
		setProperty( BW_UDP_SERVER_PORT_NUMBER, "370" );

		String hostAddress = null;
		try {
			// If the local host name cannot be looked up, a placeholder name becomes both the
			// property value and the metadata default.
			hostAddress = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e) {
			hostAddress = "xxx.yyy.zzz";
		}
		setProperty( BW_HOST_DIM_PROP, hostAddress );
        setProperty( EXPOSURE_GROUP_PROP, "PAM" );

		setProperty( BLOCK_START_PROP, "1" );
		setProperty( BLOCK_END_PROP, "10" );
		setProperty( BW_CONSOLE_PORT_NUMBER_PROP, "6789" );

		setProperty( BW_TOPIC_NAME, "" );
		String bwRootDir;
		if (File.separatorChar == '/') {
			bwRootDir = "/usr/local/BackWeb/BackWebServer/";
		}
		else {
			bwRootDir =  "c:\\program files\\BackWeb\\BackWeb Server\\";
		}
		setProperty( BW_SERVER_DIR_PROP, bwRootDir );

		dn = new DownloadNumber();

		metaStringInfo(BW_CHANNEL_NAME_PROP,
					   "CDA",
					   "BackWeb channel name (as seen by the console tool)");
		metaStringInfo(BW_TCP_SERVER_PORT_NUMBER,
					   "81",
					   "TCP/IP port as specified for your BackWeb server configuration");
		metaStringInfo(BW_UDP_SERVER_PORT_NUMBER,
					   "370",
					   "UDP/IP port as specified for your BackWeb server configuration");
		metaStringInfo( BW_HOST_DIM_PROP, 
						hostAddress, 
						"Host name for the machine running the BackWeb server" );
		metaStringInfo( EXPOSURE_GROUP_PROP, 
						"PAM", 
						"BackWeb exposure group name (as seen by the console tool)" );
		metaIntegerInfo( BLOCK_START_PROP, 
						 1, 
						 "First rule to use in looking for iPAM topics in the BackWeb segrules" );
		metaIntegerInfo( BLOCK_END_PROP, 
						 10, 
						 "First rule to use in looking for iPAM topics in the BackWeb segrules" );

		metaStringInfo(BW_CONSOLE_PORT_NUMBER_PROP,
					   "6789",
					   "The UDP/IP port used by the BackWeb console program for your BackWeb server");
		metaStringInfo(BW_TOPIC_NAME,
					   "",
					   "Optional topic to use when publishing to BackWeb, used in subscriptions.  A topic foo will match the segrule pam_foo.");
		metaStringInfo(BW_SERVER_DIR_PROP,
					   bwRootDir,
					   "Directory that is the root of the BackWeb Server installation");
	}

	public void putProduct(Product prod) {
		if (!initialized) {
			buildSegmentationTable();
			initialized = true;
		}
        String bwDir = getStringProperty(BW_SERVER_DIR_PROP, "");
        // A trailing separator is added so paths join correctly, e.g. "/opt/bw" becomes
        // "/opt/bw/data/import/".
        if(!bwDir.endsWith(File.separator))
            bwDir = bwDir + File.separator;
        String cdaUploadDir = bwDir + "data" +File.separator + "import" +File.separator;

		File myDir = null;
        // Each product gets its own directory with a "bw" prefix; the bare name is what
        // publishToServer later passes to insert_prs with -d.
        String dirName = FileRef.getNewFileId( "bw" );

        try
        {
            myDir = new File(cdaUploadDir + dirName);
			// mkdirs signals failure by returning false, not by throwing, so the catch only covers
			// exceptions such as a security check.
			myDir.mkdirs();
		}
		catch(Exception e)
		{
			reportException(e);
			return;
		}

		AsBWInfopak pacMaker = new AsBWInfopak(reporter, myDir);
		//sets up the pac file and the script file.
		makeInfopak(prod, pacMaker);
		String topic = null;
		String preTopic = getStringProperty(BW_TOPIC_NAME, "");
		// The configured topic wins; only when it yields nothing is the product's own topic used.
		// Example: no configured topic and product topic "Weather Alerts" gives
		// "pam_Weather_Alerts", which must match a segTable key to restrict delivery.
		topic = buildTopic(preTopic);
		if (topic == null  || topic.length()==0)
		{
			preTopic = prod.getTopic();
			topic = buildTopic(preTopic);
		}
		if (topic!=null && topic.length()>0)
		{
			log("Using topic: "+preTopic+", seg rule var = "+topic);
		}
		String publishDate = (new PAMDate()).asMonthDay();
		// The title is the sanitized product id plus a space and a month-day stamp, so it is never
		// empty here.
		String title  = sanitize(((Identifiable)prod).getId()) + " " + publishDate;
		publishToServer( topic, title, myDir, dirName, prod);
		pacMaker = null;

        // The directory is appended last so cleanup deletes the files inside it first; File.delete
        // only removes a directory once it is empty.
        FileRef myDirFileRef = new FileRef( myDir, 1, myDir.getName());
        myDirFileRef.setKeepFile(true);
        currentInfoPakFileRefs.addElement(myDirFileRef);
        // Runs after publishToServer has waited for insert_prs to exit, and also when
        // publishToServer returned early.
        cleanUpInfoPakFiles( currentInfoPakFileRefs );
        currentInfoPakFileRefs = null;
    }


	/**
	 * Returns null for null or empty input, passes through anything already starting with "pam_",
	 * and otherwise prefixes "pam_" to the sanitized name, e.g. "a.b" becomes "pam_a_b".
	 */
	public String buildTopic(String topic)
	{
		if (topic==null || topic.length()==0)
		{
			return null;
		}
		if (topic.startsWith("pam_"))
		{
			return topic;
		}
		StringBuffer id = new StringBuffer(80);
		id.append("pam_");
		id.append(sanitizeTopicName(topic));
		return id.toString();
	}

	/**
	 * Keeps ASCII letters, digits, comma, hyphen, space, colon and slash and turns every other
	 * character into '_', e.g. "id#7.x" becomes "id_7_x"; the result becomes part of the infopak
	 * title.
	 */
	private String sanitize(String id) {
		StringBuffer result = new StringBuffer(80);
		for (int i=0; i<id.length(); i++) {
			char c = id.charAt(i);
			if ((c >= 'a' && c <= 'z') ||
				(c >= 'A' && c <= 'Z') ||
				(",- :/".indexOf(c) >= 0)) {
				}
			else if ((c>='0' && c<='9')) {
			}
			else {
				c = '_';
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Stricter than sanitize: only ASCII letters and digits survive, so spaces, hyphens and colons
	 * also become '_'.
	 */
	public static String sanitizeTopicName(String topic) {
		StringBuffer result = new StringBuffer(80);
		for (int i=0; i<topic.length(); i++) {
			char c = topic.charAt(i);
			if ((c >= 'a' && c <= 'z') ||
				(c >= 'A' && c <= 'Z'))
			{
			}
			else if ((c>='0' && c<='9'))
			{
			}
			else {
				c = '_';
			}
			result.append(c);
		}
		return result.toString();
	}

	private void makeInfopak(Product prod, AsBWInfopak pacMaker)
	{
		// basically this sets up the info.bis
		pacMaker.visit( prod );
		filelist = pacMaker.getInfopakEnumeration();
		scriptFile = null;
        // Scans every file the visitor produced; if several end in ".bis" the last one wins, and
        // if none does scriptFile stays null.
        while(filelist.hasMoreElements())
        {
        	FileRef fr = (FileRef)filelist.nextElement();
			if (fr.getFile().getName().endsWith(".bis"))
			{
				scriptFile = fr.getFile().getName();
			}

		}
        filelist = null;

        currentInfoPakFileRefs = pacMaker.getInfopakFileRefVector();

	}

	/**
	 * Builds the insert_prs arguments, resolves the segmentation rule, writes info.iad into the
	 * infopak directory and runs the program, waiting for it to exit; every failure is reported
	 * and ends the method without throwing.
	 */
	private void publishToServer(String topicName, String title, File myDir, String dirName, Product prod)
	{
    	String bwDir = getStringProperty(BW_SERVER_DIR_PROP, "");
    	if(!bwDir.endsWith(File.separator))
       		 bwDir = bwDir + File.separator;

		String sDBInsertProgramName = DB_INSERT_PROGRAM_VALUE;
		sDBInsertProgramName = bwDir + "bin" + File.separator + sDBInsertProgramName;
		String sChannelName = getStringProperty(BW_CHANNEL_NAME_PROP, "");
		String sExposureGroup = getStringProperty(EXPOSURE_GROUP_PROP, "");
		String sHostName = getStringProperty(BW_HOST_DIM_PROP, "");
		String sBackWebConsolePort = getStringProperty(BW_CONSOLE_PORT_NUMBER_PROP, "");


		// the password file lives in a "passwd" subdirectory of "conf"
        String sPasswordFile = bwDir + "conf" +File.separator + BW_PASSWORD_VALUE
        + File.separator + BW_PASSWORD_VALUE;

		NoSpaceVector commandVector=null;
		// Arguments containing a space are wrapped in quotes as they are added, such as a Windows
		// install path under "program files".
		commandVector = new NoSpaceVector(this, 15);
		commandVector.addElement(sDBInsertProgramName);
		commandVector.addElement("-d");
		commandVector.addElement(dirName);
		commandVector.addElement("-s");
		commandVector.addElement(sChannelName);
		commandVector.addElement("-g");
		commandVector.addElement(sExposureGroup);
		commandVector.addElement("-f");
		commandVector.addElement(sPasswordFile);

		// -n and -p are only passed when the host and console port properties are non-empty.
		if ((sHostName != null) && (!sHostName.equals(""))) {
		     commandVector.addElement("-n");
			 commandVector.addElement(sHostName);
		}

		if ((sBackWebConsolePort != null) && (!sBackWebConsolePort.equals(""))) {
		     commandVector.addElement("-p");
			 commandVector.addElement(sBackWebConsolePort);
		}

		// Checked after the arguments are built but before info.iad is written, so a missing
		// script leaves no descriptor behind.
		if (scriptFile == null) {
			reporter.assert_(false, "BackWebLocalDIM: Failed to receive a script file!", null, null, null);
			return;
		}

		// -2 means no rule: it stays when there is no topic, the topic is not in segTable, or its
		// value is not a number, and buildInfoFile then omits seg_rules so the product goes to all
		// subscribers.
		int ruleNum = -2;
		if (topicName!=null && topicName.length()>0)
		{
			String ruleString = (String)(segTable.get(topicName));
			if (ruleString!=null) {
				try {
					ruleNum = Integer.parseInt(ruleString);
				}
				catch (Exception e) {
					// ignore and fall through
				}
			}
		}
		if (ruleNum==-2)
		{
			log("Product sent to all subscribers");
		}
		String infopakName = null;

		if (title!=null && title.length()!=0)
		{
			infopakName = title;
		}
		else if (topicName!=null && topicName.startsWith("pam_"))
		{
			// Example: topic "pam_news" with a millisecond clock ending in 123456 gives
			// "news123456".
			infopakName = topicName.substring(4, topicName.length()) + System.currentTimeMillis() % 1000000;
		}
		else
		{
			infopakName = PAM_DEFAULT + (System.currentTimeMillis() % 1000000);
		}
		try
		{
			// info.iad is recorded for cleanup before it is written, so it is deleted even when
			// writing fails part-way.
			File f = new File(myDir, "info.iad");
			FileRef fr = new FileRef( f, System.currentTimeMillis(), f.getName());
			fr.setKeepFile( true );
           	currentInfoPakFileRefs.addElement(fr);
			buildInfoFile(f, infopakName, ruleNum, scriptFile, prod);
		}
		catch (IOException e)
		{
			reportException(e);
			return;
		}

		StringBuffer sCommandLine = new StringBuffer(300);
		// The joined string only feeds the debug message and the failure warning; exec receives
		// the separate arguments.
		for (int i = 0; i < commandVector.size(); i++) {
		     if (i > 0)
			     sCommandLine.append(" ");
			 sCommandLine.append((String)(commandVector.elementAt(i)));
		}

		reporter.debugMsg("Exec'ing command string: ", sCommandLine, null, null, DEBUG_KEY);

		try {
			int len = commandVector.size();
			String[] args = new String[len];
			commandVector.copyInto(args);
			Process theProcess = Runtime.getRuntime().exec( args );
			// Closing the child's stdin and reading stdout and stderr on background threads keeps
			// insert_prs from stalling on a full pipe while waitFor blocks; the joins let both
			// readers finish before the method returns.
			theProcess.getOutputStream().close();
			Thread errDrain = StreamCopy.drainInBackground(theProcess.getErrorStream());
			Thread outDrain = StreamCopy.drainInBackground(theProcess.getInputStream());
			theProcess.waitFor();
			outDrain.join();
			errDrain.join();
		} catch(Exception e)	{
		     // An error has occured
		    warning("Failed to execute command [" + sCommandLine.toString() + "]");
			reportException(e);
			return;
		}
	}

	/**
	 * Writes the presentation descriptor: a [presentation] section with name, expiry, urgency
	 * flags and the optional rule, then [files] naming the run script, empty [publisher] fields
	 * and a [plugins] marker line.
	 */
	private void buildInfoFile(File f, String name, int ruleNum, String scriptName, Product prod)
						throws IOException
	{
		//expiration date
		long lifetime = prod.getLifetime();   // in seconds.
		 // 1000 ms = 1 s.
		PAMDate expDate = new PAMDate(System.currentTimeMillis()+(lifetime*1000));
		// Adding 1900 and incrementing the month treat getYear as years since 1900 and getMonth as
		// zero-based; month and day are zero-padded, giving expiration as yyyy/MM/dd and
		// last_broadcast_date as yyyyMMdd for the same day.
		String expString = Integer.toString(1900+expDate.getYear());
		String lastBroadcastString = Integer.toString(1900+expDate.getYear());
		int month = expDate.getMonth();
		month++;
		String sMonth = Integer.toString(month);
		if (month<10)
		{
			sMonth = "0"+sMonth;
		}
		int day = expDate.getDate();
		String sDay = Integer.toString(day);
		if (day<10)
		{
			sDay = "0"+sDay;
		}
		expString = expString+"/"+sMonth;
		lastBroadcastString = lastBroadcastString + sMonth;
		expString = expString+"/"+sDay;
		lastBroadcastString = lastBroadcastString + sDay;

		FileOutputStream fout = new FileOutputStream(f);
		PrintWriter pin = new PrintCRLFWriter(fout, true);
		pin.println("");
		pin.println("[presentation]");
		pin.println("name=\""+name+"\"");
		pin.println("expiration=\""+expString+"\"");
		pin.println("max_exposures=0");
		pin.println("max_interactions=1");
		pin.print("display_asap=");
		// The product's bw_urgent and bw_mustSee properties give 1 only for "true" in any letter
		// case; anything else, including unset, writes 0.
		pin.println(((HasProperties)prod).getStringProperty( BW_URGENT, "" ).equalsIgnoreCase( "true") ? '1' : '0');
		pin.print("must_see=");
		pin.println(((HasProperties)prod).getStringProperty( BW_MUSTSEE, "" ).equalsIgnoreCase( "true") ? '1' : '0');
		pin.println("tile_wallpaper=\"Default\"");
		pin.println("see_at=\"\"");
		pin.println("method=\"Animation\"");
		pin.println("required_platform=\"Windows 3.1\",\"Windows 95\",\"Macintosh\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\"");
		pin.println("required_resolution=\"640\",\"800\",\"1024\",\"1280\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\"");
		pin.println("required_colors=\"B/W\",\"16 Grayscale\",\"16 Colors\",\"256 Grayscale\",\"256 Colors\","+
			"\"16 Bit\",\"24 Bit\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\"");
		pin.println("required_sound=\"None\",\"Exist\",\"Undefined\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\","+
			"\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\",\"Undefined\"");
		pin.println("client_level=100");
		// Only the -2 sentinel suppresses the key; any parsed rule number of -1 or more is
		// written.
		if (ruleNum>=-1)
		{
			pin.println("seg_rules="+Integer.toString(ruleNum));
		}
		pin.println("first_broadcast_date=0");
		pin.println("last_broadcast_date="+lastBroadcastString);
		pin.println("min_downloads=0");
		pin.println("max_downloads=0");
		pin.println("id=2");
		pin.println("");
		//files field and publisher field.

		pin.println("[files]");
		pin.println("run=\""+scriptName+"\"");
		pin.println("");
		pin.println("[publisher]");
		pin.println("name=\"\"");
		pin.println("email=\"\"");
		pin.println("phone=\"\"");
		pin.println("fax=\"\"");
		pin.println("web=\"\"");
		pin.println("comment=\"\"");
		pin.println("");
		pin.println("[plugins]");
		pin.println("; Do not delete or change this line __4");
		pin.close();
	}

	// build the segmentation table from the segrules file in the cda client_accessible directory
	private void buildSegmentationTable() {
		segTable = new Hashtable();
		// First get the directory where the segrules file is
        String bwDir = getStringProperty(BW_SERVER_DIR_PROP, "");
        if(!bwDir.endsWith(File.separator))
            bwDir = bwDir + File.separator;
		final String BWServerDataDir = bwDir + "data" +File.separator;

		String segRulesFile;
		int blockStart = -1;
		int blockEnd = -1;
        segRulesFile= SEG_RULES_FILE_VALUE;
		blockStart = getIntegerProperty( BLOCK_START_PROP, 1 );
		// The 1000 fallback only applies when the property is absent; the constructor sets it to
		// 10.
		blockEnd = getIntegerProperty( BLOCK_END_PROP, 1000 );

		BufferedReader rdr = null;
		try
		{
			rdr = new BufferedReader(new FileReader(BWServerDataDir + "client_accessible" + File.separator + segRulesFile));
			String nextLine;
			while ((nextLine = rdr.readLine()) != null)
			{
				// A line containing '#' anywhere is skipped, not only lines that start with it.
				if (nextLine.indexOf("#") != -1)
				{
					continue;
				}
				StringTokenizer tok = new StringTokenizer(nextLine, "=");
				String value = tok.nextToken();
				// A non-numeric rule number throws NumberFormatException, which stops reading the
				// rest of the file while keeping entries already added; an empty line makes
				// nextToken throw, which ends the read through the generic catch.
				int ctr = Integer.parseInt(value);
				if (ctr >= blockStart && ctr <= blockEnd)
				{
					// Example: the line "4=group_x and pam_news" gives key "pam_news" with value
					// "4"; a rule without "and" uses its whole trimmed text as the key.
					String key = tok.nextToken().trim();
					// keep only the part of the rule after "and"
					int n = key.indexOf("and");
					if (n != -1)
					{
						key = key.substring(n + 3, key.length()).trim();
					}
					// A duplicate key is reported and the first rule number is kept.
					if (segTable.get(key) != null)
					{
						reporter.assert_(false, "BackWebLocalDIM: Invalid Rule Error!", (String)segTable.get(key), "\n", null);
						continue;
					}
					segTable.put(key, value);
				}
			}
		}
		catch (IOException e)
		{
			warning("Couldn't read segmentation rules due to io error");
			reportException(e);
		}
		catch (NumberFormatException e)
		{
			warning("Couldn't read segmentation rules due to number format error (probably nonexisting)");
		}
		catch (Exception e)
		{
			reportException(e);
		}
		finally
		{
			if (rdr != null)
			{
				try
				{
					rdr.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		reporter.debugMsg("buildSegmentationTable: ", segTable, null, null, DEBUG_KEY);
	}
	// Deletes the files and the directory that were written out for the infopak.

	private void cleanUpInfoPakFiles(Vector fileRefVector ) {
		for (int i = 0; i < fileRefVector.size(); i++) {
			FileRef fr = (FileRef)fileRefVector.elementAt(i);
            // delete's result is ignored, so a file that cannot be removed stays without any
            // report.
            fr.getFile().delete();
		}
	}
	/** A Vector subclass that adds surrounding quotes to strings
	 *  containing spaces as they are added.
	 */
	static final class NoSpaceVector extends Vector {
		private final BackWebLocalDIM owner;
		public NoSpaceVector( BackWebLocalDIM owner, int capacity) {
			super( capacity );
			this.owner = owner;
		}

		/**
		 * This overload takes String, so only calls whose argument is statically a String are
		 * quoted; add or an Object argument would bypass it. Example: c:\program files\x becomes
		 * "c:\program files\x" with the quotes included.
		 */
		public void addElement(String element) {
			if (element.indexOf(' ')>=0)
				super.addElement("\"" + element + "\"");
			else
				super.addElement(element);
		}
	}
}
