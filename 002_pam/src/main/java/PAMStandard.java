/*
 * Plugs the standard PAM modules, tools and web pages into a running executive: it maps short
 * module aliases to class names, registers five admin tools, mounts HTTP servlets on URL paths,
 * checks the core build against its own, can start a setup wizard, and hands support-directory
 * names to a zip-unpacking helper. Every method is static and takes the executive as an
 * ExecToController, but several cast it to ExecToEditor, ExecCallbacks or ExecToMonitor, so the
 * object passed in must implement those too or a ClassCastException results. The only state shared
 * across methods is the BUILD number, used by both the load check and the version string.
 */
import Acme.Serve.FileServlet;

import java.io.File;

import javax.servlet.http.HttpServlet;

import org.mitre.pam.aggregator.approve.SrvProductApprove;
import org.mitre.pam.daemon.BackWebSubscriber;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.IPamPlugin;
import org.mitre.pam.monitor.SrvAgentEditor;
import org.mitre.pam.monitor.SrvBackWebSub;
import org.mitre.pam.monitor.SrvBackWebSubLive;
import org.mitre.pam.monitor.SrvGetExecState;
import org.mitre.pam.monitor.SrvOneFileValidated;
import org.mitre.pam.monitor.SrvPAMServlet;
import org.mitre.pam.monitor.SrvServeOneFile;
import org.mitre.pam.monitor.SrvSupportDir;
import org.mitre.pam.monitor.SrvWorkingDir;
import org.mitre.pam.util.StreamCopy;
import org.mitre.pam.wizard.StartWizard;

/**
 * Holds no instance state; each hook below works only through the executive handed to it.
 */
public class PAMStandard implements IPamPlugin
{
  /**
   * Build number of this plugin, compared with the core's build in isOkToLoad and appended to the
   * version string, so 91 gives "2.4.91"; it is not final, so a change here changes both.
   */
  static int BUILD = 91;


