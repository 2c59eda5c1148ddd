package org.mitre.pam.interfaces;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;

/** This extends a administrative profile interface of Executive to GUI's or Modules
 * that control the Executive directly.
 */
public interface ExecToController extends ExecToEditor {

    /** Save current state with default file name.*/
    public void checkPoint ();

    /** Stops the executive.
    */
    public void halt();

    /**
     * This parses a chunk of PDIF
     */
    public String modifyFromPDIFString (String pdifChunk);

    /**This is a non-destructive filtering option
     *
     * @param since where date
     * @param saveTo where the file goes to
     */
    public void filterExceptions (long since, File saveTo);

    
    /**This is a non-destructive filtering option that gets the most recent lines of the logs
     * 
     * @param lines number of lines
     * @param backward how far back to go
     */
    public void filterLog (int lines, int backward);
    
    
    /** This sets up a servlet under the given key.
     */
    public void addServlet (String key, HttpServlet servletObject);
    

    public void listenForWebConnections() throws IOException;

    /** @return filename of the default pathname used by checkpoint.  This may not actually exist.*/
    public File getDefaultCheckPointFile();

    /** Add an Administrative tool that is an extension to the exec's pre-initialized
     * Administrative tools.
     *
     * @param methodName name of method that gives back new Administrative Tool object (of type Component).
     * @param classForAdminTool class of object that gives back a new Administrative Tool object.
     *
     *
     */
    public void addAdminTool (String methodName, String classForAdminTool);

    /**
    * @param b iff true, then Monitor's tool picker is visible
    */
    public void setToolPickerVisibility (boolean b);


    /** Starts the executive from the given configuration.
    */
    public void startFromConfig (File fileWithMetaData, boolean isGui, String[] additionalProperties);

    /** Check to see if the directory is a "valid" support directory.
    * <p>
    * @param s filename of path.
    * @param neededDiskSpaceMb how much is needed (used to make sure there are enough)
    */
    public void isAValidSupportDir (java.lang.String s, int neededDiskSpaceMb) throws Exception;

}
