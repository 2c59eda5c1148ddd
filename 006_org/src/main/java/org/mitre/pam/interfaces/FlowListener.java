/*
 * Receives FlowEvents through separate output-ready and need-input callbacks.
 */
package org.mitre.pam.interfaces;

public interface FlowListener {
    
    public void outputAvailable(FlowEvent e);
    public void needInput(FlowEvent e);
    
}
