package org.mitre.pam.executive;

import Acme.Serve.Serve;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RMISecurityManager;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

import org.mitre.pam.daemon.Dict;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Source;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.product.view.ProductFactoryImpl;
import org.mitre.pam.product.view.ProductShell;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.store.FileRefList;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pam.store.SourceSinkInfo;
import org.mitre.pam.util.PAMDate;
import org.mitre.pam.util.SortedHash;
import org.mitre.pam.util.StreamCopy;
import org.mitre.pam.util.alarm.Alarm;
import org.mitre.pam.util.alarm.AlarmFrame;
import org.mitre.pam.util.alarm.AlarmReporter;
import org.mitre.pdif.eventParser.PDIFWriter;
import org.mitre.pdif.eventParser.ValueList;

public class Exec00 extends ExecGlobal implements Runnable, ExecCallbacks
{
	protected static final String DEFAULT_PORT = "19090";

	protected FlowDispatcher queueDispatcher;	// my knowledge of the list of DIMs
	// and PIMs, and layout of queues
	protected Reporter reporter = new AlarmReporter("exec");
	protected Agent agentFace; // representation of self as an agent

	Serve serve; // for inbound HTTP
	protected Thread checkPointThread; // for the thread that watches for reasons to halt the server
	// or checkpoint the state
	protected boolean checkPointRequested; // toggle for checkpoint (save object index)
	protected boolean shutdownRequested; // toggle to check for requests to kill server

	protected Scheduler jugglerScheduler; // scheduler for jugglers
	protected Executer PIMExecuter;
	protected Executer DIMExecuter;

	// lists of agents put into sorted hashes, to match the names in the checkpoint file
	protected SortedHash daemonList;
	protected SortedHash PIMList;
	protected SortedHash jugglerList;
	protected SortedHash DIMList;
	protected Hashtable asynchronousAgentList; // list of async agents

	// list of lists of agents
	protected SortedHash[] moduleList;
	protected SortedHash[] listOfThingsWithProduct;
	protected SortedHash[] listOfThingsWithInputs;
	protected SortedHash[] listOfThingsWithoutProduct;
	protected SourceSinkInfo sourceSinkInfo;

	protected SweepAndGC sweeper;
	protected AlarmFrame alarmFrame;
	protected String execState; // what the exec is currently doing...
	private String[] DEFAULT_AUTHLIST =
	{ "Administrator", "*:*" };
	protected int lastCheckpointDay = -1;

