package org.mitre.pam.executive;

import java.io.File;
import java.util.Enumeration;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.FlowListener;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Task;

/**
   Additional complication needed to make our master PAM framework
   look like an agent itself. This lets us do things like send the
   executive a message to turn on and off logging.
*/
public class Exec01 extends Exec00 implements Agent
{
  /**
   * The executive stands in as its own agent, so anything reached through agentFace is this same
   * object.
   */
  Exec01()
  {
    agentFace = this;
  }


  /** The reporter. */  
  public final Reporter getReporter(){return reporter;}

	/** Don't allow disables for the executive; this does nothing. */
  public final void setEnabled(boolean enableState) { 
	}

	/** The executive is always enabled. */
	public final boolean isEnabled() { return true; }

	/**
	 * Fixed id; getItemStateList matches "exec" ignoring case to pick the executive's own memento.
	 */
	public final String getId(){ return "exec";}

  /** Set an property. */
  public final void setProperty(String property, boolean value){ setProperty(property, value ? "true":"false"); }

  /** Set an property. */
  public final void setProperty(String property, int value){ setProperty(property, Integer.toString(value)); }

  /** Set an property. */
  public final void setProperty(String property, double value){ setProperty(property, Double.toString(value)); }

  /** Set an property. */
  public final void setProperty(String property, long value){ setProperty(property, Long.toString(value)); }

  /** Get an property.  Return value if not found. */
  public final boolean getBooleanProperty(String property, boolean defaultValue){ return  ExecGlobal.execOptions.getBooleanProperty(property, defaultValue);}

  /** Get an property.  Return value if not found. */
  public final double getDoubleProperty(String property, double defaultValue){ return  ExecGlobal.execOptions.getDoubleProperty(property, defaultValue);}

  /** Get an property.  Return value if not found. */
  public final int getIntegerProperty(String property, int defaultValue){ return  ExecGlobal.execOptions.getIntegerProperty(property, defaultValue);}

  /** Get an property.  Return value if not found. */
  public final String getStringProperty(String property, String defaultValue){ return  ExecGlobal.execOptions.getStringProperty(property, defaultValue);}

  /** Get an property.  Return value if not found. */
  public final long getLongProperty(String property, long defaultValue){ return  ExecGlobal.execOptions.getLongProperty(property, defaultValue);}

  /** Return true if property was set from any source. */
  public final boolean isProperty(String propertyName){return  ExecGlobal.execOptions.isProperty(propertyName);}

  /** Return the dimension identifier of a property. */
  public final int getCurrentDimension(String property){ return  ExecGlobal.execOptions.getCurrentDimension(property); }

  /** Remove a property; the executive only removes its own copy. */
  public final void removePropertyAndRemoteCopies(String property){removeProperty(property);}

  // no such thing as current working directory for exec
  public final File getWorkingDir(){dontUse(); return null;}

  /** Return a an enumeration of the properties defined for this item. */
  public final Enumeration getProperties(){ return ExecGlobal.execOptions.getProperties();}
  /**
   * Unlike the other property getters this one is not final, so a subclass may override it.
   */
  public Object getPropertyAsObject(String property) {return ExecGlobal.execOptions.getPropertyAsObject(property);}

  /** Get the type of this thing as given in the DIF. */
	public final String getKind(){ return "exec";}

  //  not implemented for Exec
  public final void setId(String name){ dontUse();}
  public final void setKind(String name){ dontUse();}

  /** Backdoor way to access the memento that remembers our registry hive. */
  public final Memento getMemento(){
    // The debug key list is brought up to date before the options memento is handed out, so
    // callers see the current keys.
    updateDebugKeyList();
    return ExecGlobal.execOptions;
  }

  //  not implemented for Exec
  public final Product getPersistentProduct(){dontUse(); return null;}
  public final void setPersistentProduct(Product p){ dontUse();}
  /**
   * Every unsupported operation is reported through a failing assert; callers that need a result
   * then return null or false.
   */
  private void dontUse() { reporter.assert_(false, "not implemented", null, null, null ); }

  /** Flow listeners are ignored by the executive. */
  public final void addFlowListener(FlowListener listener){}

  /** See Module version. */
  public final void doCommittedTask(){dontUse();}

  /* Task we had blocked this node just went into idle. */
  public final void taskDone(Task task){}

  /**
   * Tasking permission is not supported, but releasing it is a harmless no-op, as is taskDone.
   */
  public final boolean getTaskingPermission(Task task){ dontUse(); return false; }
  public final void releaseTaskingPermission(Task task){}
  public final boolean isIdle(){dontUse();return false;}
  public final void waitTillIdle(){dontUse();}

  /**
   * Fixed text, like getId and getKind, since there is only one executive.
   */
  public final String getDescription(){return "the executive";}

	/** The executive has no activator. */
	public final Object getActivator() { return null; }

}
