/*
 * Declares building a script and running one, each given an ExecToController.
 */
package org.mitre.pam.interfaces;

public interface Wizard
{
    public void buildScript( ExecToController controller );

    public void runScript( ExecToController exec );
}
