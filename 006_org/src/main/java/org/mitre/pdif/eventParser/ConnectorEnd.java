package org.mitre.pdif.eventParser;

/**
 * Capture information about one end of a connector, sonnecting one PDIF node to another.
 */
public class ConnectorEnd
{
    // Capture all the connector info in this object
    public String kind = "<unspecified>";  // Kind of object (tribe, spheric, file, computer, etc.)
    public String id = ""; // ID (by which it is known, such as a tribe name or a sensor ID).
    public String role; // Role (source, target, participant, parent, subfile, owner, peer)
    public String kindRole = ""; // complete specifier: usually "KIND.ROLE" (e.g., "subfile.child")

    /**
     * Constructor for ConnectorEnd.
     * @param kr The specifier, of the form ".ROLE", "KIND.ROLE" or "KIND".
     * @param _id The id of the object at this end.
     * @param def The role used when <code>kr</code> names no role.
     */
    ConnectorEnd(String kr, String _id, String def)
    {
        id = _id;
         // has form ".ROLE", "KIND.ROLE", or just "KIND":
        int dot = kr.lastIndexOf('.');
        // lastIndexOf splits at the final dot, so "a.b.c" gives kind "a.b" and role "c"; "file"
        // gives kind "file" with role def. kr must not be null.
        if (dot < 0)
        {
            role = def;
            kind = kr;
        } else if (dot == 0)
        {
            // kind keeps "<unspecified>", so ".parent" yields kindRole "<unspecified>.parent".
            role = kr.substring(1);
        } else
        {
            kind = kr.substring(0, dot);
            role = kr.substring(dot + 1);
        }
        // A trailing dot, as in "file.", leaves role empty and kindRole "file.".
        kindRole = kind + '.' + role;
    }
}
