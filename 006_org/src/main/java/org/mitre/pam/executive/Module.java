package org.mitre.pam.executive;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.FlowListener;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.Tasker;
import org.mitre.pam.util.PAMDate;
import org.mitre.pdif.eventParser.ValueList;

/**
 * base class for Module tasking
 */
// This class should manipulate all of its memento attributes through
// calls that pass the name of the attribute.
//
public abstract class Module extends Observable implements Agent, Tasker {
	boolean isAsyncService;
	boolean serviceEnabled;
	boolean asyncServiceStarted;
	protected DoTaskHelper taskHelper = new DoTaskHelper(this);

	protected FlowDispatcher dispatcher;

	protected Reporter reporter;

	public static final String LOG_QUERIES = "logQueries";
	public static final String LOG_COMMANDS = "logCommands";
	public static final String LOG_ACTIVITY = "logActivity";

	// the commons attributes here

	   // the SMTP host name; agents may set their own, otherwise exec's default is used

	public static final String SMTP_HOST_NAME = "smtpHostName";

	protected boolean logActivity;

	protected String name;
	protected String kind;

	/** store all state */
	protected Memento stateMemento;

	/** should only be manipulated via setEnabled(which) */
	protected boolean enabled;

	protected static transient ExecCallbacks exec;

	protected transient Vector flowListenerList = new Vector(4);

	private final String MODULE_LIFE_CREATE_DELETE_LOGGING = "moduleNewFinalizeLogging";
	/** keep as product only */
	protected Product gAgentsProduct;

	protected CommandParallelOutputs asyncOutTask;

   /**
	* normal ctor, exec will call setId once we know what we look like
	*/
	protected Module() {
		// Both constructors read the static exec, so it must be set before any module is built.
		// The two-arg form leaves stateMemento null, and initModule and setEnabled need it.
		this(false, false);
		stateMemento = exec.makeNewMemento("generic", "module");
		initModule();
	}

	/**
	* <PRE>
	* The args are ignored; they only allow us to have 2 ctors.
	* </PRE>
	*/
	protected Module(boolean isDoesNotRequireSetId, boolean isAutomatedCreate) {
		reporter = exec.getExecAsAgent().getReporter(); // for now, not set id time
	}

	   /**
	    * Defaults for a freshly created module. Each meta*Info call writes its value only when the
	    * attribute is absent, so explicit setProperty calls placed before them win.
	    */
	   protected void initModule() {
			// set states as if 'available'
			stateMemento.setProperty(ExecGlobal.STATE, ExecGlobal.IDLE);
			setState(ExecGlobal.IDLE);

			setEnabled(true);

			setProperty ("meta_hasInputs", "false");
			setProperty ("meta_hasOutputs", "false");
			setProperty ("meta_hasSchedule", "false");

			setDescription("");

			metaStringInfo ("description", "", "What this agent does");
			// activity logging defaults to on
			setProperty (LOG_ACTIVITY, "true");
			metaBooleanInfo (LOG_ACTIVITY, true, "When set will cause a log message to be generated to show activity");
			setProperty("creator", "");
			metaStringInfo ("creator", "", "Identifies the owner or owning configuration");
		}

	public final boolean getTaskingPermission(Task task) {
		return taskHelper.getTaskingPermission(task);
	}

	public boolean isIdle() {
		return taskHelper.isIdle();
	}

	public final void releaseTaskingPermission(Task task) {
		taskHelper.releaseTaskingPermission(task);
	}


