package org.mitre.pam.util.alarm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The log of the executive: entries go to the log file and to the log windows that listen. Each
 * entry starts with its time and context; the lines of a multi-line entry after the first begin
 * with a tab. Also keeps the debug keys, the known ones and those switched on.
 */
public class Alarm
{
    static final String TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    static final String[] EXCEPTION_MARKERS = { "Exception - ", "Error - " };

    private static File logFile;
    private static final Vector frames = new Vector();
    private static final TreeMap debugKeys = new TreeMap(); // key -> Boolean enabled

    public static synchronized void setLogFile(File file)
    {
        logFile = file;
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
    }

    /** Writes one entry for the context, to the log file and to the log windows. */
    static synchronized void write(String context, String msg)
    {
        String entry = new SimpleDateFormat(TIME_FORMAT).format(new Date()) + "\t" + context + "\t"
            + msg.replace("\r", "").replace("\n", "\n\t");
        if (logFile == null)
        {
            System.err.println(entry);
        }
        else
        {
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true)))
            {
                out.println(entry);
            }
            catch (IOException e)
            {
                System.err.println(entry);
            }
        }
        for (int i = 0; i < frames.size(); i++) ((AlarmFrame) frames.elementAt(i)).append(entry);
    }

    static void addFrame(AlarmFrame frame)
    {
        frames.addElement(frame);
    }

    public static synchronized void setDebug(String key, boolean enabled)
    {
        debugKeys.put(key, Boolean.valueOf(enabled));
    }

    /** True if the key is switched on; a key asked about becomes one of the available keys. */
    public static synchronized boolean isDebugKey(String key)
    {
        if (key == null) return false;
        if (!debugKeys.containsKey(key)) debugKeys.put(key, Boolean.FALSE);
        return ((Boolean) debugKeys.get(key)).booleanValue();
    }

    public static synchronized Enumeration getAvailableDebugKeyList()
    {
        return new Vector(debugKeys.keySet()).elements();
    }

    public static synchronized Enumeration getEnabledDebugKeyList()
    {
        Vector enabled = new Vector();
        for (Object key : debugKeys.keySet())
            if (((Boolean) debugKeys.get(key)).booleanValue()) enabled.addElement(key);
        return enabled.elements();
    }

    /** Writes the exception and error entries of the last milliSecondsBack to the file. */
    public static synchronized void filterExceptions(long milliSecondsBack, File file)
    {
        long since = System.currentTimeMillis() - milliSecondsBack;
        try (PrintWriter out = new PrintWriter(new FileWriter(file)))
        {
            for (Object entry : readEntries())
            {
                String e = (String) entry;
                if (isException(e) && timeOf(e) >= since) out.println(e);
            }
        }
        catch (IOException e)
        {
            write("alarm", "Exception - " + e);
        }
    }

    /**
     * Rewrites the log: entries older than eraseAllBeforeDays go, and of those older than
     * eraseAllButExceptionsBeforeDays only the exceptions and errors stay.
     */
    public static synchronized void filterLog(int eraseAllBeforeDays, int eraseAllButExceptionsBeforeDays)
    {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        if (logFile == null) return;
        try
        {
            Vector kept = new Vector();
            for (Object entry : readEntries())
            {
                String e = (String) entry;
                long time = timeOf(e);
                if (time < now - eraseAllBeforeDays * day) continue;
                if (time < now - eraseAllButExceptionsBeforeDays * day && !isException(e)) continue;
                kept.addElement(e);
            }
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile)))
            {
                for (Object e : kept) out.println(e);
            }
        }
        catch (IOException e)
        {
            write("alarm", "Exception - " + e);
        }
    }

    static boolean isException(String entry)
    {
        for (String marker : EXCEPTION_MARKERS)
            if (entry.indexOf(marker) >= 0) return true;
        return false;
    }

    /** The time an entry was written; 0 for one that does not start with a time. */
    static long timeOf(String entry)
    {
        try
        {
            return new SimpleDateFormat(TIME_FORMAT).parse(entry.substring(0, Math.min(entry.length(), TIME_FORMAT.length()))).getTime();
        }
        catch (ParseException e)
        {
            return 0;
        }
    }

    /** The log file's entries, each with its continuation lines. */
    private static Vector readEntries() throws IOException
    {
        Vector entries = new Vector();
        if (logFile == null || !logFile.exists()) return entries;
        try (BufferedReader in = new BufferedReader(new FileReader(logFile)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.startsWith("\t") && entries.size() > 0)
                    entries.setElementAt(entries.lastElement() + "\n" + line, entries.size() - 1);
                else
                    entries.addElement(line);
            }
        }
        return entries;
    }
}
