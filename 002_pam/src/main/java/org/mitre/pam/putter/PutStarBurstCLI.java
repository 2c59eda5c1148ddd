package org.mitre.pam.putter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.EnumeratedProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pdif.eventParser.ValueList;

/**
 *
 * <p>Title: PutStarBurstCLI.java</p>
 * <p>Description: A PutStarBurstCLI object will take Product objects and
 * save them to the working directory, then run the StarBurst multicast
 * command line program on each file in that directory.</p>
 * <p>Before the program is run, a StarBurst config file and group file are
 * written from the property settings.</p>
 * <p>Optionally an html index page will be generated when the product has
 * no root.</p>
 *
 **/

public class PutStarBurstCLI extends PutProductToDirectory {

  /**
   * These keys name properties copied into the generated config and group files; the constructor
   * gives most of them defaults.
   */
  public static final String ANNOUNCE_IPADDR = "announceIPAddress";
  public static final String TRANSFER_IPADDR = "transferIPAddress";
  public static final String BROADCAST_IPADDR = "broadcastIPAddress";
  public static final String MAX_TRANSFER_TIME = "maxTransferTime";
  public static final String TRANSFER_DATA_RATE = "transferDataRate";
  public static final String ANNOUNCE_DURATION = "announceDuration";
  public static final String ANNOUNCE_PERIOD = "announcePeriod";
  public static final String GROUP_TYPE = "groupType";
  public static final String MAX_PASSES = "numberFilePasses";
  public static final String ADDRESS_TYPE = "addressType";
  public static final String TARGET_DESCRIPTION = "targetDescription";
  public static final String NUM_TARGETS = "numberOfTargets";
  public static final String TARGET = "target";

  public static final String RECV_CHAN_IPADDR = "receiveChanIPAddress";
  public static final String TX_CHAN_IPADDR = "transmitChanIPAddress";
  public static final String STATUS_DELAY = "statusDelay";
  public static final String RANDOM_BACKOFF = "randomBackoff";
  public static final String CONTINUOUS_ANNOUNCE = "continuousAnnounce";

  public static final String ALWAYS_COPY_SUPPORT = "alwaysCopySupportFiles";

  public static final String COMMANDLINEOPTIONS = "commandLineOptions";
  public static final String COMMANDPATH = "commandProgram";
  public static final String KEEP_FILES = "keepFiles";

  /**
   * Keys holding the config and group file names; postSend writes both files into the ExecGlobal
   * working directory.
   */
  protected static final String GROUP_FILENAME = "groupFilename";
  protected static final String CONFIG_FILENAME = "configFilename";

  protected static final String GROUP_FILENAME_VAL = "mftp.grp";
  protected static final String CONFIG_FILENAME_VAL = "mftp.cfg";

  // Group Types
  protected static final String sLIMITED = "Limited";
  protected static final String sUNLIMITED = "Unlimited";
  protected static final String sCLOSED = "Closed";
  protected static final String sUNACKNOWLEDGED = "Unacknowledged";

   // 2 Address Types
  protected static final String sMULTICAST = "Multicast";
  protected static final String sBROADCAST = "Broadcast";


  private Random zRand = new Random();

  // -----------------------------
  //
  // Public Constructor
  //

