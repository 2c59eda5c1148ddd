/*
 * Periodically writes an HTML subscription page listing the active channels that feed a
 * BackWebLocalDIM sink. Each run opens channels.html in the BackWebSubscribe support directory and
 * points the instance's print methods at that file. It then passes itself as the HasPrintLine
 * target to makeOutput, which groups channels by product topic and writes a form that posts to the
 * peer protocol host's /PAM/BackWeb/sub.post. makeOutput is static and takes any HasPrintLine, so
 * other writers can produce the same page. The printer field is set only during doDaemonTask, and
 * print, println and flush depend on it, so they must not be called outside a run.
 */
package org.mitre.pam.daemon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.putter.BackWebLocalDIM;

public class BackWebSubscriber extends DaemonBase implements HasPrintLine {
    public BackWebSubscriber() {
        // Sets the run interval used by the DaemonBase parent.
        setPeriod(54057L);
    }
   /**
    *  Directory name under the support directory where the subscription page lives.
    */
    static public String SUB_PAGE_DIR = "BackWebSubscribe";
    /**
     * File name of the generated page inside SUB_PAGE_DIR; each run replaces it.
     */
    static public String SUB_PAGE_NAME = "channels.html";

    /**
     * Non-null only while doDaemonTask is writing the page.
     */
    private PrintStream printer;  // print stream to the output file

    /**
     * Builds the page straight into the file; an IOException from opening or writing goes to
     * reportException and ends that run.
     */
    public void doDaemonTask() {
        File dir = ExecGlobal.getSupportDir(SUB_PAGE_DIR);
        File file = new File(dir, SUB_PAGE_NAME);
        try {
            // FileOutputStream truncates any existing file, so readers see only the newest page
            // once the run completes.
            FileOutputStream fout = new FileOutputStream(file);
            printer = new PrintStream(fout);
            // makeOutput casts each element of this enumeration to ConnectedAgent, so every active
            // module listed must be one.
            Enumeration chans =
                ((ExecToMonitor)Module.exec).getListOfActiveModules(3);
            makeOutput(this, chans, ExecGlobal.getPeerProtocolHostAndPort() +
                "/PAM/BackWeb/sub.post");
            // From here until the next run, print, println and flush have no stream to write to.
            printer = null;
            fout.close();
        } catch (IOException e) {
            reportException(e);
        }
    }

    /**
     * All three delegate to the PrintStream, which does not throw IOException itself; the throws
     * clause comes from the interface.
     */
    public void println( String s ) throws IOException {
        printer.println ( s );
    }

    public void print ( String s ) throws IOException {
        printer.print ( s );
    }

    public void flush () throws IOException {
        printer.flush ();
    }

    /**
     * Writes the whole page: a header, a form whose action attribute is left out when action is
     * null, then either a no-channels note or the topic table with its descriptions, then the
     * closing tags and a flush. Channels with no BackWebLocalDIM sink are skipped, and the rest
     * are grouped in a Hashtable keyed by product topic. As a result, topic order on the page
     * follows Hashtable enumeration rather than channel order.
     */
    public static void makeOutput(HasPrintLine p, Enumeration chans, String action)
    throws IOException {
        String backWebHost = null;
        String backWebTCPPort = null;
        String backWebUDPPort = null;
        String backWebExposure = null;
        Hashtable topicList = new Hashtable();

        p.println ( "<HTML><HEAD>" );
        p.println ( "<TITLE>BackWeb/iPAM Channels</TITLE>" );
        p.println ( "</HEAD><BODY>" );
        p.print ( "<FORM" );
        if( action != null ){
            p.print(" action=\"");
            p.print(action);
            p.print("\"");
            }
        p.print ( " method=\"POST\">");
        p.println( "<H2>Channel Subscription</H2>" );
        while (chans.hasMoreElements()) {
            ConnectedAgent chan = (ConnectedAgent) chans.nextElement();
            DIM bwSink = channelConnectedToBackweb ( chan );
            if ( bwSink != null ) {
                // BackWeb server settings are read from the sink of the first matching channel
                // only, and later channels' sinks are not consulted.
                if (backWebHost == null) { // we can use info from the first
                                           // subscribed to channel
                    Memento bw = ((Agent)bwSink).getMemento ();
                    // Missing properties default to empty strings, which then appear as empty
                    // hidden-field values.
                    backWebHost =
                        ((HasProperties)bw).getStringProperty("backWebServerHost","");
                    backWebTCPPort =
                        ((HasProperties)bw).getStringProperty("backWebTCPPort","");
                    backWebUDPPort =
                        ((HasProperties)bw).getStringProperty("backWebUDPPort","");
                    backWebExposure =
                        ((HasProperties)bw).getStringProperty("backWebExposureGroup","");
                    }
                String topic = buildProductTopic ( chan );
                // Channels are grouped per topic; for example, two channels without a
                // product_topic both land in the "default" list.
                Vector topicMembers = (Vector) topicList.get ( topic );
                if (topicMembers == null) {
                    topicMembers = new Vector ( 10 );
                    topicList.put ( topic, topicMembers );
                    }
                topicMembers.addElement ( chan );
                }
            }

        // The map is empty exactly when no channel had a BackWeb sink, and in that case the
        // BackWeb settings are never printed.
        if (topicList.size () == 0) {    // there are no channels subscribing
            p.println ( "Currently there are no channels available " +
                        "for subscription." );
            }
        else {

            buildPageWithContents ( p, topicList,
                backWebHost, backWebTCPPort, backWebUDPPort, backWebExposure );

            }

        p.println ( "</BODY></HTML>" );

        // Flushed once at the end so that a buffered target has written the whole page before the
        // caller closes it.
        p.flush ();
        }

