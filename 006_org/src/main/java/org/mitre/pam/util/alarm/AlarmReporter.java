/*
 * Sends a component's reports to the shared Alarm log, each entry tagged with the context given at
 * construction. Exceptions, errors and failed assertions get the prefixes Alarm counts as
 * exception markers, so log filtering keeps them longer; warnings do not.
 */
package org.mitre.pam.util.alarm;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mitre.pam.interfaces.Reporter;

/**
 * A Reporter that writes to the log under its context name.
 */
public class AlarmReporter implements Reporter
{
    private final String context;

    public AlarmReporter(String context)
    {
        this.context = context;
    }

    public void log(String msg)
    {
        Alarm.write(context, msg);
    }

    public void assert_(boolean cond, Object obj1, Object obj2, Object obj3, Object obj4)
    {
        // Nothing is written when the condition holds, and null objects are left out of the
        // message.
        if (!cond) Alarm.write(context, "Error - assertion failed: " + join(obj1, obj2, obj3, obj4));
    }

    public void reportException(Throwable thr)
    {
        StringWriter trace = new StringWriter();
        thr.printStackTrace(new PrintWriter(trace));
        // Trimming drops the trace's final line break, which Alarm.write would otherwise turn into
        // an empty tab-started continuation line.
        Alarm.write(context, "Exception - " + trace.toString().trim());
    }

    public void warning(String msg)
    {
        Alarm.write(context, "Warning - " + msg);
    }

    public void error(String msg)
    {
        Alarm.write(context, "Error - " + msg);
    }

    public void debugMsg(Object obj1, Object obj2, Object obj3, Object obj4, String key)
    {
        // Asking Alarm about the key also registers it as available, even when it is switched off.
        if (Alarm.isDebugKey(key)) Alarm.write(context, join(obj1, obj2 == null ? null : "[" + obj2 + "]", obj3, obj4));
    }

    public boolean isDebugKey(String key)
    {
        return Alarm.isDebugKey(key);
    }

    /** The non-null objects, separated by spaces. */
    private static String join(Object... objects)
    {
        StringBuffer sb = new StringBuffer();
        for (Object o : objects)
        {
            if (o == null) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(o);
        }
        return sb.toString();
    }
}
