package org.mitre.pam.daemon.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jess.Jesp;
import jess.Rete;
import jess.ReteException;
import jess.Userpackage;

import org.mitre.pam.daemon.DaemonBase;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Product;

////////////////////////////////////////////////////////////////////////
/**
 * A daemon that runs a Jess rule engine, fed from a starting rule
 * file and from a rule console input window.
 */

public class Infer
    extends DaemonBase
    implements Runnable, AsynchronousAgent
{

    ////////////////////////////////////////////////////////////////////////
    //
    //                      Class Constants
    public final static String SHOW_INPUT_WINDOW = "showInputWindow";
    public final static String WINDOW_TITLE = "inputWindowTitle";
    public final static String RULE_FILE = "startingRuleFile";
    public final static String ON_CHECKPOINT = "onCheckpoint";
    
    
    /**
     * display for receiving input in editor
     */
    protected MyDisplay reteDisplay;
    
    // the Rete engine associated with the work
    protected Rete rete;

    /**
     * a thread associated with this daemon
     */
    protected Thread thisThread;

    /**
     * a thread for running rules automatically
     */
    protected AutoRun autoRunThread;

    /**
     * One semaphore is shared by the reflect agent and the AutoRun thread. It exists from
     * construction, so it is ready before enableService hands it out.
     */
    protected SyncSemaphore triggerObject = new SyncSemaphore();
    protected ReflectAgent reflectAgent;

    // true while the service is enabled; the console loop stops when cleared
    protected boolean running;
    
    /**
     * packages that may be invoked by my rules
     */
    protected final static String [] packages = {
      "jess.StringFunctions"
	,"jess.PredFunctions"
	,"jess.MultiFunctions"
	,"jess.MiscFunctions"
	,"jess.MathFunctions"
	,"jess.view.ViewFunctions"
	};
    
    ////////////////////////////////////////////////////////////////////////
    /**
     * initialize the daemon
     */
    public Infer()
    {
	setDescription("Control Executive with rules");
	// invisible at start
	setProperty(SHOW_INPUT_WINDOW, "false");
	setProperty(WINDOW_TITLE, "Rule console input");

	// storage for error history.
	setProperty("jessErrors", "0");
	
	// set up defaults
	setProperty(RULE_FILE, "");	
	setProperty("useAutoRun", "true");
	setProperty("errorThreshold", "5");

	setProperty(ON_CHECKPOINT, "");
    }


    ////////////////////////////////////////////////////////////////////////
    /**
     * set a property.
     * <p>
     * showInputWindow shows or hides the rule console input window
     * <p>
     * rules can set an error threshold. This threshold is passed on
     * to the autoRun thread
     * <p>
     * setting useAutoRun or enabled switches automatic rule runs on or off
     *
     * @param property the property that changes
     * @param value the value for the property
     */
    public void setProperty(String property,
			    String value)
    {
	// The window is built on the first "true" and reused after that. Its title is read only then,
	// so a later WINDOW_TITLE change does not retitle an open window.
	if(property.equals(SHOW_INPUT_WINDOW)) {
	    if(value.equals("true")) {
		if(reteDisplay == null){
		    reteDisplay = new MyDisplay(getProperty(WINDOW_TITLE));
		}
		reteDisplay.setVisible(true);
	    } else
		if(reteDisplay != null) {
		    reteDisplay.setVisible(false);
		}
	}

	
	else if(property.equals("jessErrors")) {
	    // stored as given
	}
	
	else if(property.equals("errorThreshold")) {
	    if(autoRunThread != null) {
		// The threshold reaches the thread only once it exists; before that the value is just
		// stored. A non-numeric value throws NumberFormatException here, before the value is
		// stored.
		autoRunThread.setErrorThreshold(Integer.parseInt(value));
	    }
	}
	else if(property.equals("useAutoRun")) {
	    // Store first so updateAutoRun reads the new value. The return avoids a second store
	    // below.
	    super.setProperty(property,value);
	    updateAutoRun();
	    return;
	}
	else if(property.equals("enabled")) {
	    super.setProperty(property,value);
	    updateAutoRun();
	    return;
	}
	super.setProperty(property,value);
    }

    /**
     * Autorun is on only when both enabled and useAutoRun are true. For example, enabled=true with
     * useAutoRun=false drops triggers. This does nothing until enableService creates reflectAgent,
     * so the semaphore keeps its default of on.
     */
    private void updateAutoRun() {
	if(reflectAgent == null)
	    return;

	boolean autoRun = getBooleanProperty("useAutoRun",false);
	boolean enabled = getBooleanProperty("enabled",false);

	triggerObject.setAutorun(enabled && autoRun);
    }
    
    ////////////////////////////////////////////////////////////////////////
    /**
     * I do no work at all in this task
     */
    public void doDaemonTask()
    {
	// take this daemon off the schedule
	setProperty("schedule", "none");
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * load the starting rule file, then read rules from the console
     * until stopped
     */
    public void run() {
	log("Jess engine now starting");
	String startFileName = getProperty(RULE_FILE);
	// An empty or missing starting rule file skips straight to the console loop.
	if(startFileName != null && startFileName.length() > 0) {
	    File startFile = new File(startFileName);
	    if(startFile.exists()) {
		FileInputStream fis = null;
		try {
		    fis = new FileInputStream(startFile);
		    Jesp j = new Jesp(fis, rete);
		    log("engine start from " + startFileName);
		    j.parse(false);
		    log("engine running");
		}
		catch (FileNotFoundException e) {
		    reportException(e);
		}
		catch (ReteException re) {
		    reportException(re);
		}
		catch (ArrayIndexOutOfBoundsException ai) {
		    log("Wrong number of args in funcall?");
		    reportException(ai);
		}
		catch (NullPointerException npe) {
		    log("Wrong number of args in funcall?");
		    reportException(npe);
		}
		catch (Exception e) {
		    log("Unexpected Exception");
		    reportException(e);
		}
		finally {
		    // Closed in finally so the file is released whether or not parsing succeeded.
		    if(fis != null) {
			try {
			    fis.close();
			} catch(IOException e) {}
		    }
		}
	    } else {
		reporter.error("can't access starting rule file " +
			       startFileName);
	    }
	}
   

	// This thread is started only by enableService, after reteDisplay is assigned. If there is no
	// console stream, the thread ends here.
	InputStream fis = reteDisplay.sin;
	Jesp j;
        if (fis != null) j = new Jesp(fis, rete);
        else return;

	// The stop conditions are checked between parses; disableService's interrupt ends the current
	// parse. Parse errors go to the engine's error stream and the loop keeps going. A parse that
	// returns has met the end of the console's input (File > EOF), after which no more can come.
	while(running  && thisThread == Thread.currentThread() &&
	      Module.exec.getState() != ExecGlobal.SHUTTING_DOWN) {
	    try {
		j.parse(false);
		break;
	    }
	catch (ReteException re) {
	    re.printStackTrace(rete.errStream());
	}
	catch (ArrayIndexOutOfBoundsException ai) {
	    rete.errStream().println(
				     "Wrong number of args in funcall?");
	    ai.printStackTrace(rete.errStream());
	}
	catch (NullPointerException npe) {
	    rete.errStream().println(
				     "Wrong number of args in funcall?");
	    npe.printStackTrace(rete.errStream());
	}
	catch (Exception e) {
	    rete.errStream().println(
				     "Unexpected exception:");
	    e.printStackTrace(rete.errStream());
	}
	}
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * start executing.
     */
    public void enableService() {

	// The flag is set before the early return, so enabling an engine that is already running just
	// resumes it. disableService clears thisThread, so a later enable builds a new engine and new
	// threads.
	running = true;
	if(thisThread != null)
	    return;

	thisThread = new Thread(this, getId());
	// One below normal priority, so rule work yields to the rest of the executive.
	thisThread.setPriority(Thread.NORM_PRIORITY - 1);
	// Daemon threads do not keep the JVM alive at exit.
	thisThread.setDaemon(true);

	if(reteDisplay == null){
	    reteDisplay = new MyDisplay(getProperty(WINDOW_TITLE));
	}
	// Giving the engine MyDisplay routes its stdin to the console window and its output to
	// System.out and System.err.
	rete = new Rete(reteDisplay);
	
	// Each package that fails to load is reported alone; the rest still load.
	for (int i = 0; i < packages.length; i++) {
	    try {
		rete.addUserpackage((Userpackage)
				    Class.forName(packages[i]).newInstance());
	    }
	    catch (Exception t) {
		reportException(t);
	    }
	}
	// explicit version of asserts
	try {
	    // The cast requires Module.exec to implement ExecToEditor. On failure, reflectAgent stays
	    // null and updateAutoRun stays a no-op.
	    reflectAgent = new ReflectAgent((ExecToEditor)Module.exec,
					    reporter,
					    triggerObject);

	    // this has clearable, resetable
	    rete.addUserpackage(reflectAgent);
        }
	catch (Exception t) {
	    reportException(t);
	}

	
	// The engine and all packages are registered before either thread starts.
	thisThread.start();
	autoRunThread = new AutoRun(triggerObject,
				    rete,
				    this);
	autoRunThread.setDaemon(true);
	autoRunThread.start();
    }
    
    ////////////////////////////////////////////////////////////////////////
    /**
     * cease executing
     */
    public void disableService()
    {
	// Both threads are interrupted: the console thread leaves the read it waits in and ends, as
	// it is no longer this daemon's thread, and AutoRun ends, so a later enable starts alone.
	running = false;
	if(thisThread != null) {
	    log("Jess engine now stopped");
	    thisThread.interrupt();
	    thisThread = null;
	    autoRunThread.interrupt();
	}
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * run the checkpoint command, if any, and reply with null
     */
    public Product getPersistentProduct()
    {
	// This always returns null. The checkpoint command runs only for its effect on the engine, and
	// only once an engine exists.
	String command = getProperty(ON_CHECKPOINT);
	if(command == null || command.length() == 0)
	    return null;

	if(rete != null)    {
	    try {
		rete.executeCommand(command);
	    } catch(ReteException re) {
		reportException(re);
	    }
	}
	return null;
    }


}
