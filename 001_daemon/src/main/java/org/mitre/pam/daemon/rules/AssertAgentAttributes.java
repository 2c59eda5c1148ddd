package org.mitre.pam.daemon.rules;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Reporter;

/**
 * AssertAgentAttributes is a jess function to allow
 * rules to automatically add agents with a partiuclar attribute.
 *
 * Attributes are given in pairs List<Attribute> List<Attribute value>
 *
 * note attributes are ANDed together
 *
 * Call function's name is assertAgentWithAttribute
 *
 */
class AssertAgentAttributes implements Userfunction  {
    private static final String m_name = "assertAgentWithAttribute";

    // host agent for the pam
    ExecToEditor exec;
    Reporter reporter;
    AssertAgent assertAgent;

    // --------------------------------
    // constructor
    AssertAgentAttributes(AssertAgent assertAgent,Reporter reporter,
            ExecToEditor exec){
        this.assertAgent = assertAgent;
        this.exec = exec;
        this.reporter = reporter;
    }
    // ---------------------------------------------
    // executable call
    // --------------------------------------------
    public Value call(ValueVector vector, Context context) throws ReteException
    {
        // attributes are list of name and value

        if (vector.size() < 3 || ((vector.size()%2)==0)) {
            // Needs the name plus at least one name/value pair, so the size must be odd and at
            // least 3; for example (assertAgentWithAttribute creator x) has size 3.
            reporter.warning("assertAgentWithAttribute called with invalid parameters");
            return Funcall.FALSE(); // not enough parameters
        }

        Hashtable hashtable = new Hashtable();

        // Pairs sit at i and i+1; a pair with an empty name is logged and skipped.
        for (int i=1; i<vector.size(); i+=2){
            String attributeName = vector.get(i).stringValue();
            if ((attributeName == null)||(attributeName.length() ==0)) {
                reporter.log("invalid attribute name");
                continue;
            }
            String attributeValue = vector.get(i+1).stringValue();
            if (attributeValue == null){
                reporter.log("invalid attribute value for "+attributeName);
                continue;
            }
            reporter.debugMsg("property ",attributeName, ": ",attributeValue,m_name);
            // If a name appears twice, the later value wins.
            hashtable.put(attributeName,attributeValue);
        }

        // If no pair is valid, nothing is asserted, but the call still returns TRUE.
        if (hashtable.size() != 0) addProperties(hashtable,context);

        return Funcall.TRUE();

    }

    /**
     * addProperties asserts the nodes that have the given attributes
     * @param hashtable of attribute names to values
     * @return number of nodes asserted
     */
    private int addProperties(Hashtable hashtable, Context context)
    throws ReteException {

        Vector assertList = buildAssertList(hashtable);

        for (int i=0; i<assertList.size(); i++){
            Agent agent = (Agent) assertList.elementAt(i);
            reporter.debugMsg(m_name, agent,null,null,m_name);
            // Agents already tracked are passed over inside assertOneAgent, so the count returned
            // is the number of matches, not the number of new facts.
            assertAgent.assertOneAgent(agent,context);
        }

        return assertList.size();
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
     * buildAssertList collects the list of nodes that have the same attributes
     * @param hashtable of attribute names to values
     * @return vector of matching agents
     */
    protected Vector buildAssertList(Hashtable hashtable){
        // Kinds are scanned in the order 2, 1, 3, 0, the same order AssertAllAgents uses.
        Vector assertList = new Vector();
        // build over all kinds of agents

        int[] kindList = {2, 1, 3, 0};

        reporter.debugMsg("build assert list ",hashtable,null,null,m_name);

        for (int i=0; i<kindList.length; i++){
            Enumeration agents = ((ExecToMonitor)exec).getListOfActiveModules(kindList[i]);

            while (agents.hasMoreElements()){
                // Assumes every active module implements HasProperties as well as Agent.
                HasProperties agent = (Agent) agents.nextElement();
                // step over attributes -- all must be true
                boolean matches = true;
                Enumeration en = hashtable.keys();
                while (en.hasMoreElements()){
                    String attribute = (String) en.nextElement();
                    String value = (String) hashtable.get(attribute);
                    // check if the property matches the hashtable value
                    String temp = agent.getProperty(attribute);
                    // check
                    if ( (temp ==null) || !temp.equals(value)){
                        matches = false;
                        break; // exit for loop over attributes
                    }
                }
                if (matches) assertList.addElement(agent);
            } // for list agents
        }// for kindList

        return assertList;
    }
}
