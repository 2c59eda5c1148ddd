package org.mitre.pam.interfaces;

/**
 * Interface that represents the mechanism by which error messages required
 * by debugging in PAM are sent to the external world.
 * <br><br>
 * a Reporter object is a local object that collects messages from
 * various components and gives them to the Exec or out to the world.
 * These are NOT for exceptions or core-threatening bugs which are always
 * sent up the line of static methods - reportExecException(),
 * logRunning(), etc.
 * <br><br>
 * The Reporter contains methods that are used in 2
 * situations - (a) where information about the state of computation to be
 * logged, and (b) Where a non-fatal exception is thrown and logged.  In this
 * case the PAM will continue running.
 * <br><br>
 * In the case of a) above, the utility of the log call is to make sure
 * that the Reporter collects this information for debugging AND that the
 * Logread.main won't see this information.  [Otherwise, you could easily
 * flood the GUI with irrelevant messages.]
 * <br><br>
 * Just like logRunning, the log is timestamped to this hour anyway, so at
 * any time Logread can view what is going on in terms of non-fatal messages.
 */
public interface Reporter
{
    /**
     * Logs the info to this log only.  This is for debugging information
     * that developers might want to see.  The PAM will not notice
     * a problem, which is important as this method is commonly called
     * upon startup, etc.
     * 
     * <br><br> 
     * Exception:	 Do NOT allow messages of the form &quot;<b>Warning</b> - message&quot;
     * or &quot;<b>Error</b> - message&quot; or &quot;<b>Exception</b> - message&quot; to come
     * out of any call to this routine since they are used
     * as markers to tell some routines that this is a special message.
     * Exactly like ExecGlobal.logRunning() in this regard.
     * The way to understand this is that calls to this method can often
     * be loops inside functioning systems, whereas logError/Warning/Exception
     * is only to be used when something mysterious (e.g., bad, bad, bad)
     * is happening.
     *
     * @param msg The message to log to DEBUG.LOG.
     */
    public void log( String msg ) ;


   
    /**
     * Silently logs to debug log if assertion fails,
     * or prints messages if assertion passes - the usual way
     * of logic bugs (like exceptions for states that can't occur)
     * are thrown, but the difference is that problems like this in the
     * PAM are not threatening - i.e., the PAM will keep running.
     * No need for this to poweroff PAM!  However, if assertion
     * fails, this is a seriously bad thing, and should warrant
     * being added to the Reporter's exception list.
     * <br>
     * <b>Implementation note: </b>
     * if the Reporter uses ExecGlobal.logRunning, that call is in a
     * separate thread.  The things that are serious enough to warrant
     * an assert might also infer a system breakdown, so the call
     * to log the exception/assertion should be in a separate thread
     * in case it hits a circular dependency between
     * ExecGlobal.uidOfExec, FileGlobal.getStringPath() or
     * one of its tortured children.
     * <br>
     * Messages to this method are similar to the format of
     * java.lang.System.err.println() except that the object can be
     * an agent, thread, method, exception, etc.  The way it's implemented
     * is to use a StringBuffer to concantenate the toString() values
     * of the messages - a null message is skipped - one can pass
     * obj1 - null, null, null, msg to achieve the effect of:
     * [object toString]: msg.
     * Often, this method would be called when an exception has already
     * occurred, so the use of try/catch guards here is not advisable.
     *
     * @param cond - the condition to test.  If true, then there is nothing to report, if false then this is an exception
     * @param obj1 - first thing in a list of any number of objects that can be of any type.  An agent, a product
     * @param obj2 - a thread, exception, throwable, whatever
     * @param obj3 - a non-null value
     * @param obj4 - some other non-null value
     *             - we must assert that (obj1 != null) is true
     */
    public void assert_( boolean cond, Object obj1, Object obj2, Object obj3, Object obj4 );



    /**
     * The way to report that a Java Exception was raised by a fault in
     * the internal PAM logic.
     * This is decoupled from logger routines since there will
     * be interactions with logger, and this may prove to be our
     * undoing with no way for the Exec to close!
     * <br><br>
     * Notice that this method should NEVER allow fatal exception
     * here, or the message would keep coming in and in organized
     * chaos the Exec would not be halted exactly <b>because</b> of the
     * fatal exception already raised.
     *
     * @param thr - a Throwable.  Typically (but not always) an Exception
     */
    public void reportException( Throwable thr );


    /**
     * Logs the input String as a warning.
     *
     * @param msg The message to log as a warning.
     */
    public void warning( String msg ) ;


    /**
     * Logs the input String as an error.
     *
     * @param msg The message to log to as an error.
     */
    public void error( String msg ) ;


    /**
     * The way to print debug messages
     *
     * @param obj1 - first thing in a list of any number of objects that can be of any type.  An agent, a product
     * @param obj2 - some class and/or method.  Automatically surrounded by square brackets
     * @param obj3 - a thread, exception, throwable, whatever
     * @param obj4 - some other thing
     *             - we must assert that (obj1 != null) is true
     * @param key  some key that must be in the DEBUG_OUTPUT_KEYS comma-separated list
     */
    public void debugMsg( Object obj1, Object obj2, Object obj3, Object obj4, String key );


    /**
     * Tells whether the input String is a key for this exec's debugging output.
     *
     * @param key the input String
     * @return true if this is a valid key, false otherwise
     */
    public boolean isDebugKey( String key );
}