  /**
   * Maps alias names to module class names. Exec must also be an ExecToEditor, or the first cast
   * throws ClassCastException. Some classes have two aliases, such as passThru/PassThru and
   * getExcite/getExciteNewstracker, and Approve/approve.
   */
  public static void defineModules(ExecToController exec)
  {
    ((ExecToEditor) exec).defineModuleAlias("getPIM1", "org.mitre.pam.getter.TestPIM1");   
    ((ExecToEditor) exec).defineModuleAlias("getPIMComplex", "org.mitre.pam.getter.TestPIMComplex");   
    ((ExecToEditor) exec).defineModuleAlias("getPIMExpired", "org.mitre.pam.getter.TestPIMExpired");   
    ((ExecToEditor) exec).defineModuleAlias("getPIMIndexed", "org.mitre.pam.getter.TestPIMIndexed");   
    ((ExecToEditor) exec).defineModuleAlias("getPIMByteArray", "org.mitre.pam.getter.TestPIMByteArray");   
    ((ExecToEditor) exec).defineModuleAlias("getPIMContinuous", "org.mitre.pam.getter.TestAsyncSource");   
    ((ExecToEditor) exec).defineModuleAlias("getPIMDictionary", "org.mitre.pam.getter.TestPIMDict");   

    ((ExecToEditor) exec).defineModuleAlias("getPIMURL", "org.mitre.pam.getter.TestPIMUrl");   
    ((ExecToEditor) exec).defineModuleAlias("acceptAIM", "org.mitre.pam.service.aim.AIMPIM");   
    ((ExecToEditor) exec).defineModuleAlias("getOnePage", "org.mitre.pam.getter.webcopy.WebCopyPIM0");     
    ((ExecToEditor) exec).defineModuleAlias("getRootPlusReferences", "org.mitre.pam.getter.webcopy.WebCopyPIM1");
    ((ExecToEditor) exec).defineModuleAlias("getDirectory", "org.mitre.pam.getter.GetDirectory");  
    ((ExecToEditor) exec).defineModuleAlias("getFTPDirectory", "org.mitre.pam.getter.GetFTPDirectoryList");
    ((ExecToEditor) exec).defineModuleAlias("getAltavista", "org.mitre.pam.getter.search.altavista.AltavistaPIM2");     
    ((ExecToEditor) exec).defineModuleAlias("getPOPMail", "org.mitre.pam.getter.GetPOPMail");     
    ((ExecToEditor) exec).defineModuleAlias("getURL", "org.mitre.pam.getter.GetURL");     
    ((ExecToEditor) exec).defineModuleAlias("getExciteByKeyword", "org.mitre.pam.getter.search.excite.ExciteKeywordPIM");
    ((ExecToEditor) exec).defineModuleAlias("getExciteNewstracker", "org.mitre.pam.getter.search.excite.ExciteNewstrackerPIM");     
    ((ExecToEditor) exec).defineModuleAlias("getExcite", "org.mitre.pam.getter.search.excite.ExciteNewstrackerPIM");     
    ((ExecToEditor) exec).defineModuleAlias("getStockQuote", "org.mitre.pam.getter.GetQuotePIM");
    ((ExecToEditor) exec).defineModuleAlias("getBNN", "org.mitre.pam.getter.search.bnn.BNNPIM3");   
    ((ExecToEditor) exec).defineModuleAlias("getSmarTraveler", "org.mitre.pam.getter.search.smarTraveler.TravelerPIM");
    ((ExecToEditor) exec).defineModuleAlias("acceptSMTPMail", "org.mitre.pam.getter.GetAsyncMail");
    ((ExecToEditor) exec).defineModuleAlias("acceptTableOfContents", "org.mitre.pam.getter.TableOfContents");
    ((ExecToEditor) exec).defineModuleAlias("tableOfContents", "org.mitre.pam.getter.TableOfContents");
    ((ExecToEditor) exec).defineModuleAlias("acceptRemoteConnector", "org.mitre.pam.getter.remote.Connector");
    ((ExecToEditor) exec).defineModuleAlias("remoteConnector", "org.mitre.pam.getter.remote.Connector");
    ((ExecToEditor) exec).defineModuleAlias("acceptUDP", "org.mitre.pam.getter.GetAsyncUDP");

    ((ExecToEditor) exec).defineModuleAlias("notifyOfChange", "org.mitre.pam.aggregator.detectChange.NotifyOfChange2");
    ((ExecToEditor) exec).defineModuleAlias("notifyOfDateChange", "org.mitre.pam.aggregator.detectChange.NotifyOfDateChange");
    ((ExecToEditor) exec).defineModuleAlias("notifyOfFTPDateChange", "org.mitre.pam.aggregator.detectChange.NotifyOfDateChangeFTP");
    ((ExecToEditor) exec).defineModuleAlias("passThru", "org.mitre.pam.aggregator.PassThru");    
    ((ExecToEditor) exec).defineModuleAlias("PassThru", "org.mitre.pam.aggregator.PassThru");    
    ((ExecToEditor) exec).defineModuleAlias("Approve", "org.mitre.pam.aggregator.approve.Approve");
    ((ExecToEditor) exec).defineModuleAlias("wrapAsZip", "org.mitre.pam.aggregator.WrapAsZip");
    ((ExecToEditor) exec).defineModuleAlias("unwrapFromZip", "org.mitre.pam.aggregator.UnwrapFromZip");    
    ((ExecToEditor) exec).defineModuleAlias("approve", "org.mitre.pam.aggregator.approve.Approve");
    ((ExecToEditor) exec).defineModuleAlias("expireOldProducts","org.mitre.pam.aggregator.CheckExpiration");   
    ((ExecToEditor) exec).defineModuleAlias("archive", "org.mitre.pam.aggregator.Archive"); 
    ((ExecToEditor) exec).defineModuleAlias("headlinesOnly", "org.mitre.pam.aggregator.HeadlinesOnly"); 
    ((ExecToEditor) exec).defineModuleAlias("switch", "org.mitre.pam.aggregator.Switch"); 
    ((ExecToEditor) exec).defineModuleAlias("passOneRandomProduct", "org.mitre.pam.aggregator.PassOneRandomProduct"); 
    ((ExecToEditor) exec).defineModuleAlias("passIfKeywordsMatch", "org.mitre.pam.aggregator.KeyMatch"); 
    ((ExecToEditor) exec).defineModuleAlias("forwardAsURL", "org.mitre.pam.aggregator.ForwardAsUrl"); 
    ((ExecToEditor) exec).defineModuleAlias("flattenProductHierarchy", "org.mitre.pam.aggregator.FlattenHierarchy"); 
    ((ExecToEditor) exec).defineModuleAlias("filterSubproductByKeyword", "org.mitre.pam.aggregator.PassSubIfKeyMatch"); 
    ((ExecToEditor) exec).defineModuleAlias("appendDateToId", "org.mitre.pam.aggregator.AppendDateToId"); 
    ((ExecToEditor) exec).defineModuleAlias("passIfProductAttributesMatch", "org.mitre.pam.aggregator.PassProductAttributes"); 
    ((ExecToEditor) exec).defineModuleAlias("passAsHTMLIndex", "org.mitre.pam.aggregator.PassAsHTMLIndex"); 
    ((ExecToEditor) exec).defineModuleAlias("notifyOfProduct", "org.mitre.pam.aggregator.NotifyOfProduct"); 
    ((ExecToEditor) exec).defineModuleAlias("streamThru", "org.mitre.pam.aggregator.StreamThru"); 
    ((ExecToEditor) exec).defineModuleAlias("countProducts", "org.mitre.pam.aggregator.ProductCounter"); 
    ((ExecToEditor) exec).defineModuleAlias("passIfPointInsidePolygon", "org.mitre.pam.aggregator.PointInsidePolygon"); 
    ((ExecToEditor) exec).defineModuleAlias("generateTrigger", "org.mitre.pam.aggregator.Trigger"); 
    ((ExecToEditor) exec).defineModuleAlias("queue", "org.mitre.pam.aggregator.QueueThru"); 
    ((ExecToEditor) exec).defineModuleAlias("replaceWords", "org.mitre.pam.aggregator.ReplaceWords"); 
    ((ExecToEditor) exec).defineModuleAlias("extractProperties", "org.mitre.pam.aggregator.ExtractProperties");

    ((ExecToEditor) exec).defineModuleAlias("putQueuedDIM", "org.mitre.pam.putter.TestQueuedDIM"); 
    ((ExecToEditor) exec).defineModuleAlias("putMail", "org.mitre.pam.putter.PutMail"); 
    ((ExecToEditor) exec).defineModuleAlias("putBackWebLocal", "org.mitre.pam.putter.BackWebLocalDIM"); 
    ((ExecToEditor) exec).defineModuleAlias("putDIM1", "org.mitre.pam.putter.TestDIM1");
    ((ExecToEditor) exec).defineModuleAlias("putFTP", "org.mitre.pam.putter.FTPFileDIM"); 
    ((ExecToEditor) exec).defineModuleAlias("putProductToDirectory", "org.mitre.pam.putter.PutProductToDirectory"); 
    ((ExecToEditor) exec).defineModuleAlias("putDirectory", "org.mitre.pam.putter.PutProductToDirectory"); 
    ((ExecToEditor) exec).defineModuleAlias("putLocalPublisher", "org.mitre.pam.putter.PutLocalPublisher");
    ((ExecToEditor) exec).defineModuleAlias("putStarBurstCLI", "org.mitre.pam.putter.PutStarBurstCLI"); 
    ((ExecToEditor) exec).defineModuleAlias("putToRemoteConnector", "org.mitre.pam.putter.RemoteConnectorDIM"); 
    ((ExecToEditor) exec).defineModuleAlias("putGBSFTP", "org.mitre.pam.putter.GBSFTPFileDIM");     
    ((ExecToEditor) exec).defineModuleAlias("putCDF", "org.mitre.pam.putter.PutCDF");   
    ((ExecToEditor) exec).defineModuleAlias("putAIM", "org.mitre.pam.service.aim.AIMDIM");   
    ((ExecToEditor) exec).defineModuleAlias("putUDP", "org.mitre.pam.putter.PutUDP");   

    ((ExecToEditor) exec).defineModuleAlias("makeBackWebSubscriptionPage", "org.mitre.pam.daemon.BackWebSubscriber");
    ((ExecToEditor) exec).defineModuleAlias("bytesPerMinuteResourcePool", "org.mitre.pam.service.resource.BytesPerMinuteRscPool");
    ((ExecToEditor) exec).defineModuleAlias("throttleBytesPerMinute", "org.mitre.pam.service.resource.ThrottleBytesPerMinute");

    // TIBCO modules are only registered when the TIBCO library is on the classpath
    try {
      // Class.forName throws ClassNotFoundException when the class is absent, which the empty
      // catch swallows, so only the two TIBCO aliases are skipped and every alias defined above
      // stays registered; forName also runs the class's static initializers when it is found.
      Object tibcoExists = Class.forName("COM.TIBCO.rv.RvDataCallback");
      if (tibcoExists != null) {
    	((ExecToEditor) exec).defineModuleAlias("acceptTIBCO", "org.mitre.pam.getter.GetAsyncTIBCO");
        ((ExecToEditor) exec).defineModuleAlias("putTIBCO", "org.mitre.pam.putter.PutTIBCO");
      }
    }
    catch (ClassNotFoundException e) {
    }
  }