  public PutStarBurstCLI () {

    // Both start off here, so postSend neither builds an index page nor copies support files
    // unless turned on; postSend's fallback of true applies only when a key is absent.
    setProperty("alwaysCopySupportFiles", "false");
    setProperty("makeIndexPage", "false");

    setDescription("Saves to directory & executes StarBurst Multicast Transmission");

    // Setup defaults for the StarBurst Config & Group Files
    setProperty(CONFIG_FILENAME, CONFIG_FILENAME_VAL);
    setProperty(GROUP_FILENAME, GROUP_FILENAME_VAL);

    setProperty(TARGET_DESCRIPTION,"UNSPECIFIED");
    setProperty(NUM_TARGETS,"0");
    setProperty(TRANSFER_DATA_RATE,"512");
    setProperty(ANNOUNCE_DURATION,"1");
    setProperty(ANNOUNCE_PERIOD,"2");
    setProperty(RECV_CHAN_IPADDR,"0.0.0.0");
    setProperty(TX_CHAN_IPADDR,"0.0.0.0");
    setProperty(STATUS_DELAY, "2");
    setProperty(RANDOM_BACKOFF,"false");
    setProperty(CONTINUOUS_ANNOUNCE,"disabled");

    // These three defaults are set only when no value is present yet, so an existing value is
    // kept; the other defaults always overwrite.
    String sTemp = getStringProperty(ANNOUNCE_IPADDR,"");
    if ( sTemp.length() == 0 ) {
      setProperty(ANNOUNCE_IPADDR, "224.0.1.88");
    }
    sTemp = getStringProperty(TRANSFER_IPADDR,"");
    if ( sTemp.length() == 0 ) {
      setProperty(TRANSFER_IPADDR, "224.0.2.88");
    }
    sTemp = getStringProperty(MAX_TRANSFER_TIME,"");
    if ( sTemp.length() == 0 ) {
      setProperty(MAX_TRANSFER_TIME, "300");
    }
    setProperty(BROADCAST_IPADDR, "255.255.255.255");

    setProperty(GROUP_TYPE, "Limited");
    setProperty(ADDRESS_TYPE, "Multicast");
    setProperty(MAX_PASSES, "1");

    // An empty keep list means preSend deletes every plain file in the working directory.
    setProperty(KEEP_FILES, "");

  }


  // -----------------------------
  //
  // Protected/Virtual Method Overrides
  //

  /**
    Override the pre send method so we can cleanup
    any old files before writing the most recent to the Working Directory.
  */
  protected void preSend (Product arg) {

    // By default, lets go after the currently set working directory
    destDir = getWorkingDir();

    // Old files are removed only when both the working directory and the command program exist;
    // with no command path nothing is deleted.
    File command = new File(getStringProperty(COMMANDPATH, ""));
   
    if (destDir.exists() && command.exists()) {
      
      String keepFiles = getStringProperty(KEEP_FILES, "");

      deleteFilesInTargetSpec(destDir, keepFiles);

    }

  }