    /**
     * Writes a three-column table with one checkbox per topic, each named channel with the value
     * pam_<topic>, plus the submit button in the next free cell. After the table come a
     * description section per topic and hidden fields that carry the BackWeb settings into the
     * POST.
     */
    private static void buildPageWithContents ( HasPrintLine p, Hashtable topicList,
                                                String backWebHost,
                                                String backWebTCPPort,
                                                String backWebUDPPort,
                                                String backWebExposure )
            throws IOException {

        p.println ( "<BLOCKQUOTE><TABLE BORDER=0>" );
        p.println ( "<TR> <TD COLSPAN=2>" );
        p.println ( "<P>Mark all channels you would like to subscribe to:<P>" );
        p.println ( "</TD></TR>" );
        // Counts the cells in the current row; a row is closed after its third cell.
        int columnCount = 0;
        Enumeration topics = topicList.keys ();
        while (topics.hasMoreElements ()) {
            String topic = (String) topics.nextElement ();
            if (columnCount == 0)
                p.print ( "<TR><TD>" );
            else
                p.print ( "<TD>" );
            p.print ( "<INPUT TYPE=\"checkbox\" NAME=\"channel\" VALUE=\"" );
            p.print ( "pam_" );
            p.print ( topic );
            p.print ( "\" >" );
            p.print ( "<A HREF=\"#" );
            p.print ( topic );
            p.print ( "\">" );
            p.print ( topic );
            p.print ( "</A>" );
            // The post-increment compares the old value, so cells 0 and 1 end with </TD> and cell
            // 2 also ends the row and resets the count. For example, four topics give one full
            // row, then a second row holding the fourth topic with the submit button as its second
            // cell.
            if (columnCount++ >= 2) {
                p.print ( "</TD></TR>" );
                columnCount = 0;
                }
            else {
                p.print ( "</TD>" );
                }
            }
        // The submit button takes the next free cell under the same rules, so it may start a new
        // row.
        if (columnCount == 0)
            p.print ( "<TR><TD>" );
        else
            p.print ( "<TD>" );
        p.print ( "<P><INPUT TYPE=\"submit\" NAME=\"Subscribe\" " +
                  "VALUE=\"Subscribe\">" );
        if (columnCount++ >= 2) {
            p.print ( "</TD></TR>" );
            columnCount = 0;
            }
        else {
            p.print ( "</TD>" );
            }

        p.println ( "</TABLE>" );
        p.println ( "<P><P>Note: Selections will completely replace " +
                    "any current subscription.</BLOCKQUOTE><HR>" );

        p.println ( "<H2>Channel Descriptions</H2>" );
        topics = topicList.keys ();
        while (topics.hasMoreElements ()) {
            String topic = (String)topics.nextElement ();
            // The anchors are named by topic, which is what the #topic links in the checkbox table
            // point to.
            p.print ( "<A NAME=\"" );
            p.print ( topic );
            p.println ( "\"></A>");
            p.print ( "<H3>" );
            p.print ( topic );
            p.println ( "</H3>" );
            Enumeration chans =
                ((Vector) topicList.get ( topic)).elements();
            p.println ( "<P><BLOCKQUOTE><DL>" );
            while (chans.hasMoreElements ()) {
                Agent chan = (Agent)chans.nextElement ();
                p.print ( "<dt>" );
                p.print ( chan.getId () );
                p.print ("</dt>");
                p.print ( "<dd>" );
                p.print ( chan.getDescription () );
                Memento mem = chan.getMemento ();
                p.print ("</dd>");
                // A null result, meaning there is no schedule property, leaves out the schedule
                // line for that channel.
                String schedule = buildScheduleString ( mem );
                if (schedule != null) {
                    p.print ( "<DD><FONT SIZE=\"-1\"> " );
                    p.print ( schedule );
                    p.println ( "</FONT></DD> " );
                    }
                }
            p.println ( "</DL></BLOCKQUOTE>" );
            }

        p.print ( "<INPUT TYPE=\"hidden\" NAME=\"bwHost\" VALUE=\"" );
        p.print ( backWebHost );
        p.print ( "\" >" );
        p.print ( "<INPUT TYPE=\"hidden\" NAME=\"bwTCPPort\" VALUE=\"" );
        p.print ( backWebTCPPort );
        p.print ( "\" >" );
        p.print ( "<INPUT TYPE=\"hidden\" NAME=\"bwUDPPort\" VALUE=\"" );
        p.print ( backWebUDPPort );
        p.print ( "\" >" );
        p.print ( "<INPUT TYPE=\"hidden\" NAME=\"bwExposure\" VALUE=\"" );
        p.print ( backWebExposure );
        p.print ( "\" >" );

        }