  /**
   * Registers admin tools by class-name string paired with a display label; unlike the other hooks
   * it needs nothing beyond the ExecToController interface.
   */
  public static void defineGUIs(ExecToController exec)
  {
    exec.addAdminTool("org.mitre.pam.monitor.MonitorFrame", "Administration");
    exec.addAdminTool("org.mitre.pam.bert.Bert", "Channels (Bert)");
    exec.addAdminTool("org.mitre.pam.monitor.SimpleAdminFrame", "Property Change");
    exec.addAdminTool("org.mitre.pam.monitor.AgentStateFrame", "Agent enables");
    exec.addAdminTool("org.mitre.pam.monitor.watcher.Watcher", "Dynamic monitor");
  }


  /**
   * Builds each servlet and binds it to one or more URL paths; everything sits in a single try, so
   * any exception, whether from a constructor or from a lookup, stops all later bindings while
   * earlier ones remain, and it is reported through the executive's reporter, which needs exec to
   * be an ExecCallbacks.
   */
  public static void defineServlets(ExecToController exec)
  {
    try {
      HttpServlet gState = new SrvGetExecState();
      HttpServlet backWebSubscribe = new SrvBackWebSub();
      HttpServlet backWebSubLive = new SrvBackWebSubLive();
      HttpServlet generalStatus = new SrvPAMServlet();
      HttpServlet approve = new SrvProductApprove();
      // Serves one fixed file, index.html inside the support directory named by
      // BackWebSubscriber.SUB_PAGE_DIR; this one instance is bound to three paths further down.
      HttpServlet bwInfoPage = new SrvServeOneFile(new File(ExecGlobal.getSupportDir(BackWebSubscriber.SUB_PAGE_DIR), "index.html"));;
      HttpServlet agentEditor = new SrvAgentEditor();

      exec.addServlet("/PAM/AgentEdit.query", agentEditor);
      exec.addServlet(SrvProductApprove.APPROVE_QUERY_BASE, approve);
      // One servlet instance answers both the state POST path and the state query path, so the two
      // URLs share its state.
      exec.addServlet(SrvGetExecState.PAM_STATE_POST, gState);
      exec.addServlet(SrvGetExecState.PAM_STATE_QUERY, gState);
      FileServlet bwSubDir = new FileServlet();
      bwSubDir.relativeLocalRoot = ExecGlobal.getSupportDir("BackWebSubscribe");
      bwSubDir.alias = new String("/PAM/BackWeb");
      exec.addServlet("/PAM/BackWeb/sub.query", backWebSubscribe);
      exec.addServlet("/PAM/BackWeb/sub.post", backWebSubLive);
      // The bare path, the path with a trailing slash and the explicit index.html all map to the
      // same page servlet, so each spelling of the BackWeb info URL returns that file.
      exec.addServlet("/PAM/BackWeb", bwInfoPage); 
      exec.addServlet("/PAM/BackWeb/", bwInfoPage); 
      exec.addServlet("/PAM/BackWeb/index.html", bwInfoPage);

      exec.addServlet(SrvPAMServlet.QUERY_URL, generalStatus);

      // Serves log.txt from the checkpoint directory, passing "exec" and the values of the "exec"
      // agent's pamAccess property to the validating servlet; exec must be an ExecToMonitor and
      // that agent a HasProperties, and if getActiveAgent returns null the resulting
      // NullPointerException lands in the catch below and the working-dir, support-dir and BackWeb
      // wildcard bindings are never made.
      HttpServlet pamLogInfo = new SrvOneFileValidated(new File(ExecGlobal.getCheckPointDir(), "log.txt"),
        "exec", 
        ((HasProperties) ((ExecToMonitor) exec).getActiveAgent("exec")).getPropertyValues("pamAccess"));
      exec.addServlet("/PAM/Log.query", pamLogInfo);

      HttpServlet wds = new SrvWorkingDir();
      String wdName = ExecGlobal.getWorkingDirURLRoot(); 
      exec.addServlet(new StringBuffer(String.valueOf(wdName)).append("/").toString(), wds);
      exec.addServlet(new StringBuffer(String.valueOf(wdName)).append("/*").toString(), wds);
      HttpServlet sds = new SrvSupportDir();
      String sptName = ExecGlobal.getSupportDirURLRoot(); 
      exec.addServlet(new StringBuffer(String.valueOf(sptName)).append("/").toString(), sds);
      exec.addServlet(new StringBuffer(String.valueOf(sptName)).append("/*").toString(), sds);
      exec.addServlet("/PAM/BackWeb/*", bwSubDir);
    }
    catch (Exception e) {
      ((ExecCallbacks) exec).getExecAsAgent().getReporter().reportException(e);
    }
  }


