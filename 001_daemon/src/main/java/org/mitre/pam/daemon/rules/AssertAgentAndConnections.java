package org.mitre.pam.daemon.rules;

import java.util.Enumeration;
import java.util.Vector;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.interfaces.Reporter;

/**
 * AssertAgentAndConnections is a jess function to allow
 * rules to automatically add agents.
 *
 * Call function's name is assertAgentAndConnections
 *
 */
class AssertAgentAndConnections implements Userfunction  {
    private static final String m_name = "assertAgentAndConnections";

    // host agent for the pam
    ExecToEditor exec;
    Reporter reporter;
    AssertAgent assertAgent;

    // --------------------------------
    // constructor
    AssertAgentAndConnections(AssertAgent assertAgent,Reporter reporter,
            ExecToEditor exec){
        this.assertAgent = assertAgent;
        this.exec = exec;
        this.reporter = reporter;
    }
    // ---------------------------------------------
    // executable call
    // --------------------------------------------
    public Value call(ValueVector vv, Context context) throws ReteException
    {
        // Index 0 is the function name and index 1 is the agent id; any further arguments are
        // ignored.
        if (vv.size() < 2) {
            reporter.warning("assertAgentAndConnections called with invalid parameters");
            return Funcall.FALSE(); // not enough parameters
        }

        String agentId = vv.get(1).stringValue();
        Agent agent = ((ExecToMonitor)exec).getActiveAgent(agentId);
        // An id that is not active returns FALSE with no warning.
        if (agent == null)
            return Funcall.FALSE();

        // The listed agents are asserted in order. Agents already tracked return FALSE and are
        // passed over, and connections between list members are asserted by AssertAgent. The call
        // returns TRUE whatever the individual results.
        Vector assertList = buildAssertList(agent);
        for (int i=0; i<assertList.size(); i++){
            assertAgent.assertOneAgent((Agent)assertList.elementAt(i),context);
        }

        return Funcall.TRUE();
    }

    public String name(){
        return m_name;
    }

    // --------------------------------------------------------------------
    // --------------------------------------------------------------------
    // ----------------- various helper routines
    // --------------------------------------------------------------------
    // --------------------------------------------------------------------
    /**
     * buildAssertList collects the list of nodes that should be added
     * to the Rete network in order for the topology engine to build.
     * Two kinds of facts are asserted: agent facts and connections.
     * Agent nodes are those that have connections to other nodes
     * that are in this list.
     * @param agent
     * @return vector of Agents
     */
    protected Vector buildAssertList(Agent agent){
        // The starting agent is always first. A PIM follows its sinks recursively and a DIM
        // follows its sources recursively. A Juggler adds only its direct sources and then its
        // direct sinks, without recursion or a duplicate check; any other agent is returned alone.
        Vector assertList = new Vector();
        assertList.addElement(agent);
        if (agent instanceof PIM){
            Enumeration listOfAgentSinks =
                ((ExecToMonitor)exec).getListOfAgentSinks(((Identifiable)agent).getId());
            // now check if the sink list agents are in the list if so add them and the connection
            while (listOfAgentSinks.hasMoreElements()){
                Vector temp = buildAssertList((Agent)listOfAgentSinks.nextElement());
                for (int i=0; i< temp.size(); i++){
                    Agent a = (Agent) temp.elementAt(i);
                    // Keeps first-seen order and adds each agent only once.
                    if (!assertList.contains(a)){
                        assertList.addElement(a);
                    }
                }
            }
            return assertList;
        } else if (agent instanceof DIM){
            // ok - all of the DIMs sources are in
            Enumeration listOfAgentSources =
                ((ExecToMonitor)exec).getListOfAgentSources(((Identifiable)agent).getId());
            while (listOfAgentSources.hasMoreElements()){
                Vector temp = buildAssertList((Agent)listOfAgentSources.nextElement());
                for (int i=0; i< temp.size(); i++){
                    Agent a = (Agent) temp.elementAt(i);
                    if (!assertList.contains(a)){
                        assertList.addElement(a);
                    }
                } // for temp
            } // while list agent sources

            return assertList;

        } else if (agent instanceof Juggler){
            Enumeration LHS=
                ((ExecToMonitor)exec).getListOfAgentSources(((Identifiable)agent).getId());
            Enumeration RHS =
                ((ExecToMonitor)exec).getListOfAgentSinks(((Identifiable)agent).getId());

            while (LHS.hasMoreElements()){
                assertList.addElement((Agent)LHS.nextElement());
            }// lhs

            while (RHS.hasMoreElements()){
                assertList.addElement((Agent)RHS.nextElement());
            }

            return assertList;

        } else {  // ITP

            return assertList;
        }
    }



}
