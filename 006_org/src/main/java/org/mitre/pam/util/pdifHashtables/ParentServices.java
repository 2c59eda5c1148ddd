package org.mitre.pam.util.pdifHashtables;

import org.mitre.pam.interfaces.HasProperties;

/** Services that the GUI parent provides to its panes.
 */
public interface ParentServices {

    /** Returns the user's ID.
     */
    public String getUserID();

    /** Returns true if the programmer's mode is in effect.
     */
    public boolean isDebugSession();

    /** Returns true if the administrator's mode is in effect.
     */
    public boolean isAdminSession();


    /** Returns the PDIFNode with the given name.
     */
    public HasProperties getPDIFNode(String name);

    /** Returns true if the graph allows renaming nodes.
     */
    public boolean isRenameSupported();

    /** Renames one of the nodes.
     */
    public void renamePDIFNode(String oldName,String newName);

}
