package org.mitre.pam.daemon.rules;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Reporter;

/**
 * User function to write to a log.
 */

class WriteToLog implements Userfunction {

    /** key word to write to log. **/
    protected final static String LOG = "log";
    /** key word to write to the log category */
    protected final static String LOG_CATEGORY = "infer";

    /** key word to write a warning */
    protected final static String WARNING = "warning";
    /** another key word to write a warning */
    protected final static String WARN = "warn";
    /** key word to write to the warning category */
    protected final static String WARNING_CATEGORY = "infer";

    /**
     * Rules call this function by this name.
     */
    private static final String m_name = "writeToLog";
    protected ExecCallbacks exec;
    protected Reporter reporter;

    /**
     * @param reporter the reporter that receives the messages.
     * @param exec the executive
     */
    public WriteToLog(Reporter reporter, ExecCallbacks exec)
    {
	this.exec = exec;
	this.reporter = reporter;
    }

    /** 
     * @return name of this function 
     */
    public String name() {
        return m_name;
    }

    /**
     * @param vv array of arguments to the function
     * @param context jess information. We don't use this
     * @return Value for results of function
     * @exception ReteException if an argument can't be converted to text
     */
    public Value call(ValueVector vv, Context context)
	throws ReteException
    {
        // A type and at least one message argument are needed; otherwise FALSE is returned and
        // nothing is logged.
        if (vv.size() < 3)
	    return Funcall.FALSE();

	// name
	String type = vv.get(1).stringValue();

	// msg
	String msg;
	// All message arguments are joined with single spaces. For example, (writeToLog warn "disk" 90
	// full) sends "disk 90 full" as a warning.
	if (vv.size() != 3) {
	    // join all remaining args with spaces
	    StringBuffer buf = new StringBuffer();
	    buf.append(Util.valueToString(vv.get(2)));
	    int size = vv.size();
	    for (int i=3; i<size; i++) {
		buf.append(' ');
		buf.append(Util.valueToString(vv.get(i)));
	    }
	    msg = buf.toString();
	} else {
	    msg = Util.valueToString(vv.get(2));
	}

	// The type is matched ignoring case. "warning" and "warn" go to warning; "log" and any other
	// type go to log.
	if (type.equalsIgnoreCase(LOG)) {
	    reporter.log(msg);
	} else if (type.equalsIgnoreCase(WARNING)) {
	    reporter.warning(msg);
	} else if (type.equalsIgnoreCase(WARN)) {
	    reporter.warning(msg);
	} else {
	    reporter.log(msg);
	}


	// Returns TRUE whenever a message was written.
	return Funcall.TRUE();
    }
}