  /**
    Override the postSend method of PutProductToDirectory DIM, in which we
    will actually execute the third-party command line program (StarBurst CLI
    in this case).
  */
  protected void postSend (Product prod) throws IOException {

    // Every product passed here must be an EnumeratedProduct, or the cast throws
    // ClassCastException.
    Product root = ((EnumeratedProduct)prod).getRoot();
    boolean templatesCopied = false;

    // When no name is supplied, "index.html" names a generated page, but a root file is then never
    // renamed.
    String nameOfIndex = getStringProperty("nameOfIndexFile", "");
    boolean indexNameSupplied = (nameOfIndex.length() > 0);
    if ( ! indexNameSupplied ) {
      nameOfIndex = "index.html";
    }

    boolean makeIndex = getBooleanProperty("makeIndexPage", true);
    File workingDirectory = getDestDir();
    File index = new File(workingDirectory, nameOfIndex);

    // An index page is built only for products without a root; building it counts as copying the
    // templates, so the later copy is skipped.
    if ( root == null && makeIndex) {
      generateIndexPage(prod, nameOfIndex);
      templatesCopied = true;
    }

    // Rename the file tree content root if so specified
    if ( root != null && indexNameSupplied ) {
      // The root content must be a FileRef whose file name matches the file saved in the working
      // directory.
      String orgName = ((FileRef) root.getContent()).getFile().getName();
      if ( ! orgName.equals(nameOfIndex) ) {
        File file = new File(workingDirectory, orgName);
        file.renameTo(index);
        // Create a new tocTable, b/c we have added a file to the
        // table-of-contents list ... and note that we put the
        // SAME file into both the key and the content!!!!!
        tocTable = new Properties();
        tocTable.put(index.getName(), index.getName());
      }
    }

    // Copy the support files if requested and not already copied.
    if ( !templatesCopied && getBooleanProperty(ALWAYS_COPY_SUPPORT,true) ) {
      copyTemplates(workingDirectory);
    }

    // The config and group files go to the ExecGlobal working directory; if that is the same as
    // workingDirectory, they are listed and transmitted too.
    File tempDir = ExecGlobal.g_getWorkingDir();

    // Write the StarBurst Config and Group Files.
    File configFile = null;
    File groupFile = null;
    try {
      configFile = generateSBConfigFile(tempDir, getStringProperty(CONFIG_FILENAME,""));
      groupFile = generateSBGroupFile(tempDir, getStringProperty(GROUP_FILENAME,""));
    }
    catch (IOException ioe) {
      // After a failure here, nothing is transmitted.
      reportException(ioe);
      return;
    }

    // Cobble together a command line from the Group and Config File names
    // (absolute names), plus the default and configurable items supplied by
    // the DIM property settings.
    //
    String command = getStringProperty(COMMANDPATH, "");
    // Without a command path nothing runs, though the config and group files were still written.
    if (command != null && !command.equals("")) {
      String commandLineOptions = "";
      int count = 0;
      String temp = new String();
      String space = " ";

      StringBuffer cmdLineBuf = new StringBuffer(30);
      // Argument order is config path, group path, target description, then the extra options,
      // e.g. "/t/mftp.cfg /t/mftp.grp UNSPECIFIED -v".
      cmdLineBuf.append(configFile.getAbsolutePath());
      cmdLineBuf.append(space);
      cmdLineBuf.append(groupFile.getAbsolutePath());
      cmdLineBuf.append(space);
      String tgtDesc = getStringProperty(TARGET_DESCRIPTION,"");
      // The target description is passed as one argument, spaces included.
      String cmdHead = command + space + cmdLineBuf.toString();
      cmdLineBuf.setLength(0);
      cmdLineBuf.append(getStringProperty(COMMANDLINEOPTIONS, ""));

      // The receivers' target spec is the localTargetDirectory property. A non-empty one always
      // ends in a separator so a file name can be appended: "out/a" becomes "out/a/", "out\a"
      // becomes "out\a\", and "out" becomes "out/".
      String sTgtSpec = getStringProperty(LOCAL_TARGET_DIRECTORY, DEFAULT_TARGET);
      if ( sTgtSpec.equals("") )
        sTgtSpec = null;
      else {
        if ( !(sTgtSpec.endsWith("/") || sTgtSpec.endsWith("\\")) ) {
          if ( sTgtSpec.indexOf("/") > -1 )
            sTgtSpec += "/";
          else if ( sTgtSpec.indexOf("\\") > -1 )
            sTgtSpec += "\\";
          else
            sTgtSpec += "/";
        }
      }

      commandLineOptions = cmdLineBuf.toString();

      // Now execute the process!
      // Every entry in the working directory, including subdirectories, generated index pages and
      // copied support files, gets its own run of the program.
      String[] filenames = workingDirectory.list();

      for ( int i =0; i < filenames.length; i++) {

        try {

          String sCmdLine = commandLineOptions;
          if ( sTgtSpec != null ) {
            // The -x value is the target spec plus the bare file name, e.g. "out/" + "a.txt".
            sCmdLine += (space + "-x " + sTgtSpec + filenames[i]);
          }
          sCmdLine += (space + workingDirectory.getAbsolutePath() + File.separator + filenames[i]);

          // The line is split at whitespace, so every space in a path or option starts
          // a new argument.
          List args = new ArrayList();
          addTokens(args, cmdHead);
          if ( tgtDesc.length() > 0 )
            args.add(tgtDesc);
          addTokens(args, sCmdLine);
          Process p = new ProcessBuilder(args).redirectErrorStream(true).start();

          // Drain the program's output
          BufferedReader rdr = new BufferedReader(new InputStreamReader(p.getInputStream()));
          try {
            String s = null;
            while ((s = rdr.readLine()) != null) {
            }
            p.waitFor();
          }
          catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
          }
          finally {
            rdr.close();
            p.getOutputStream().close();
            p.destroy();
          }
        }
        catch (java.io.IOException ioe) {
          reportException(ioe);
        }
      }
    }

  }

  /**
   * Writes the server config file, replacing any file of that name, and returns it even if a later
   * write failed and was only reported.
   */
  protected File generateSBConfigFile(File vDir, String vName) throws java.io.IOException {
    File configFile = null;

    configFile = new File(vDir, vName);
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile)));

    try {

      // Validate the Status Delay value and give it a default if it is not there
      int nStatusDelay;
      try {
        // Status delay is clamped to 1..60: 0 becomes 1, 90 becomes 60, and a non-numeric value
        // becomes 2.
        nStatusDelay = Integer.parseInt(getStringProperty(STATUS_DELAY,"2"));

        // Force it to be between 1 & 60
        if ( nStatusDelay < 1 ) nStatusDelay = 1;
        else if ( nStatusDelay > 60 ) nStatusDelay = 60;
      }
      catch (NumberFormatException e) {
        nStatusDelay = 2;  // Default Value
      }

      // The header and the "key= value" lines make up the file format; apart from status_delay,
      // values are copied from the properties unchecked.
      writer.write("[MFTPSERVER CONFIGURATION FILE 3.04]");
      writer.newLine();
      writer.newLine();
      writer.write("receive_addr= "+getStringProperty(RECV_CHAN_IPADDR, ""));
      writer.newLine();
      writer.write("transmit_addr= "+ getStringProperty(TX_CHAN_IPADDR, ""));
      writer.newLine();
      writer.write("server_data_rate= "+ getStringProperty(TRANSFER_DATA_RATE, ""));
      writer.newLine();
      writer.write("max_transfer_time= "+ getStringProperty(MAX_TRANSFER_TIME, ""));
      writer.newLine();
      writer.write("announce_period= "+ getStringProperty(ANNOUNCE_PERIOD, ""));
      writer.newLine();
      writer.write("announce_duration= "+ getStringProperty(ANNOUNCE_DURATION, ""));
      writer.newLine();
      writer.write("broadcast_address= "+ getStringProperty(BROADCAST_IPADDR, ""));
      writer.newLine();
      writer.write("announce_address= "+ getStringProperty(ANNOUNCE_IPADDR, ""));
      writer.newLine();
      writer.write("transfer_address= "+ getStringProperty(TRANSFER_IPADDR, ""));
      writer.newLine();
      writer.write("status_delay= "+ nStatusDelay);
      writer.newLine();
      writer.write("backoff= "+ getStringProperty(RANDOM_BACKOFF, ""));
      writer.newLine();
      // Port and MDU size are always left at the program's own defaults.
      writer.write("port_number= default");
      writer.newLine();
      writer.write("mdu_size= default");
      writer.newLine();
      writer.write("late_announce= "+ getStringProperty(CONTINUOUS_ANNOUNCE, ""));
      writer.newLine();
    }
    catch (IOException ioe) {
      reportException(ioe);
    }
    finally {
      writer.flush();
      writer.close();
    }

    return(configFile);
  }

  /**
   * Writes the group file. Group and address types match case-insensitively; anything unrecognised
   * becomes Limited or Multicast.
   */
  protected File generateSBGroupFile(File vDir, String vName) throws java.io.IOException {
    File groupFile = null;

    groupFile = new File(vDir, vName);
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(groupFile)));

    String sGroupType = sLIMITED;
    String gt = getStringProperty(GROUP_TYPE,"");
    if ( gt.equalsIgnoreCase(sCLOSED) )
      sGroupType = sCLOSED;
    else if ( gt.equalsIgnoreCase(sUNLIMITED) )
      sGroupType = sUNLIMITED;
    else if ( gt.equalsIgnoreCase(sUNACKNOWLEDGED) )
      sGroupType = sUNACKNOWLEDGED;

    String sAddrType = sMULTICAST;
    String at = getStringProperty(ADDRESS_TYPE,"");
    if ( at.equalsIgnoreCase(sBROADCAST) )
      sAddrType = sBROADCAST;

    try {

      writer.write("[MFTPSERVER GROUP FILE 3.04]");
      writer.newLine();
      writer.newLine();
      // The text in parentheses is written into the file after each value.
      writer.write("group_type= " + sGroupType + " (Closed, Limited, Unlimited, or Unacknowledged)");
      writer.newLine();
      writer.write("max_passes= " + getStringProperty(MAX_PASSES,"") + " (Number of complete file passes) " );
      writer.newLine();
      writer.write("address_type= " + sAddrType + " (Multicast or Broadcast)");

      writer.newLine();
      writer.newLine();
      writer.newLine();

      // Now write the Target Information:
      int numTargets = Integer.parseInt(getStringProperty(NUM_TARGETS,""));
      for(int i=0; i<numTargets; i++) {
        // Targets come from properties target0 to target(n-1), and a missing one is skipped.
        // Values are, in order: IP address, client, person, phone 1, phone 2. Values after the
        // fifth are ignored, and absent ones are written empty, except client, which defaults to
        // the key, e.g. "target2".
        ValueList vals = getPropertyValues(TARGET+i);
        if(vals != null) {

          String sIPAddr = "";
          String sClient = TARGET+i;  // Default client name
          String sPerson = "";
          String sPhone1 = "";
          String sPhone2 = "";

          int nTokenNum = 0;

          String val;
          Enumeration enumeration = vals.elements();
          while(enumeration.hasMoreElements()) {
            val = (String)enumeration.nextElement();
            switch ( nTokenNum ) {
              case 0:
                sIPAddr = val;
                break;
              case 1:
                sClient = val;
                break;
              case 2:
                sPerson = val;
                break;
              case 3:
                sPhone1 = val;
                break;
              case 4:
                sPhone2 = val;
                break;
              default:
                break;
            }
            nTokenNum++;
          }

          writer.write("IPAddr: "+sIPAddr);
          writer.newLine();
          writer.write("Client: "+sClient);
          writer.newLine();
          writer.write("Person: "+sPerson);
          writer.newLine();
          writer.write("Phone1: "+sPhone1);
          writer.newLine();
          writer.write("Phone2: "+sPhone2);
          writer.newLine();

        } // if ( vals != null)
      } // for
    }
    catch (IOException ioe) {
      reportException(ioe);
    }
    finally {
      writer.flush();
      writer.close();
    }

    return(groupFile);
  }

  /**
   * Products are saved to the working directory, and the transfer reads from the same directory.
   */
  protected File getDestDir() {
    return (getWorkingDir());
  }


  // -----------------------------
  //
  // Private Methods
  //

  private static void addTokens(List vArgs, String vLine) {
    StringTokenizer st = new StringTokenizer(vLine);
    while (st.hasMoreTokens()) {
      vArgs.add(st.nextToken());
    }
  }

  private void copyTemplates(File vDestDir) throws IOException {

    // Take a file as the source dir
    File sourceDir = new File(getStringProperty("sourcePath",""));
    // list() returns null for a missing source directory, but the check below returns before the
    // loop would use it.
    String[] fileList = sourceDir.list();

    if ( ! (sourceDir.exists() && sourceDir.isDirectory()) ) {
      // does not exist or is not a directory
      return;
    }

    for (int i = 0; i < fileList.length; i++) {
      File source = new File(sourceDir, fileList[i]);
      File dest = new File(vDestDir, fileList[i]);
      FileRef.copyFile(source, dest);
    }

    return;
  }


  /**
   * Only plain files are deleted; subdirectories stay. A file is kept if its name occurs anywhere
   * in vFilesToKeep, so the keep list "index.html" also keeps "ex.html". A failed delete is
   * ignored.
   */
  protected void deleteFilesInTargetSpec (File vDir, String vFilesToKeep) {
    // Clean the old files out of the directory.

    String[] contents = vDir.list();
    for(int i = 0; i < contents.length; i++) {
      File oldFile = new File(vDir, contents[i]);
      if(!oldFile.isFile()) continue;
      if(vFilesToKeep.indexOf(oldFile.getName()) >= 0) continue;
      oldFile.delete();
    }
  }

}
