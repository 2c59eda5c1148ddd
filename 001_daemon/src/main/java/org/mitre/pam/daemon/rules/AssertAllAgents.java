package org.mitre.pam.daemon.rules;

import java.util.Enumeration;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;

/**
 * AssertAllAgents is a jess function of name "assertAllAgents".
 *
 * the action of this function is to add all active agents and to
 * have newly created agents asserted as well.
 *
 */
class AssertAllAgents implements Userfunction {
    private String m_name = "assertAllAgents";

    // host agent for the pam
    ExecToEditor exec;
    AssertAgent assertAgent;

    AssertAllAgents(AssertAgent assertAgent){
        this.assertAgent = assertAgent;
        // exec is taken from ExecGlobal when this object is built, not passed in.
        this.exec = ExecGlobal.getExec();
    }

    public Value call(ValueVector vv, Context context) throws ReteException{

        // Set before the loop so agents created while it runs are asserted through nodeCreated; an
        // agent reached both ways is rejected the second time by assertOneAgent.
        assertAgent.acceptAllNewNodes();

        // All four enumerations are fetched before any assert, in the kind order 2, 1, 3, 0.
        Enumeration[] enums = {((ExecToMonitor)exec).getListOfActiveModules(2),
                ((ExecToMonitor)exec).getListOfActiveModules(1),
                ((ExecToMonitor)exec).getListOfActiveModules(3),
                ((ExecToMonitor)exec).getListOfActiveModules(0)};

        for (int i=0; i<enums.length; i++){
            Enumeration e = enums[i];
            while (e.hasMoreElements()){
                assertAgent.assertOneAgent((Agent)e.nextElement(),context);
            }
        }// for

        return Funcall.TRUE();
    }

    public String name() {
        return m_name;
    }

}
