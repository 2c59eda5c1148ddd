package org.mitre.pdif.eventParser;

/**
 * Captures information about one PDIF node.
 */
public class Node
{
    public String kind; // Kind of object (tribe, spheric, file, computer, etc.)
    public String id = ""; // ID (by which it is known, such as a tribe name, a sensor ID, etc, or full file name).
    /**
     * Constructor; id may be null, which leaves it blank.
     * @param _kind The kind of object.
     * @param _id The id.
     */
    public Node(String _kind, String _id)
    {
        // kind is stored as given and may be null; only id is defaulted.
        kind = _kind;
        if (_id != null) id = _id;
    }
}
