/*
 * Passes products through an agent while holding each one back long enough that this consumer's
 * bytes-per-minute use stays within the budget of a shared pool agent, which is found or created
 * by the id in the bytesPerMinutePoolId property. Throttling happens in two places:
 * doCommittedTask reschedules a whole activation when the pool's estimated wait exceeds half a
 * second, and buildProduct blocks the working thread for each product until the pool grants the
 * send. The pool can wake either kind of wait through interruptAndRecalculateDelay, or cancel a
 * pending request through retractIfNeeded. Consumption and weight figures live in the RateConsumer
 * model, which the getters refresh before reporting.
 */
package org.mitre.pam.service.resource;

import java.util.Date;
import java.util.Enumeration;

import org.mitre.pam.aggregator.ChanSchedBase;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.ExecThread;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ScheduledCommand;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.WantsConnectionChanges;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pdif.eventParser.ValueList;

/** A link that passes products along, delaying them as needed so that its
 * bytes-per-minute consumption stays within the limit set by a resource pool.
 */
public class ThrottleBytesPerMinute extends ChanSchedBase implements 
		WantsConnectionChanges, ResourceConsumer, AccessibleAgent {
	
	private static final String DEBUG="ThrottleBytesPerMinute";
	
	public static final String POOL_ID = "bytesPerMinutePoolId";
	
	/**
	 * Null when the pool id is empty, when the named agent is not a BytesPerMinuteRscPool, or
	 * after the pool has been discarded; buildProduct then passes products with no delay.
	 */
	BytesPerMinuteRscPool pool;
	
	/**
	 * At most one of threadInDelay and commandInDelay is set, since each setter clears the other;
	 * both are guarded by threadInDelayLock so the pool's wake-up calls see a consistent pair.
	 */
	Thread threadInDelay;
	Object threadInDelayLock = new Object();
	Task commandInDelay;
	/**
	 * Set when a sleeping delay ends early, from an interrupt or from retractIfNeeded;
	 * delayAsRequired loops while it is true and asks the pool again.
	 */
	boolean interrupted;
	private RateConsumer rateConsumer = new RateConsumer(this,DEBUG);
	
	
	/**
	 * The property calls below go through this class's setProperty, so the weight defaults reach
	 * rateConsumer, which field initialization has already created; the empty pool id leaves pool
	 * null.
	 */
	public ThrottleBytesPerMinute() {
		super();
		
		setDescription("Restrictes passing products so as to observe a byte-per-minute limit on a specified byte-per-minute pool");
		setProperty(POOL_ID,"");
		setProperty("useBytesPerMinutePoolWeight","false");
		setProperty("bytesPerMinutePoolWeight","1");
		setProperty("bytesPerMinuteConsumption","0");
		setProperty("extremeExecutionTimeIsSecs","3600");
		metaIntegerInfo("extremeExecutionTimeIsSecs",3600,
				"If the agent is busy this much time, in seconds, it will be disabled (but allowed to complete)");
		
		metaStringInfo(POOL_ID,"","Associates this consumer with the bytePerMinuteResource daemon (pool) of the same id");
		metaBooleanInfo("useBytesPerMinutePoolWeight",false,"Set to allocate pool budget proportionally, Unset to use budget on first-come-first-served baseis");
		metaDoubleInfo("bytesPerMinutePoolWeight",1.0,"Relative weight for allocating pool budget (if set)");
		metaDoubleInfo("bytesPerMinuteConsumption",0.0,"Moving average of usage");
		
		super.setProperty("schedule","none");		
	}
	
	
	
	/** If the pool estimates a delay of more than half a second, the activation
	 * is postponed instead of run now.
	 */
	public void doCommittedTask() {
		
		// Clears any record of an earlier wait before this task decides whether to wait again.
		setCommandInDelay(null);
		setThreadInDelay(null);
		
		Task task =  taskHelper.getCommittedTask();
		
		if(pool!=null && "activate".equals(task.getCommand())) {
			long delay = pool.estimateDelayToSend(this,System.currentTimeMillis());
			if(delay <= 500) {
				super.doCommittedTask();
				return;
			}
			// Converts milliseconds to whole seconds and bounds the reschedule to 1..60 seconds;
			// for example 800 ms gives 0, which is raised to 1, and 90000 ms gives 90, which is
			// rescheduled after 60 seconds with the log reading "60 of 90".
			delay /= 1000;
			int delayInt = (int) delay;
			if(delay<1) {
				delay=1;
				delayInt = 1;
			}
			if(delay>60) {
				delayInt = 60;
			}
			if(delayInt==delay)
				log("delaying activation for "+Integer.toString(delayInt)
						+" sec's, pool "+pool.getId()+" is over budget");
			else
				log("delaying activation for "+Integer.toString(delayInt)
						+" of "+Long.toString(delay)
						+" sec's, pool "+pool.getId()+" is over budget");
			// Recorded before rescheduling so interruptAndRecalculateDelay can pull the activation
			// forward with activateASAP if the pool frees budget sooner.
			setCommandInDelay(task);
			((ScheduledCommand)task).delayFromNow(delayInt);
			// The agent goes idle rather than busy while the rescheduled activation waits.
			setState(ExecGlobal.IDLE);
			return;
		}
		
		super.doCommittedTask();
	}

	
	public void setConsumerConstraint(String constraintName, Object constaintValue) {
		if(constraintName.equals("bytesPerMinutePoolWeight")) {
			if(!(constaintValue instanceof Number))
				return;
			Number value = (Number)constaintValue;
			rateConsumer.setPoolWeight(value.doubleValue());
		}
		else if(constraintName.equals("useBytesPerMinutePoolWeight")) {
			boolean value = constaintValue.toString().equalsIgnoreCase("true");
			rateConsumer.setUsePoolWeight(value);
		}
	}


	/**
	 * Setting the id the current pool already has is a no-op; any other value detaches from the
	 * current pool first, then stores the id through the superclass so setProperty is not
	 * re-entered. An empty or null id ends with no pool.
	 */
	private void setPoolId(String poolName) {
		if(poolName==null)
			poolName = "";
		
		if(pool!=null && pool.getId().equals(poolName))
			// no change
			return;
		
		youHaveBeenDiscarded();
		
		super.setProperty(POOL_ID,poolName);
		if(poolName.length()>0) {
			createPoolIfNotFound(poolName);
		}
	}
	
	
	/**
	 * Weight changes alter how the pool shares its budget among consumers, so the pool is told to
	 * recompute it.
	 */
	void needDelegationRecompute() {
		if(pool!=null)
			pool.needDelegationRecompute();
	}

	/**
	 * The pool id is matched exactly, while the other three rate properties are matched ignoring
	 * case; anything else is handled by the superclass.
	 */
	public void setProperty(String property, String value) {
		if(property.equals(POOL_ID)) {
			setPoolId(value);
		}
		else if(property.equalsIgnoreCase("bytesPerMinuteConsumption")) {
			rateConsumer.fudgeConsumptionHistory(value);
		}
		else if(property.equalsIgnoreCase("useBytesPerMinutePoolWeight")) {
			rateConsumer.setUsePoolWeight(value.equalsIgnoreCase("true"));
			needDelegationRecompute();
		}
		else if(property.equalsIgnoreCase("bytesPerMinutePoolWeight")) {
			rateConsumer.setPoolWeight(value);
			needDelegationRecompute();
		}
		else {
			super.setProperty(property, value);
		}
	}


	/**
	 * Declares a bytesPerMinuteResourcePool agent under the name when none exists, then looks the
	 * name up again; if the agent found is of another type, this consumer warns and runs
	 * unthrottled.
	 */
	private void createPoolIfNotFound(String poolName) {
		Agent aPool;
		
		ExecToController etControl = (ExecToController)exec;
		Agent maybePool = ((ExecToMonitor)etControl).getActiveAgent(poolName);
		
		try {
			if(maybePool==null) {
				reporter.debugMsg("creating parent pool ",poolName,null,null,DEBUG);
				((ExecToEditor)etControl).declareNode("bytesPerMinuteResourcePool",poolName,null);
			}
		} catch (IntegrityException e) {
			reporter.reportException(e);
		}

		// now the pool should exist, but it might not be of the right type.
		aPool = ((ExecToMonitor)etControl).getActiveAgent(poolName);
		if(aPool instanceof BytesPerMinuteRscPool) {
			pool = (BytesPerMinuteRscPool) aPool;
			pool.addConsumer(this);
		}
		else {
			warning("The name "+poolName
				+" is in use by an agent that is not of type "
				+"BytesPerMinuteResourcePool");
			pool = null;
		}
	}
	
	
	/**
	 * Returns the same product after blocking the calling thread until the pool allows its size in
	 * bytes; a null product or a missing pool skips the wait.
	 */
	public Product buildProduct(Product p) {
		
		if(p==null)
			return null;
		
		if(pool==null)
			return p;
		
		delayAsRequired(p.getSizeInBytesAsDouble());
			
		return p;
	}
	
	
	private void setThreadInDelay(Thread thread) {
		synchronized(threadInDelayLock) {
			threadInDelay = thread;
			commandInDelay = null;
		}
	}
	
	private void setCommandInDelay(Task task) {
		synchronized(threadInDelayLock) {
			commandInDelay = task;
			threadInDelay = null;
		}
	}
	
	
	
	/**
	 * Each pass asks the pool for permission at the current time, and a result of zero or less
	 * means send now. A result of 4500 ms, for example, reports "delaying product by 4 seconds"
	 * and is also logged, since it exceeds two seconds.
	 */
	private void delayAsRequired(double productSize) {
		long delayTime;
		do {
			long time = System.currentTimeMillis();
			if((delayTime = pool.requestToSend(this,time,productSize))<=0)
				return;
			
			String delayStr = 
			new StringBuffer("delaying product by ")
				.append(Long.toString(delayTime/1000))
				.append(" seconds, \n\testimated continuation on ")
				.append(new Date(time+delayTime).toString())
				.toString();
			setProgress(delayStr);
			// log it if the delay is more than 2 seconds
			if(delayTime>2*1000)
				reporter.log(delayStr);
			// Registered before the sleep so interruptAndRecalculateDelay can find this thread.
			// The flag is reset before that.
			interrupted = false;
			setThreadInDelay(Thread.currentThread());
			try {
				// An ExecThread is told to sleep through its own goToSleep; any other thread uses
				// Thread.sleep.
				if(threadInDelay instanceof ExecThread) {
					// agent is a thread -- let it know it should goToSleep
					(((ExecThread)threadInDelay)).goToSleep(delayTime);
				}
				else {
					Thread.sleep(delayTime);
				}
			} catch (InterruptedException e) {
				interrupted = true;
			}
			// Cleared after waking so interruptAndRecalculateDelay no longer targets this thread
			// outside the wait.
			setThreadInDelay(null);
		}
		while(interrupted);
	}

	/**
	 * Wakes whichever wait is pending: a rescheduled activation is run as soon as possible, and a
	 * sleeping product thread is interrupted so delayAsRequired asks the pool for a fresh delay.
	 * With neither pending, it does nothing.
	 */
	public void interruptAndRecalculateDelay() {
		
		synchronized(threadInDelayLock) {
			if(commandInDelay!=null) {
				reporter.debugMsg("activateASAP ",null,null,null,DEBUG);
				commandInDelay=null;
				activateASAP();
			}
			else if(threadInDelay!=null) {
				reporter.debugMsg("interrupt sleeping thread ",null,null,null,DEBUG);
				threadInDelay.interrupt();
			}
		}
	}
	
	/**
	 * Acts only while a product thread is sleeping; that thread still finishes its current sleep
	 * before it asks the pool again.
	 */
	public void retractIfNeeded() {
		synchronized(threadInDelayLock) {
			if(threadInDelay!=null) {
				reporter.debugMsg("retract sleeping thread stuff ",null,null,null,DEBUG);
				// retract the pending request and make the delay loop ask again
				pool.retractRequestToSend(this);
				interrupted = true;
			}
		}
	}

	public boolean isInDelay() {
		boolean inDelay = threadInDelay!=null || commandInDelay!=null;
		reporter.debugMsg(this,inDelay?"in delay":"not in delay",null,null,DEBUG);
		return inDelay;
	}

	/**
	 * Detaches from the pool so the pool stops counting this consumer; setPoolId also calls this
	 * before switching pools.
	 */
	public void youHaveBeenDiscarded() {
		if(pool!=null) {
			pool.removeConsumer(this);
		}
		pool=null;
	}
	
	
	public void aSourceWasRemoved(ConnectedAgent source) {
	}

	public void aSourceWasAdded(ConnectedAgent source) {
	}

	public void aSinkWasRemoved(ConnectedAgent sink) {
	}

	public void aSinkWasAdded(ConnectedAgent sink) {
	}
	
	
	/** side door: sets the property without the handling of this class.
	 * do not use unless sure of yourself
	 */
	public void superSetProperty(String property, String value) {
		super.setProperty(property,value);
	}

	/**
	 * Calls timeHack on the model before reading its consumption; the dimension argument is not
	 * consulted.
	 */
	public Number getConsumption(String resourceDimension) {
		rateConsumer.timeHack();
		return new Double(rateConsumer.consumption);
	}

	public void setConsumption(String resourceDimension, Number value) {
		rateConsumer.fudgeConsumptionHistory(value.doubleValue());
	}

	/**
	 * Only a read of bytesPerMinuteConsumption triggers the timeHack refresh, the same rule
	 * getPropertyValues follows.
	 */
	public String getProperty(String propertyName) {
		if(propertyName.equals("bytesPerMinuteConsumption")) {
			rateConsumer.timeHack();
		}
		return super.getProperty(propertyName);
	}

	
	/* updates dynamic property, in this case "bytesPerMinuteConsumption"
	 */
	public ValueList getPropertyValues(String propertyName) {
		if(propertyName.equals("bytesPerMinuteConsumption")) {
			rateConsumer.timeHack();
		}
		return super.getPropertyValues(propertyName);
	}


	/**
	 * Listing all properties, and taking a memento below, call the same timeHack refresh as single
	 * reads of the consumption property.
	 */
	public Enumeration getProperties() {
		rateConsumer.timeHack();
		return super.getProperties();
	}

	public Memento getMemento() {
		rateConsumer.timeHack();
		return super.getMemento();
	}


	public RateConsumer getModel() {
		return rateConsumer;
	}

	/** Called when the pool this consumer belongs to is discarded.
	 */
	public void poolWasDiscarded() {
		pool.removeConsumer(this);
		pool = null;
	}
	
	
}