	protected boolean asyncAgentsBulkStarted;
	protected void init()
	{
		Module.exec = this;
		ProductShell.setExec(this, reporter);
		Command.setExec(this);

		execOptions = makeNewMemento("exec", "exec");

		execOptions.setProperty("supportDirRoot", "0supportDir"); // 0s are to alphabetize
		execOptions.setProperty("workingDirRoot", "0workingDir");
		execOptions.setProperty("CheckPointDirectory", "0checkpts");
		execOptions.setProperty("PIMThreadCount", "2");
		execOptions.setProperty("DIMThreadCount", "1");
		execOptions.setProperty("activeFileRefCount", "-1");
		execOptions.setProperty("proxyHost", System.getProperty("proxyHost", ""));
		execOptions.setProperty("proxyPort", System.getProperty("proxyPort", ""));
		execOptions.setProperty("lastCheckpointLong", "-1");
		execOptions.setProperty("serverPortNumber", DEFAULT_PORT);
		execOptions.setProperty("id", "");
		execOptions.setProperty("concurrencyLimit", "1");
		execOptions.setProperty("defaultSmtpHostName", "");
		execOptions.setProperty("minimumBertVersion", "2");
		execOptions.setProperty("bertAdministratorName", "Administrator");
		execOptions.setPropertyValues("pamAccess", new ValueList(DEFAULT_AUTHLIST));
		execOptions.setProperty("logFileDeletions", "false");
		execOptions.setProperty("protocolAndHost", "");
		execOptions.setProperty("peerProtocolHostAndPort", "");

		execOptions.setProperty("workingDirURLRoot", "/PAMWorkingDir");
		execOptions.setProperty("supportDirURLRoot", "/PAMSupportDir");

		daemonList = new SortedHash();
		PIMList = new SortedHash();
		jugglerList = new SortedHash();
		DIMList = new SortedHash();
		asynchronousAgentList = new Hashtable(50);

		// getActiveAgent searches in this order (daemons, DIMs, PIMs, jugglers), so an id present
		// in two lists resolves to the earlier one.
		moduleList = new SortedHash[4];
		moduleList[1] = DIMList;
		moduleList[2] = PIMList;
		moduleList[0] = daemonList;
		moduleList[3] = jugglerList;

		// This list is handed to both SweepAndGC and PAMSave, and its order is the order in which
		// they visit the agents.
		listOfThingsWithProduct = new SortedHash[4];
		listOfThingsWithProduct[0] = jugglerList;
		listOfThingsWithProduct[1] = DIMList;
		listOfThingsWithProduct[2] = daemonList;
		listOfThingsWithProduct[3] = PIMList;

		listOfThingsWithoutProduct = new SortedHash[0];
		listOfThingsWithInputs = new SortedHash[2];
		listOfThingsWithInputs[0] = jugglerList;
		listOfThingsWithInputs[1] = DIMList;

		setState(STARTING); // ...as that's what it is doing at the moment
		Alarm.setLogFile(new File(getCheckPointDir(), "log.txt"));

		jugglerScheduler = new Scheduler(JUGGLER_SCHEDULER, this);

		// The thread counts 2 and 1 match the PIMThreadCount and DIMThreadCount defaults above;
		// the defaults are written straight into execOptions and don't resize the executers.
		PIMExecuter = new Executer(this, PIM_EXECUTER, 2);
		DIMExecuter = new Executer(this, DIM_EXECUTER, 1);

		queueDispatcher = new QueueDispatcher(PIMExecuter, DIMExecuter, reporter);

		FileRef.setExec(this);
		sourceSinkInfo = new SourceSinkInfo(this);
		sweeper = new SweepAndGC(listOfThingsWithProduct, this);

		// The thread runs below normal priority until a shutdown raises it; it is only created
		// here, not started.
		checkPointThread = new Thread(this, "iPAM Exec");
		checkPointThread.setPriority(Thread.NORM_PRIORITY - 1);

		try
		{
			// Failing to install the security manager is reported, and init carries on without
			// one.
			System.setSecurityManager(new RMISecurityManager());
		}
		catch (Exception e)
		{
			reporter.reportException(e);
		}
}

/**
 * make all my async agents "running"
 */
protected final void startAsyncAgents()
{
	boolean somethingStarted = false;
	synchronized (asynchronousAgentList)
	{
		for (Enumeration e = asynchronousAgentList.elements(); e.hasMoreElements();)
		{
			Module agent = (Module) e.nextElement();
			agent.execSetAsync(true);
			somethingStarted = true;
		}
		// This is set even when the list is empty.
		asyncAgentsBulkStarted = true;
	}
	if (somethingStarted)
	{
		reporter.log("Async services started");
	}
	else
	{
		reporter.log("No async services to start");
	}
}
protected ProductFactory productFactory;
public ProductFactory getProductFactory()
{
	if (productFactory == null)
	{
		productFactory = new ProductFactoryImpl(reporter);
	}
	return productFactory;
}
/**
 * The first sweep comes about one minute after construction; later sweeps are 120013 ms apart.
 */
private long nextSweepTime = System.currentTimeMillis() + 60000;

public void run()
{

	// initial delay before the watch loop starts
	try
	{
		Thread.sleep(5000);
	}
	catch (InterruptedException e)
	{
	};

	setState(WORKING); // set that the checkpoint thread is working
	startAsyncAgents(); // get async agents started


	try
	{

		while (true)
		{
			setState(WORKING); // set that the checkpoint thread is working

			try
			{
				Thread.sleep(3030);
			}
			catch (InterruptedException e)
			{
			};

			// Snapshot the request flags once so the rest of this cycle acts on one consistent
			// pair of values; both fields are cleared together at the end of the cycle.
			boolean lShutdownRequested = shutdownRequested; // stash copy of global state value so don't lose it
			boolean lCheckPointRequested = checkPointRequested;

			// if a request for shutdown is made, boost priority
			if (lShutdownRequested)
			{
				checkPointThread.setPriority(Thread.NORM_PRIORITY + 1);
			}

			if (nextSweepTime < System.currentTimeMillis())
			{
				setState(IDLE);
				sweeper.sweep();
				nextSweepTime = System.currentTimeMillis() + 120013; // sweep every 2 mins
			}

			// main (rare) loop code from here
			if (lShutdownRequested || lCheckPointRequested)
			{

				if (lShutdownRequested)
				{
					// A shutdown always forces a checkpoint first, so the saved state matches what
					// was running when the shutdown was requested.
					lCheckPointRequested = true; // for shutdown, always start with a checkpoint
					reporter.log("Executive shutdown commences");
				}

				// pause or stop the async agents when doing a checkpoint and/or shutdown
				if (lCheckPointRequested || lShutdownRequested)
				{
					update(null, START_GC); // signal GUI going into gc mode

					boolean aStopIssued = false;
					// get remaining async agents stopped...
					for (Enumeration asyncs = asynchronousAgentList.elements();
						asyncs.hasMoreElements();)
					{
						try
						{
							// On shutdown the async agents are stopped; for a plain checkpoint
							// they are only paused and get resumed once the state is saved.
							if (lShutdownRequested)
							{
								(((Module) asyncs.nextElement())).stopService();
								aStopIssued = true;
							}
							else
							{
								(((Module) asyncs.nextElement())).pauseService();
							}
						}
						catch (Exception e)
						{
							// Each agent's failure is reported on its own, so one failing agent
							// doesn't keep the others from being stopped or paused.
							reporter.reportException(e);
						};
					}
					//let things stop if necessary
					if (aStopIssued)
					{
						reporter.log("Waiting for asynchronous processes to wind down");
						try
						{
							Thread.sleep(1071);
						}
						catch (InterruptedException e)
						{
						};
					}
				}

				// The web service is killed before the checkpoint so no inbound HTTP request can
				// change state while it is being saved.
				if (lShutdownRequested)
				{
					setState(SHUTTING_DOWN);
					serve.killWebService();
					try {
						Thread.sleep(4530);
					}
					catch (InterruptedException e)
					{
					};
				}
				else if (lCheckPointRequested)
				{
					setState(IDLE);
				}

				if (lCheckPointRequested)
				{ // if a checkpoint is wanted

					reporter.log("checkpoint begin");
					// properties of objects are saved here
					saveExecState();

					// Agents are resumed only after a plain checkpoint; after a shutdown they stay
					// stopped.
					if (!lShutdownRequested)
					{

						for (Enumeration asyncs = asynchronousAgentList.elements();
							asyncs.hasMoreElements();)
						{
							try
							{
								((AsynchronousAgent) asyncs.nextElement()).resumeService();
							}
							catch (Exception e)
							{
								reporter.reportException(e);
							};
						}
					}
					reporter.log("checkpoint end");
				}

				if (lShutdownRequested)
				{

					reporter.log("Expired file reference sweep...");
					sweeper.markUsedFileRefs();
					// A purge level of 2 forces expired file references out, even though normal
					// sweeps would keep them.
					FileRefList.purgeAll(2);	// force it
					reporter.log("Done expired file reference sweep");

					reporter.log("Working dir(s) sweep");
					FileRefList.doSweep( g_getWorkingDir() );
					reporter.log("Done working dir(s) sweep");

					// The lists are dropped just before exit; any lookup after this point would
					// fail, so nothing may run between here and exit.
					jugglerList = null;
					PIMList = null;
					DIMList = null;
					Runtime.getRuntime().gc();

					reporter.log("Executive shutdown complete");

					try {
						Thread.sleep(1030);
					}
					catch (InterruptedException e)
					{
					};
					checkPointThread = null;
					// The VM exits with status 1 even on an orderly shutdown.
					Runtime.getRuntime().exit(1);
				}

				// clear global flags, we're done with any checkpoint or shutdown
				checkPointRequested = false;
				shutdownRequested = false;
			} // dispatch checkpoint or shutdown
		}
	}
	catch (Exception e)
	{
		// Any exception that escapes ends the watch loop for good, and no further sweeps,
		// checkpoints or shutdowns are handled.
		reporter.reportException(e);
		return;
	}
}
protected void updateDebugKeyList()
{
	setPropertyValues("availableDebugKeys", new ValueList(Alarm.getAvailableDebugKeyList()));
	setPropertyValues("debugKey", new ValueList(Alarm.getEnabledDebugKeyList()));
}

// state values, transitions only occur when exec state actually changes
final void setState(String state)
{
	// Strings are compared by identity, so callers pass the shared state constants; an equal but
	// distinct string still counts as a change and notifies observers again.
	if (execState != state)
	{
		execState = state;
		execOptions.setProperty(STATE, state);
		update(null, state);
	}
}

public String getAgentsKind(Agent agent)
{
	return sourceSinkInfo.getNameFromJavaClass(agent.getClass().getName());
}

/**
 * return an active source with the given id from the PIM or juggler list; null if none
 */
public Source getActiveSourceById(String kind, String id)
{
	Source source = null;

	// first (by name) look in PIM...
	source = (Source) PIMList.get(id);
	if (source != null)
		return source;
	source = (Source) jugglerList.get(id);
	if (source != null)
		return source;

	return source;
}

/**
 * return an instantiated active agent; may return null if that's the case
 */
public Sink getActiveSinkById(String kind, String id)
{
	Sink sink = null;

	// first (by name) look in the jugglers, then DIM...
	sink = (Sink) jugglerList.get(id);
	if (sink != null)
		return sink;
	sink = (Sink) DIMList.get(id);
	if (sink != null)
		return sink;

	return sink;
}

/**
 * return an instantiated active agent; may return null if that's the case
 */
public Agent getActiveAgent(String id)
{
	// "exec" is reserved for this executive's own agent face and is never looked up in the lists.
	if (id.equals("exec"))
		return agentFace;

	Object item;

	for (int i = 0; i < moduleList.length; i++)
	{
		// A list entry that isn't an Agent throws ClassCastException here, and the WithIntegrity
		// callers turn that into an IntegrityException.
		if ((item = moduleList[i].get(id)) != null) { return (Agent) item; }
	}
	return null;
}

/* return an instantiated active agent; implicit conversion of class
*/
protected Agent findAgentWithIntegrity(String id) throws IntegrityException
{
	try
	{
		Agent item = getActiveAgent(id);
		if (item == null) { throw new IntegrityException("Can't locate agent [" + id + "]"); }
		return item;
	}
	catch (ClassCastException e)
	{
		throw new IntegrityException("Agent [" + id + "] is not Agent");
	}
}

/* return an instantiated active agent to be used as a source; implicit conversion of class
*/
protected ConnectedAgent findSourceWithIntegrity(String id) throws IntegrityException
{
	try
	{
		Agent source = getActiveAgent(id);
		if (source == null) { throw new IntegrityException("Can't locate agent [" + id + "]"); }
		if (!(source instanceof Source))
		{
			throw new IntegrityException("Agent [" + id + "] is not a product source");
		}
		// A Source that isn't also a ConnectedAgent fails this cast and is reported as being of
		// unexpected type.
		return (ConnectedAgent) source;
	}
	catch (ClassCastException e)
	{
		throw new IntegrityException("Agent [" + id + "] is of unexpected type.");
	}
}

/* return an instantiated active agent to be used as a sink; implicit conversion of class
*/
protected ConnectedAgent findSinkWithIntegrity(String id) throws IntegrityException
{
	try
	{
		Agent sink = getActiveAgent(id);
		if (sink == null) { throw new IntegrityException("Can't locate agent [" + id + "]"); }
		if (!(sink instanceof Sink))
		{
			throw new IntegrityException("Agent [" + id + "] is not a product sink");
		}
		return (ConnectedAgent) sink;
	}
	catch (ClassCastException e)
	{
		throw new IntegrityException("Agent [" + id + "] is of unexpected type.");
	}
}
public void setAttributesFromHashtable(Hashtable hash)
{

	String attribute, sval;

	for (Enumeration e = hash.keys(); e.hasMoreElements();)
	{
		attribute = (String) e.nextElement();
		Object val = hash.get(attribute);
		if (val == null)
		{
			setProperty(attribute, "");
		}
		else if (val instanceof ValueList)
		{
			setPropertyValues(attribute, (ValueList) val);
		}
		else
		{
			sval = val.toString();
			// marker value requesting removal of the property
			if (sval.equals("*1*~DELETED~*2*-*@kJd*"))
			{
				removeProperty(attribute);
			}
			else
			{
				setProperty(attribute, sval);
			}
		}
	}
}

/**
 * Just any misc properties,
 */
public final void copyPropertyFromAs(String fromName, HasProperties fromOther, String newName)
{
	// Dimension 0 removes the target property, 1 copies a single value, and anything larger copies
	// the whole value list.
	int dim = fromOther.getCurrentDimension(fromName);
	switch (dim)
	{
		case 0:
			removeProperty(newName);
			break;
		case 1:
			setProperty(newName, fromOther.getProperty(fromName));
			break;
		default:
			setPropertyValues(newName, fromOther.getPropertyValues(fromName));
			break;
	}
}
protected void setAlarmFrameTitle(String title)
{
	if (alarmFrame != null)
	{
		alarmFrame.setTitle(title);
	}
}
private void setPIMThreadCount(int n)
{
	// The value is clamped to 1..100 before it is stored, e.g. 0 becomes 1 and 250 becomes 100.
	if (n < 1)
		n = 1;
	if (n > 100)
		n = 100;
	execOptions.setProperty("PIMThreadCount", Integer.toString(n));
	PIMExecuter.setDesiredThreadCount(n);
}
private void setDIMThreadCount(int n)
{
	if (n < 1)
		n = 1;
	if (n > 100)
		n = 100;
	execOptions.setProperty("DIMThreadCount", Integer.toString(n));
	DIMExecuter.setDesiredThreadCount(n);
}
private void setConcurrencyLimit(int n)
{
	if (n < 1)
		n = 1;
	if (n > 100)
		n = 100;
	execOptions.setProperty("concurrencyLimit", Integer.toString(n));
	DIMExecuter.setConcurrencyLimit(n);
}
public void checkPoint()
{
	reporter.log("checkpoint requested");
	checkPointRequested = true;
}
protected void saveExecState()
{

	String holdState = getState();
	setState(START_CHECKPOINT);

	updateDebugKeyList();

	File ckpt = getCheckPointFile();
	File ckptOld = new File(getCheckPointDir(), ckpt.getName() + ".old");
	// The old .old file is deleted first so the rename has a free target; the previous checkpoint
	// survives as .old until the new one is complete.
	if (ckpt.exists())
	{
		ckptOld.delete();
		ckpt.renameTo(ckptOld); // keep the previous checkpoint until the new one is written
	}

	FileOutputStream fout = null;
	PDIFWriter pout = null;
	BufferedOutputStream bout = null;
	PrintWriter prodOut = null;

	// Both executers must be idle before saving, so no task changes agent state halfway through
	// the checkpoint.
	PIMExecuter.waitTillIdle();
	DIMExecuter.waitTillIdle();

	boolean firstSucceeded = false;
	try
	{

		fout = new FileOutputStream(ckpt);
		bout = new BufferedOutputStream(fout, 1024);

		pout = new PDIFWriter(new PrintWriter(bout), "CDA", "ipam");
		prodOut = new PrintWriter(new FileOutputStream(new File(ckpt.getParent(), makeProductStoreName(ckpt.getName()))));
		// save config file
		PAMSave pamSave = new PAMSave(this, execOptions, sourceSinkInfo, listOfThingsWithoutProduct,
		listOfThingsWithProduct);
		pamSave.setSuppressRedundantAttributes(true);
		pamSave.save(pout, prodOut);

		pout.close();
		prodOut.close();

		PAMDate now = new PAMDate();

		// These are stamped only after both files have closed without error.
		execOptions.setProperty("lastCheckpointLong", Long.toString(now.getTime()));
		execOptions.setProperty("lastCheckpointDate", now.toString());
		execOptions.setProperty("activeFileRefCount", Integer.toString(FileRefList.getLivingFileCount()));
		firstSucceeded = true;
	}
	catch (Exception e)
	{
		reporter.reportException(e);
		if (prodOut != null)
			prodOut.close();
		if (pout != null)
			pout.close();
		// On failure the partial file is discarded and the previous checkpoint is restored, but
		// only if one existed.
		if (ckptOld.exists())
		{
			ckpt.delete();
			ckptOld.renameTo(ckpt);
		}
	}

	if (firstSucceeded)
	{
		Calendar rightNow = Calendar.getInstance();
		int day = rightNow.get(Calendar.DAY_OF_MONTH);
		// Only the day of the month is compared, so the day file for e.g. the 5th is overwritten
		// the next month; lastCheckpointDay starts at -1, so the first successful checkpoint
		// always writes one.
		if (day != lastCheckpointDay)
		{ // first checkpoint of the day also saves a day checkpoint
			saveExecState2(day);
			lastCheckpointDay = day;
		}
	}
	update(null, END_CHECKPOINT); // show that the checkpoint ended
	setState(holdState); // back to where we were
}
protected void saveExecState2(int theDay)
{

	File existingCkpt = getCheckPointFile();
	File ckpt = new File(getCheckPointDir(), existingCkpt.getName() + ".day" + Integer.toString(theDay));

	// remove old file if any
	if (ckpt.exists())
	{
		// The delete is allowed to fail.
		ckpt.delete(); // don't care if it failed
	}
	//copy the config file just saved to "day" checkpoint file
	try
	{
		StreamCopy.copyFile(existingCkpt, ckpt);
	}
	catch (IOException e)
	{
		reporter.reportException(e);
	}
}
/**
 * The last extension is replaced with ".ps", e.g. "pam.cfg" becomes "pam.ps", "a.b.cfg" becomes
 * "a.b.ps", and "pam" becomes "pam.ps".
 */
protected String makeProductStoreName(String configName)
{
	int ind = configName.lastIndexOf('.');
	if (ind >= 0)
	{
		configName = configName.substring(0, ind);
	}
	return configName + ".ps";
}
// pass updates on to this object's observers
public void update(Observable o, Object arg)
{
	// setChanged is required here, otherwise notifyObservers sends nothing.
	setChanged();
	notifyObservers(arg);
}
public void halt()
{
	// This only raises the flag; the watch loop acts on it in its next cycle, about 3 s later.
	shutdownRequested = true;
}
public void finalize()
{
	reporter.log("Exec ends");
}
// satisfy the ExecCallbacks interface
public void executeMySources(ConnectedAgent requestor, Task taskSet)
{
	queueDispatcher.executeMySources(requestor, taskSet);
}
public void notifyMyClients(ConnectedAgent requestor, Task taskSet)
{
	queueDispatcher.notifyMyClients(requestor, taskSet);
}
public int getBuildNumber(int whichNumber)
{
	return VersionInfo.getBuildNumber(whichNumber);
}
public void myScheduleChanged(Schedulable whoChanged)
{
	// Only jugglers and daemons are scheduled here; other schedulables are ignored.
	if (whoChanged instanceof Juggler || whoChanged instanceof Daemon)
	{
		jugglerScheduler.scheduleChanged(whoChanged);
	}
}

/*
   return a new Memento for the given parent kind and id.
*/
public Memento makeNewMemento(String parentKind, String parentId)
{
	return new PropertySet(parentKind, parentId, reporter);
}
public final void setProperty(String attribute, String val)
{
	setPropertyValues(attribute, new ValueList(val));
}
public final String getProperty(String attribute)
{
	return execOptions.getProperty(attribute);
}
public final void removeProperty(String attribute)
{
	execOptions.removeProperty(attribute);
}
public final void setPropertyValues(String property, ValueList values)
{
	// Both key names are stored as "debugKey", and each listed key is switched on; nothing here
	// switches a key off.
	if (property.equalsIgnoreCase("debugKey") || property.equalsIgnoreCase("debugVerboseKey"))
	{
		execOptions.setPropertyValues("debugKey", values);
		for (Enumeration keys = values.elements(); keys.hasMoreElements();)
		{
			Alarm.setDebug((String) keys.nextElement(), true);
		}
	}
	else
	{
		try
		{
			// An empty list or an empty first value leaves the property unchanged, without any
			// report.
			if( values.size() == 0 ) 
			{
				return;
			}
			String val = (String) values.elementAt(0);
			if( (val == null) || (val.length() == 0) )
			{
				return;
			}
			if (property.equalsIgnoreCase("PIMThreadCount"))
			{
				setPIMThreadCount(Integer.parseInt(val));
			}
			else if (property.equalsIgnoreCase("DIMThreadCount"))
			{
				setDIMThreadCount(Integer.parseInt(val));
			}
			else if (property.equalsIgnoreCase("concurrencyLimit"))
			{
				setConcurrencyLimit(Integer.parseInt(val));
			}
			else if(	property.equalsIgnoreCase( "workingDirURLRoot" ) || 
						property.equalsIgnoreCase( "supportDirURLRoot" ) )
			{
				// ignored 
			}
			else if (property.equalsIgnoreCase("id"))
			{
				execOptions.setProperty("id", val);
				setAlarmFrameTitle(val);
			}
			else
				execOptions.setPropertyValues(property, values);
		}
		catch( NumberFormatException e )
		{
			// A value that doesn't parse as a number leaves both the property and the executers
			// unchanged.
			reporter.assert_( false, property, "had a bad value, no changes made, value=", values.toString(), null );
		}
	}

}
public final ValueList getPropertyValues(String property)
{
	return execOptions.getPropertyValues(property);
}

public IDictionary getDictionary(String dictionaryName, Agent agent)
{
	if( dictionaryName == null )
	{
		throw new IllegalArgumentException("getDictionary(), dictionary name can't be null");
	}
	if (agent == null)
	{
		throw new IllegalArgumentException("getDictionary), agent name can't be null");
	}
	else
	{
		String agentId = agent.getId();
		// An agent without an id only triggers the assertion; the dictionary is still made.
		if( (agentId == null) || (agentId.length() == 0) )
		{
			reporter.assert_(
							  false,
							  "Attempt to make a dictionary by an agent with no id, did you create the dictionary in the agents constructor? don't", 
							  null, null, null );
		}
		else
		{
			reporter.log( "Dictionary\t" + dictionaryName + "\treferenced by agent\t" + agentId );
		}
	}

	return Dict.makeDict((ExecToEditor) this, dictionaryName);
}

/**
 * inner exec is either starting, working, idle, shutting down...
 *
 */
public final String getState()
{
	return execState;
}
public Agent getExecAsAgent()
{
	return agentFace;
}
public Reporter makeReporter(String contextName)
{
	return new AlarmReporter(contextName);
}


}