  /**
   * Compares the core's build number at index 0 with BUILD; a mismatch only logs a warning, such
   * as core 90 giving "PAMCore build 90 does not match PAMStandard build 91", and since the method
   * always returns true it never prevents loading, and cmdLineArgs plays no part in the decision.
   */
  public static boolean isOkToLoad(ExecToController exec, String[] cmdLineArgs)
  {
    if (((ExecCallbacks) exec).getBuildNumber(0) != BUILD) {
      ((ExecCallbacks) exec).getExecAsAgent().getReporter().
        warning(new StringBuffer("PAMCore build ").
          append(((ExecCallbacks) exec).getBuildNumber(0)).
          append(" does not match PAMStandard build ").
          append(BUILD).toString());
    }

    return true;
  }


  /**
   * Runs the start wizard only when the executive agent's startedFromConfigFile property is empty
   * or missing (the default is ""); any non-empty value skips it, and the script is built before
   * it is run.
   */
  public static void runWizards(ExecToController exec)
  {
    String startConfigFile = ((HasProperties) ((ExecCallbacks) exec).getExecAsAgent()).getStringProperty("startedFromConfigFile", "");
    if (startConfigFile.length() == 0) {
      StartWizard startWizard = new org.mitre.pam.wizard.StartWizard();
      startWizard.buildScript(exec);
      startWizard.runScript(exec);
    }
  }


  /**
   * Makes eleven makeASupportDir calls, each passing the same "1" and "version.txt" arguments and
   * the same zipFile and differing only in directory name; several names match names used
   * elsewhere here, such as "BackWebSubscribe" for the FileServlet root and
   * "putProductToDirectory" and "putStarBurstCLI" for module aliases.
   */
  public static void makeSupportDirIfNeeded(ExecToController exec, File zipFile)
  {
    StreamCopy.makeASupportDir(exec, "AgentEditServlet", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "BackWeb", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "BackWebSubscribe", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "CastanetNotifier", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "CDFDIM", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "CDFsubscriptions", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "Gui", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "help", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "putProductToDirectory", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "putStarBurstCLI", "1", "version.txt", zipFile);
    StreamCopy.makeASupportDir(exec, "smtp", "1", "version.txt", zipFile);
  }


  /**
   * Joins the fixed prefix "2.4." with BUILD, so the current value gives "2.4.91".
   */
  public static String getImplementationVersion()
  {
    return new StringBuffer("2.4.").append(BUILD).toString();
  }
}
