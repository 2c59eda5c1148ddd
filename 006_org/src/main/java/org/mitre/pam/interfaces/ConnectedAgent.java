package org.mitre.pam.interfaces;

import java.util.Enumeration;
import java.util.Hashtable;

/** An Agent that as sources or sinks as part of PAM.*/
public interface ConnectedAgent extends Agent {

    /**
     * Used to communicate with the {@link ExecToController} or {@link ExecToMonitor} that this 
     * agent accepts incoming data 
     * (either because it is a {@link DIM} or a {@link Juggler})
     */
    public static String HAS_INPUTS = "meta_hasInputs";
    /** 
     * Used to communicate with the {@link ExecToController} or {@link ExecToMonitor} that 
     * this agent produces outgoing data. 
     * (either because it is a {@link PIM} or a {@link Juggler})
     */
    public static String HAS_OUTPUTS = "meta_hasOutputs";



    /** return a list of all Sinks to which this can send Messages.  */
    public Hashtable getSinkList ();

    /** return a Hashtable
     * of all Sources from which this can receive Messages. 
     */
    public Hashtable getSourceList ();

    /** Enumeration over all elements of the source list.
     */
    public Enumeration getFullSourceElementEnumeration();
}
