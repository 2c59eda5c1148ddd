package org.mitre.pam.interfaces;

import java.io.File;

/**
 * 
 * An <c>Agent</c> serves as a primary unit of configuration and control. This
 * interface merely identifies an <c>Agent</c>; it has no actionable behaviors.
 * An <c>Agent</c> is a named activity initiator. That is, it may originate 
 * activity. In that regard, think of an <c>Agent</c> as analogous to a thread, 
 * as an organizational unit. 
 * 
 * @see Daemon, Juggler, PIM, DIM
 *  
 *
 */
public interface Agent extends Nameable, Summary, Doer, Tasker, HasProperties {

    /** Prefix for the property names of meta attributes.
     */

    public String META_ATTRIBUTE_PREFIX    = "meta_attr_";

    /** suffix for requesting or setting the value type for a meta attribute*/
    public  String META_ATTRIBUTE_VALUE_TYPE   = "type";
    public  String META_ATTRIBUTE_VALUE_DEFAULT= "default";
    public  String META_ATTRIBUTE_TYPE_INTEGER = "int";
    public  String META_ATTRIBUTE_TYPE_LONG    = "long";
    public  String META_ATTRIBUTE_TYPE_BOOLEAN = "bool";
    public  String META_ATTRIBUTE_MULTIVALUED  = "multi";
    public  String META_ATTRIBUTE_TYPE_STRING  = "str";
    public  String META_ATTRIBUTE_TYPE_DOUBLE  = "doub";
    public  String META_ATTRIBUTE_TYPE_ENUMERATION = "enum";
    public  String META_ATTRIBUTE_HELP_SHORT    =  "shortHelp";
    public  String META_ATTRIBUTE_TYPE_PASSWORD = "isPwd";
    public  String META_PASSWORD_ALGORITHM_DEFAULT =  "defPwdAlg";
    public  String META_ATTRIBUTE_VALUE_DEFAULTS = "defs";
    public  String META_ATTRIBUTE_ENUMERATED_VALUES = "enumValues";

    /**Set this to a note on the topic of the Module etc.
    * Typically the note should be brief.
    */
    public  String DESCRIPTION      = "description";

    /** Property name for the enabled flag */
    public  String ENABLED   = "enabled";

    /** Names the creator of this module.
    */
    public  String CREATOR     = "creator";

    /** use this in a component to say how it is to be exposed outside of the plugin/gui */
    public  String EXPOSURE_VERB    = "exposure";
    public  String EXPOSURE_PRIVATE = "private";
    public  String EXPOSURE_PUBLIC  = "public";

    public  String META_GUI_GROUP    = "meta_gui_group";


    /** Marks the agent as persistent.
    */
    public  String META_PERSIST  = "meta_persistentAgent";

    /**
     * Extreme execution time for custom modules, in seconds.
     */
    public String EXTREME_EXECUTION_TIME = "extremeExecutionTimeIsSecs";


    /** @return the {@link Reporter} of this agent.
    */
    public Reporter getReporter ();


    /**
     * Enables or disables this agent.
     *
     * @param enabled Only be active if <code>true</code> is
     * specified; alternatively, sleep if <code>false</code> is specified
     */
    public void      setEnabled  (boolean enabled);

    /**
     * This should be checked and honored by any invoking methods prior to
     * giving a request to the agent.
     *
     * @return {@link boolean} If <code>true</code> is returned, then we can expect the named agent to perform work; if <code>false</code> is returned, then we should regard  named agent as disabled.
     */
    public boolean   isEnabled   ();

    /**
     * This gives access to the agent's default working directory.
     *
     * @return {@link File} Agent's Working directory
     */
    public File      getWorkingDir();


    /** This gives a specific "kind" to this module.
     */
    public void      setKind(String s);

    /**
     * @return the current {@link Memento} associated with this agent.
     */
    public Memento getMemento();



    /**
    * @return the {@link Product} used to track the persistent
    * component of this entity.
    */
    public Product   getPersistentProduct();

    /**
     * @see getPersistentProduct
     */
    public void setPersistentProduct (Product prod);

    /**
     * This returns the object which one can use to reference an agent.  
     *
     * <p>This can be used as a key for an EnabledTable.</p>
     */
    public Object getActivator();
}
