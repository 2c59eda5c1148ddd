package org.mitre.pam.store;

import org.mitre.pam.interfaces.Agent;

/**
* Class to hold information about a single class of Agent.
* @see SourceSinkInfo
*/
class SSRecord
{
    /**
     * Starts empty rather than null. loadOne treats an empty class name as missing.
     */
    String commonName = new String("");
    String javaClassName = new String("");
    Agent instance;

    public String toString()
    {
        return "[SSRecord commonName = " + commonName + " class = " + javaClassName +
            " agent = " + instance + " ]";
    }
}