    /**
     * Turns the memento's schedule property into readable text, or returns null when the property
     * is empty. Known values map to fixed phrases, with their time properties appended as stored;
     * for example, daily with hourOfDay 6 gives "updates daily at 6", and an unrecognized value
     * gives "updates unknown".
     */
    private static String buildScheduleString ( Memento mem ) {
        String schedule =
            ((HasProperties)mem).getStringProperty ("schedule","");

        if (schedule.length () == 0)
            return null;

        StringBuffer buf = new StringBuffer ( 80 );
        buf.append ( "updates " );

        if (schedule.equals ( "once" ))
            buf.append ( "once" );
        else if (schedule.equals ( "none" ))
            buf.append ( "never" );
        else if (schedule.equals ( "daily" )) {
            buf.append ( "daily at ");
            buf.append ( ((HasProperties)mem)
                            .getStringProperty("hourOfDay","") );
            }
        else if (schedule.equals ( "hourly" )) {
            buf.append ( "hourly at ");
            buf.append ( ((HasProperties)mem)
                            .getStringProperty("minuteOfHour","") );
            buf.append ( " minutes after the hour" );
            }
        else if (schedule.equals ( "weekly" )) {
            buf.append ( "weekly on ");
            buf.append ( ((HasProperties)mem)
                            .getStringProperty("dayOfWeek","") );
            buf.append ( " at ");
            buf.append ( ((HasProperties)mem)
                            .getStringProperty("hourOfDay","") );
            }
        else if (schedule.equals ( "periodic" )) {
            // A period under 180 seconds is shown as its raw property text in seconds, and a
            // longer one as whole minutes, truncated: 150 gives "every 150 seconds" and 200 gives
            // "every 3 minutes". A period that fails to read as an integer counts as 0 and takes
            // the seconds branch.
            int howOften = 0;
            try {
                howOften = ((HasProperties)mem).getIntegerProperty("period",
                    0 );
                }
            catch (Exception e) {
                }
            if (howOften < 180) {
                buf.append ( "every " );
                buf.append ( ((HasProperties)mem)
                                .getStringProperty("period","0") );
                buf.append ( " seconds" );
                }
            else {
                buf.append ( "every " );
                int minutes = howOften/60;
                buf.append ( Integer.toString ( minutes ) );
                if (minutes == 1) {
                    buf.append ( " minute" );
                    }
                else {
                    buf.append ( " minutes" );
                    }
                }
            }
        else if (schedule == "none")
            buf.append ( "depend on other processing schedules " );
        else
            buf.append ( "unknown" );

        return buf.toString ();
        }

    // ////////////////////////////////////////////////////////////////////
    // channelConnectedToBackweb - if channel connects to Backweb,
    // return the instance of the Backweb object connected to
    // ////////////////////////////////////////////////////////////////////

    private static DIM channelConnectedToBackweb (ConnectedAgent chan) {
        // Returns the first sink that is a BackWebLocalDIM, or null when there is none; only the
        // sink's type is checked.
        Enumeration e = chan.getSinkList().elements();
        while (e.hasMoreElements ()) {
            Object sink = e.nextElement ();
            if (sink instanceof BackWebLocalDIM) return (DIM)sink;
            }
        return null;
        }

    // ////////////////////////////////////////////////////////////////////
    // buildProductTopic - create product topic for a channel,
    // "default" when the channel has none set
    // ////////////////////////////////////////////////////////////////////

    private static String buildProductTopic ( ConnectedAgent chan ) {
        // Empty or missing topics map to "default", and others pass through
        // BackWebLocalDIM.sanitizeTopicName; the result is used in checkbox values, link targets
        // and anchor names.
        String topic = ((HasProperties)chan)
            .getStringProperty("product_topic","");
        if (topic.length () == 0)
            return "default";
        else
                return BackWebLocalDIM.sanitizeTopicName ( topic );
        }


}