	/***
	* @param name  name of the property
	* @param defaultValue value to use if the property is not set
	* @return value of <i> name</i> from the memento, otherwise the default value
	*/
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return stateMemento.getBooleanProperty(name,defaultValue);
	}
	public double getDoubleProperty(String name, double defaultValue) {
		return stateMemento.getDoubleProperty(name,defaultValue);
	}
	public int getIntegerProperty(String name, int defaultValue) {
		return stateMemento.getIntegerProperty(name,defaultValue);
	}
	public String getStringProperty(String name, String defaultValue) {
		return stateMemento.getStringProperty(name,defaultValue);
	}
	/**
	* <PRE>
	* like [get,set][Integer, Boolean]Property but queries Memento directly
	* </PRE>
	*/
	public long getLongProperty (String name, long defaultValue) {
		// Null, empty or unparsable text yields the default. For example "12x" gives defaultValue.
		String property = stateMemento.getProperty(name);
		if (property == null || property.length() == 0) {
			return defaultValue;
		}

		try {
			return Long.parseLong(property);
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/***
	* @param propertyName  name of the property
	* @return whether <i> propertyName </i> is a property of the memento
	*/
	public boolean isProperty(String propertyName) {
		return stateMemento.isProperty(propertyName);
	}

	public final void setId(String id) {
		// setKind must run first and setId only once. Afterwards the reporter is replaced by one
		// named for the id.
		reporter.assert_(kind != null, "setKind() must be called before setId(), kind cannot be null, attempted id = ", id, null, null);
		reporter.assert_(name == null, "setId() called after id was set, id = ", id, null, null);
		name = id;
		stateMemento.setParentInfo(kind, id);

		reporter = exec.makeReporter (id);
		if (reporter.isDebugKey(MODULE_LIFE_CREATE_DELETE_LOGGING)) {
			reporter.log("created");
		}
	}


	public final void setKind(String kind) {
		this.kind = kind;
		setProperty("mementoKind", kind);
	}

	protected void finalize() {
		// Disposal is logged only when the debug key is on.
		if (reporter.isDebugKey(MODULE_LIFE_CREATE_DELETE_LOGGING)) {
			reporter.log("disposed");
		}
		gAgentsProduct = null;
	}

	public Memento getMemento() {
		return stateMemento;
	}
	void setFlowDispatcher(FlowDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	// copies all properties except state and meta info from the given memento
	public void setMemento(
		Memento mem) {

		// STATE is matched case-insensitively, the "meta_" prefix case-sensitively. A
		// NumberFormatException on one attribute is reported and copying continues.
		Enumeration props = mem.getProperties();
		while (props.hasMoreElements()) {
			String attr = (String) props.nextElement();
			try {
				if (!attr.equalsIgnoreCase(ExecGlobal.STATE) && ! attr.startsWith("meta_")) {
					copyPropertyFromAs(attr, mem, attr);
				}
			}
			catch (NumberFormatException e) {
				reporter.reportException(e);
			}
		}
	}

	public void setAttributesFromHashtable(Hashtable hash) {
		Enumeration e = hash.keys();
		while (e.hasMoreElements()) {
			String attribute = (String) e.nextElement();
			// make sure we don't clobber our state or meta info if they send us one
			if (!attribute.equalsIgnoreCase(ExecGlobal.STATE) && !attribute.startsWith("meta_")) {
				Object val = hash.get(attribute);
				// A null value is stored as an empty string.
				if (val == null) {
					setProperty(attribute, "");
				} else if (val instanceof ValueList) {
					setPropertyValues(attribute, (ValueList)val);
				} else {
					String sval = val.toString();
					// A value equal to this marker string removes the attribute instead of setting
					// it.
					if (sval.equals("*1*~DELETED~*2*-*@kJd*")) {
						removeProperty(attribute);
					} else {
						setProperty(attribute, sval);
					}
				}
			}
		}
	}

   public void setProperty(String attribute, String value) {
	   moduleSetProperty(attribute,value);
   }

   /**
    * 'enabled' and STATE return early because their setters store them. LOG_ACTIVITY also
    * refreshes the cached flag, then falls through to store. A null value throws on toString.
    */
   protected void moduleSetProperty(String attribute, Object oValue) {
	   // 'enabled' and 'state' are routed through their setters
	   String value = oValue.toString();
	   if (attribute.equals(LOG_ACTIVITY)) {
		   logActivity = value.equalsIgnoreCase("true");
	   } else if (attribute.equals("enabled")) {
		   setEnabled(value.equalsIgnoreCase("true"));
		   return;
	   } else if (attribute.equals(ExecGlobal.STATE)) {
		   setState(value);
		   return;
	   }
	   stateMemento.setProperty(attribute, value);
   }

	public void setProperty(String property, boolean value) {
		moduleSetProperty(property, value? "true" : "false");
	}

	public void setProperty(String property, int value) {
		moduleSetProperty(property, value + "");
	}
	public void setProperty(String property, long value) {
		moduleSetProperty(property, value + "");
	}
	public void setProperty(String property, double value) {
		moduleSetProperty(property, value + "");
	}

	/**
	* @return an Enumeration holding the attributes of this object
	*/
	public Enumeration /* of String */ getProperties() {
		return stateMemento.getProperties();
	}

	/**
	* @return this objects property
	*/
	public String getProperty(String attribute) {
		  return stateMemento.getProperty(attribute);
	}

	/** return the value of a property, without converting it to a String. OK to return null */
	public Object getPropertyAsObject(String attribute) {
		return stateMemento.getPropertyAsObject(attribute);
	}
	/** @return 0 if doesn't exist, 1 if scalar, otherwise multi-valued */
	public int getCurrentDimension(String propertyName) {
		return stateMemento.getCurrentDimension(propertyName);
	}
	/**
	* Does a fromOther.getProperty and setPropertyFrom, auto checks
	* how many dimensions and does necc copy
	*/
	public void copyPropertyFromAs(String fromName, HasProperties fromOther, String newName) {
		// Dimension 0 removes, 1 copies a scalar, and more copies the whole ValueList.
		int dim = fromOther.getCurrentDimension(fromName);
		if (dim == 0) {
			// if it came blank from the other then do this too
			removeProperty(newName);
		}
		else if (dim == 1) {
			setProperty(newName, fromOther.getProperty(fromName));
		}
		else {
			setPropertyValues(newName, fromOther.getPropertyValues(fromName));
		}
	}

	public void setPropertyValues(String property, ValueList values) {
		stateMemento.setPropertyValues(property, values);
	}

	/**
	* @return a ValueList object holding the values that compose this objects property
	*/
	public ValueList getPropertyValues(String attribute) {
		return stateMemento.getPropertyValues(attribute);
	}

	public void removeProperty(String attribute) {
		stateMemento.removeProperty(attribute);
	}

	public void removePropertyAndRemoteCopies(String property) {
		stateMemento.removeProperty(property);
	}

	public final String getId() {
		return name;
	}

	public final String getKind() {
		return kind;
	}

	public String getState() {    return taskHelper.getState();    }

	protected void setState(String newState) {    taskHelper.setState(newState);    }

	protected void setProgress(String p) {    stateMemento.setProperty(ExecGlobal.STATE, p);    }

	public final String getDescription() {
		// A missing description is returned as "".
		String description = getProperty("description");
		return description == null? "" : description;
	}

	protected void setDescription(String description) {    stateMemento.setProperty("description", description);    }

	public final File getWorkingDir() {
		return ExecGlobal.g_getWorkingDir(stateMemento.getUid());
	}

	public String getSmtpHostName() {
		// use the agent's own host if set, otherwise exec's default
		String agentHostSelection = getStringProperty(SMTP_HOST_NAME, "");
		if (agentHostSelection.length() > 0) {
			return agentHostSelection;
		}
		return ExecGlobal.getExec().getExecAsAgent().
			getStringProperty("defaultSmtpHostName", "");
	}

	public final String getFullWorkingDirURL() {
		// Builds protocol-host-port, then the URL root, then "/", then the memento uid.
		// String.valueOf turns a null prefix into "null".
		return (new StringBuffer(String.valueOf(ExecGlobal.getPeerProtocolHostAndPort())))
			.append(ExecGlobal.getWorkingDirURLRoot())
			.append("/").append(stateMemento.getUid()).toString();
	}

	/** wait for this guy to go idle, alert someone if things are taking too long */
	public final void waitTillIdle() {
		if (isIdle()) {
			return;
		}
		long delay;
		delay = 5171L;
		// initially will wait for 1 min,
		// then will report every minute while busy until the extreme execution time
		// passes or shutdown, which ever comes first
		long startTime=System.currentTimeMillis();
		long thresholdTime1 = startTime + 60000L;
		// Defaults to 540 seconds (9 * 60).
		long expectedMax = (long) getIntegerProperty("extremeExecutionTimeIsSecs", 9 * 60);
		long thresholdTime2 = startTime + expectedMax * 1000;
		PAMDate pamDate = null;
		// Phase one polls in 5171 ms waits until one minute has passed, with no warnings.
		// Exceptions from the wait are swallowed and the loop re-checks idleness.
		while (!isIdle() && System.currentTimeMillis() < thresholdTime1) {
			try {
				taskHelper.waitTillIdle(delay);
			} catch (Exception e) {
			}
		}
		delay = 60000L;
		// Phase two warns before every 60 s wait until the extreme time measured from startTime.
		// With the default 540 s that is about eight warnings, at roughly 60, 120 … 480 s. A limit
		// under 60 s skips this phase entirely.
		while (!isIdle() && (exec.getState() != ExecGlobal.SHUTTING_DOWN)
				&& System.currentTimeMillis() < thresholdTime2) {
			// The start date is formatted once, on the first warning.
			if (pamDate == null) {
				pamDate = new PAMDate(startTime);
			}
			reporter.warning("has been busy since " + pamDate.toString());
			try {
				taskHelper.waitTillIdle(delay);
			} catch (Exception e) {
			}
		}
		if (isIdle()) {
			return;
		}
		// Reached when still busy after the limit or during shutdown. The module is disabled and
		// its state is forced to idle, so later tasking sees it as available.
		reporter.warning("remained busy, will continue but DISABLE");
		setEnabled(false);
		taskHelper.setState(ExecGlobal.IDLE);
	}

	/** @return the activator to which this activator is attached; return null is there is none */
	public abstract Object getActivator();

	public void setEnabled(boolean which) {
		// The memento is updated before the service callbacks run. Enabling starts the service
		// only if startService was also called.
		enabled = which;
		stateMemento.setProperty("enabled", which);
		if (which) {
			startIfAppropriate();
		} else {
			stopIfAppropriate();
		}
	}

	public final boolean isEnabled() {    return enabled;    }

	public String toString() {    return "module "+name+" ("+kind+")";    }


   public static void copyAttributesToProduct(Memento mem, Product product) {
	   if (product == null) {
		   return;
	   }
		   // copy non-empty "product_" attributes from memento
	   Enumeration attributes = mem.getProperties();
	   while (attributes.hasMoreElements()) {
		   String attr = (String) attributes.nextElement();
		   if (attr.startsWith("product_") &&
				   mem.getStringProperty(attr, "").length() > 0) {
			   String productProperty = attr.substring("product_".length());
			   product.copyPropertyFromAs(attr, mem, productProperty);
		   }
	   }
   }

	/**
	* add me if I dont exist
	*/
	public void addFlowListener(FlowListener l) {
		// Duplicates are detected with equals, so a listener is held at most once.
		if (!flowListenerList.contains(l))
			flowListenerList.addElement(l);
	}

	/**
	* remove a listener
	*/
	public void removeFlowListener(FlowListener l) {
		flowListenerList.removeElement(l);
	}

	public void taskDone(Task ignore) {
	}

	public void notifyMyClients(Task task) {throw new RuntimeException("method not implemented"); }

	public void executeMySources(Task task) {    throw new RuntimeException("method not implemented");    }

	public Enumeration getFullSourceElementEnumeration() {
		throw new RuntimeException ("cant call this");
	}
	public Enumeration getFullSinkElementEnumeration() {
		throw new RuntimeException ("cant call this");
	}
	public Hashtable getSourceList() {
		throw new RuntimeException ("cant call this");
	}
	public Hashtable getSinkList() {
		throw new RuntimeException ("cant call this");
	}

	protected void reportException(Exception e) {
		reporter.reportException(e);
	}

	protected void log(String s) {
		reporter.log(s);
	}
	protected void warning(String msg) {
		reporter.warning(msg);
	}
	protected void assert_(boolean cond, Object msg1, Object msg2, Object msg3, Object msg4) {
		reporter.assert_(cond, msg1, msg2, msg3, msg4);
	}
	public final Reporter getReporter() { return reporter; }

	/***
	* Marks the passed attribute as an integer with the given default value and help text.
	* If the attribute is not yet set it is set to the default value.
	*@param  attribute   the name of the attribute to mark
	*@param  help  the text shown as help for the attribute
	*/

	public void metaIntegerInfo (String attribute, Integer defaultValue, String help) {
		// A null wrapper throws on unboxing.
		metaIntegerInfo (attribute, defaultValue.intValue(), help);
	}
	public void metaIntegerInfo (String attribute, int defaultValue, String help) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, defaultValue);
		}
		// Meta info is stored under "meta_attr_" + attribute as alternating key/value entries,
		// read as pairs.
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("int");
		v.addElement ("shortHelp");
		v.addElement (help);
		v.addElement ("default");
		v.addElement (Integer.toString (defaultValue));
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	public void metaLongInfo (String attribute, Long defaultValue, String help) {
		metaLongInfo (attribute, defaultValue.longValue(), help);
	}
	public void metaLongInfo (String attribute, long defaultValue, String help) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, defaultValue);
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("long");
		v.addElement ("shortHelp");
		v.addElement (help);
		v.addElement ("default");
		v.addElement (Long.toString (defaultValue));
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	public void metaDoubleInfo (String attribute, Double defaultValue, String help) {
		metaDoubleInfo (attribute, defaultValue.doubleValue(), help);
	}
	public void metaDoubleInfo (String attribute, double defaultValue, String help) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, defaultValue);
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("doub");
		v.addElement ("shortHelp");
		v.addElement (help);
		v.addElement ("default");
		v.addElement (Double.toString (defaultValue));
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	public void metaBooleanInfo (String attribute, Boolean defaultValue, String help) {
		metaBooleanInfo (attribute, defaultValue.booleanValue(), help);
	}
	public void metaBooleanInfo (String attribute, boolean defaultValue, String help) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, defaultValue);
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("bool");
		v.addElement ("default");
		// Booleans are encoded as "t"/"f", not "true"/"false".
		v.addElement (defaultValue ? "t" : "f");
		v.addElement ("shortHelp");
		v.addElement (help);
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	public void metaStringInfo (String attribute, String defaultValue,  String help) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, defaultValue);
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("str");
		v.addElement ("shortHelp");
		v.addElement (help);
		// The "default" pair is omitted when there is no default.
		if (defaultValue != null) {
			v.addElement ("default");
			v.addElement (defaultValue);
		}
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	/***
	* This method marks the passed attribute as a password.
	*/
	public void metaSetIsPassword(String attribute,  String help) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, "");
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		// "defPwdAlg" is stored alone, without a paired value.
		v.addElement ("isPwd");
		v.addElement ("defPwdAlg");
		v.addElement ("shortHelp");
		v.addElement (help);
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	/**
	* This method marks the passed attribute as being multivalued.
	* @param  attribute  the name of the attribute to mark
	* @param  help   the text shown as help for the attribute
	*/
	public void metaMultiStringInfo (String attribute, ValueList defaultValue, String help) {
		// Only the first default element becomes the initial property value.
		if (stateMemento.getPropertyAsObject(attribute) == null
				&& defaultValue != null && defaultValue.size() > 0) {
			setProperty (attribute, defaultValue.elementAt(0));
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("str");
		v.addElement ("shortHelp");
		v.addElement (help);
			// "multi" is a lone flag with no value.
			v.addElement ("multi");

		if (defaultValue != null && defaultValue.size() > 0) {
			// The count precedes the values; for example {"a","b"} gives "defs","2","a","b".
			v.addElement ("defs");
			v.addElement (Integer.toString (defaultValue.size()));
			Enumeration e = defaultValue.elements();
			while (e.hasMoreElements()) {
				v.addElement (e.nextElement().toString());
			}
		}

		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	/**
	* This method marks the passed attribute as taking one of the passed allowable values.
	*
	*@param  attribute   the name of the attribute to mark
	*@param  allowables  the list of allowable values
	*@param  help    the text shown as help for the attribute
	*/

	public void metaEnumerationInfo (String attribute, String defaultValue,  String help, String allowables[]) {
		if (stateMemento.getPropertyAsObject(attribute) == null) {
			setProperty (attribute, defaultValue);
		}
		Vector v = new Vector (16);
		v.addElement ("type");
		v.addElement ("enum");
		v.addElement ("shortHelp");
		v.addElement (help);
		if (defaultValue != null) {
			v.addElement ("default");
			v.addElement (defaultValue);
		}
		v.addElement ("enumValues");
		// The count precedes the values; for example {"x","y","z"} gives
		// "enumValues","3","x","y","z". A null array throws.
		v.addElement (Integer.toString(allowables.length));
		for (int i=0; i < allowables.length; i++) {
			v.addElement (allowables[i]);
		}
		setPropertyValues ("meta_attr_" + attribute, new ValueList (v));
	}

	public void putProduct(Product product) {}
	protected Product buildProduct(Product p) { return null; }
	public abstract void declareStart(String reason);
	public abstract void declareEnd(boolean aboutToSuccessfullyRun);

	protected final void pushProductToAllClients (Product p) {
		// the output task is created lazily once and reused
		synchronized (this) {
			if (asyncOutTask == null) {
				asyncOutTask = new CommandParallelOutputs(this);
			}
		}
		/* put in the attribute bag and submit to all */
		if (p != null) {
			try {
				copyAttributesToProduct(getMemento(), p);

				CommandParallelOutputs task = asyncOutTask;
				// The shared task is reused for every push. waitTillDone comes before setBusy so a
				// previous push finishes before its sinks and product are replaced.
				synchronized (task) {
					task.waitTillDone(this);
					task.setBusy();
					task.setSinks(getSinkList().elements());
					task.setProduct(p);
				}
				notifyMyClients(task);
			}
			catch (Exception e) {
				reportException(e);
			}
		}
	}

	protected final void doGetFromAllForOne (Enumeration sources, Task token, Sink productRecepient) {
		// declareStart always runs. With no sources declareEnd(false) follows at once; otherwise
		// this method does not call declareEnd.
		declareStart("pims outstanding");
		if (sources.hasMoreElements()) {
			reporter.debugMsg(this, "get inputs for one", null, null, "debugMessageFlow");
			CompletionSink completionHelper = new CompletionSink(this, productRecepient, token);

			executeMySources(new CommandParallelInputs(this, completionHelper, token, sources));
		}
		else {
			declareEnd(false);
		}
	}

	protected final void doGetFromAllForAll (Enumeration sources, Task token, Enumeration sinks) {
		declareStart("pims outstanding");
		reporter.debugMsg(this, "get inputs for all", null, null, "debugMessageFlow");

		// see if there are any sources feeding us, bail and do nothing if not
		if (sources.hasMoreElements()) {
			CompletionSinkN completionHelper =
				new CompletionSinkN(this, sinks);
			executeMySources(new CommandParallelInputs(this, completionHelper, token, sources));
		}
		else {
			declareEnd(false);
		}
	}

	protected final void doPutProductToAll (Product p, Enumeration sinks) {
		declareStart("dims outstanding");
		reporter.debugMsg(this, "send product to all", null, null, "debugMessageFlow");

		CompletionSinkN completionHelper = new CompletionSinkN(this, sinks);
		completionHelper.pleasePutProduct(p, null);
	}

	protected void putQueuedProduct(Product p) {}

	protected void doPutExistingProductToOne (Product p, Sink productRecepient, Task putToken) {
		declareStart("dims outstanding");
		reporter.debugMsg(this, "send product to one:", productRecepient, null, "debugMessageFlow");
		try {
			if (p != null) {
				productRecepient.pleasePutProduct(p, putToken);
			}
		}
		catch (Exception e) {
			reportException(e);
		}
		// Reports success whenever the product was non-null, even if the put threw.
		declareEnd(p != null);
	}

	/** allows us to start the service depending on other flags */
	public void startService() {
		isAsyncService = true;
		startIfAppropriate();
	}

	public void stopService() {
		isAsyncService = false;
		stopIfAppropriate();
	}

	protected void startIfAppropriate() {
		// Needs both the async flag and enabled. serviceEnabled ensures enableService runs once
		// per transition.
		if (isAsyncService && enabled) {
			if (!serviceEnabled) {
				serviceEnabled = true;
				enableService();
			}
		}
	}

	protected void stopIfAppropriate() {
		// Clearing either flag stops a running service. disableService runs once per transition.
		if (serviceEnabled) {
			serviceEnabled = false;
			disableService();
		}
	}

	public void pauseService() {}
	public void resumeService() {}

	public void enableService() {}

	public void disableService() {}

	/**
	 * Acts only on a real change of the async flag; repeated calls with the same value do nothing.
	 */
	synchronized void execSetAsync(boolean on) {
		if (asyncServiceStarted && !on) {
			asyncServiceStarted = false;
			stopService();
		}
		else if (!asyncServiceStarted && on) {
			asyncServiceStarted = true;
			startService();
		}
	}

	public Product getProduct() {    return gAgentsProduct;    }

	public Product getPersistentProduct() { return gAgentsProduct; }
	public void setPersistentProduct(Product p) {    gAgentsProduct=p;    }

	public void setProduct(Product product) {    gAgentsProduct = product;    }

	public abstract void doCommittedTask();

}
