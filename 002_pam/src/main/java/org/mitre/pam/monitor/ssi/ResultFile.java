/*
 * Wraps a PrintStream to produce merged output. It can print a variable's value from a
 * substitution table, copy a whole file into the stream, and write an HTML select control for a
 * boolean variable. The `remaining` table begins as the additional properties, and variable and
 * boolean substitutions remove each name they use from it. buildAdditionalTable then prints an
 * HTML table of whatever is left, so it should run after all substitutions if it is to list only
 * values that were not already shown.
 */
package org.mitre.pam.monitor.ssi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class ResultFile extends PrintStream
{
    /**
     * substitutionVar maps variable names to values; substitutionFile maps requested file names to
     * the paths actually opened.
     */
    Properties substitutionVar, substitutionFile;

    /**
     * Names are removed from this table as they are substituted, leaving the unused ones for
     * buildAdditionalTable.
     */
    Properties remaining;

    /**
     * Chunk size in bytes used when copying an included file into the stream.
     */
    static final int BSIZE = 2048;

    ResultFile(PrintStream out, Properties varSub, Properties fileSub, Properties
               additional) throws IOException
    {
        super (out);
        substitutionVar  = varSub;
        substitutionFile = fileSub;
        remaining        = additional;
        // When the same table is passed for both roles, a clone is taken so that removing used
        // names does not also delete the values still needed for substitution.
        if (remaining == substitutionVar)
            {
                remaining = (Properties) substitutionVar.clone();
            }
    }

    private void Print(String msg, boolean quotes)
    {
        // Single quotes are chosen only when the text has a double quote and no single quote, so
        // say "hi" becomes 'say "hi"'; in every other case, including text with both kinds, double
        // quotes are used.
        if (quotes)
            {
                if ((msg.indexOf ("\"") >= 0) && (msg.indexOf ("\'") < 0))
                    {
                        print("\'" + msg + "\'");
                    }
                else
                    {
                        print("\"" + msg + "\"");
                    }
            }
        else
            {
                print(msg);
            }
    }

    void substituteVariable (String variableName, boolean quotes)
    {
        // DATE_LOCAL can be overridden from the table, and otherwise falls back to the current
        // date string. It is never removed from `remaining`.
        if (variableName.equals ("DATE_LOCAL"))
            {
                String current = null;
                if (substitutionVar !=  null)
                    {
                        current = substitutionVar.getProperty("DATE_LOCAL");
                    }
                if (current == null)
                    {
                        current = (new Date()).toString();
                    }
                Print(current,quotes);
                return;
            }

        // With no table, nothing is printed for any other name.
        if (substitutionVar == null)
            {
                return;
            }

        String sub = substitutionVar.getProperty(variableName);
        // An unknown name prints nothing and leaves `remaining` untouched.
        if (sub != null)
            {
                remaining.remove(variableName);
                Print(sub, quotes);
            }
    }

    void substituteFile(String requestFileName)
    {
        FileInputStream source = null;
        // A request with no mapping is opened under its own name.
        String fileName = substitutionFile.getProperty(requestFileName,
                                                       requestFileName);
        byte[] buffer = new byte[BSIZE];
        int count = 0;
        try
            {
                source = new FileInputStream(new File(fileName));
            }
        catch (IOException e)
            {
                // If the file cannot be opened, the error goes to stderr and nothing is written to
                // this stream.
                System.err.println("file open error during output merge" +
                                   " while opening " + fileName);
                e.printStackTrace(System.err);
                return;
            }
        while(true)
            {
                try
                    {
                        count = source.read(buffer, 0, BSIZE);
                    }
                catch (Exception e)
                    {
                        // A read error ends the copy quietly, and the bytes already written stay
                        // in the output.
                        break;
                    }
                // read returns -1 at end of stream, which ends the loop.
                if (count < 0)
                {
                        break;
                }
                write(buffer, 0, count);
            }
        try
            {
                source.close();
            }
        catch (IOException e1)
            {
            }
    }

    void buildBoolean (String variableName)
    {
        if (substitutionVar ==  null)
            {
                return;
            }
        String val = substitutionVar.getProperty(variableName);
        // The name is dropped from `remaining` before any HTML is printed.
        remaining.remove(variableName);
        print("<select name=\""+variableName+"\">");
        // Only the exact string "true" selects true; any other value selects false.
        if (val.equals("true"))
            {
                print("<OPTION SELECTED>true<OPTION>false</select>");
            }
        else
            {
                print("<OPTION>true<OPTION SELECTED>false</select>");
            }
    }

    void buildAdditionalTable()
    {
        // Nothing, not even an empty table, is printed when every name has been used.
        if (remaining.size() <= 0)
            {
                return;
            }

        println("<table border>");
        println("<tr><td colspan=2 align=CENTER><b>" +
                "Additional Attributes</b></td></tr>");

        String prop,val;

        Enumeration e = remaining.propertyNames();

        while (e.hasMoreElements()) {
            prop = (String) e.nextElement();
            val  = remaining.getProperty(prop);
            println("<tr><td width=150>"+prop+"</td>");
            // Values that are exactly "true" or "false" become select controls, and all other
            // values become text inputs.
            if (!val.equals("true") && !val.equals("false"))
                {
                    // Unlike Print, this does not check for single quotes: any double quote in the
                    // value switches to single-quote wrapping.
                    if (val. indexOf ("\"") >= 0)
                        {
                            val = "'" + val + "'";
                        }
                    else
                        {
                            val = "\"" + val + "\"";
                        }

                    println("<td><input type=\"text\" name=\"" + prop +
                            "\" size=39 value=" + val + "></td></tr>");
                }
            else
                {
                    println("<td><select name=\"" + prop + "\">");
                    if (val.equals("true"))
                        {
                            println("<OPTION SELECTED>true<OPTION>false");
                        }
                    else
                        {
                            println("<OPTION>true<OPTION SELECTED>false");
                        }
                    println("</select>");
                }
        }
        println("</table>");
    }
}
