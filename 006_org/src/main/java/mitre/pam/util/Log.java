package mitre.pam.util;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.util.Hashtable;

/** A collection of tools for writing to a (possibly pop-up) log window.  The log windows are maintained in a
 *  {@link java.util.Hashtable}, and are referenced by name, but can be referenced by the "generic"
 *  static calls as well.
 *
 */
public class Log extends Frame
{
    // switch for turning logging on or off
    static final boolean ENABLED = true;

    static Hashtable allLogs = new Hashtable(10);

    TextArea text = new TextArea(10, 40);
    
    static final String DEFAULT_NAME = "Generic Log";

    private Log()
    {
        this(DEFAULT_NAME);
    }
    
    /**
     * Each window registers itself under its name in allLogs, so later calls with the same name
     * write to this same window.
     */
    private Log(String logName)
    {
        super(logName);
        // The window is placed at (10,10) with a size of 100x100.
        reshape(10, 10, 100, 100);

        setLayout(new FlowLayout());
        add(text);
        text.appendText("Log Start");
        text.appendText("\n");
        show();
        
        allLogs.put(logName, this);
    }

    public static void log(String s)
    {
        log(DEFAULT_NAME, s);
    }

    public static void log(String logName, String s)
    {
        // ENABLED is a compile-time constant; when false, nothing is written and no window is
        // created.
        if(ENABLED)
        {
            Log thisLog = getLog(logName);
            thisLog.text.appendText(s);
            thisLog.text.appendText("\n");
        }
    }

    public static void setText(String s)
    {
        setText(DEFAULT_NAME, s);
    }

    public static void setText(String logName, String s)
    {
        if(ENABLED)
        {
            Log thisLog = getLog(logName);
            thisLog.text.setText(s);
        }
    }

    public static void appendText(String s)
    {
        appendText(DEFAULT_NAME, s);
    }

    public static void appendText(String logName, String s)
    {
        if(ENABLED)
        {
            Log thisLog = getLog(logName);
            thisLog.text.appendText(s);
        }
    }



    // returns the named log window, creating it if it does not exist yet
    private static Log getLog(String logName)
    {
        // A window is created on first use of a name. A null logName throws, since Hashtable
        // rejects null keys.
        Log thisLog = (Log)allLogs.get(logName);
        if(thisLog == null)
            thisLog = new Log(logName);
        return(thisLog);
    }



    protected void finalize()
    {
       text = null;
       dispose();
    }

}
