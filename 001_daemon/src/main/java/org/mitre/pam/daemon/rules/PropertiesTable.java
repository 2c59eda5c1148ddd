/*
 * A Hashtable that carries four extra values beside its entries: an agent, a root fact, an ordered
 * fact name and a flag. Each has a getter and setter with no checks, so a null is stored and
 * returned as given. The entries themselves are untyped, and the class adds no rules to what is
 * put in them.
 */
package org.mitre.pam.daemon.rules;

import java.util.Hashtable;

import jess.Fact;

import org.mitre.pam.interfaces.Agent;

////////////////////////////////////////////////////////////////////////
//
//                   PropertiesTable
//

class PropertiesTable
    extends Hashtable
{

    Agent agent;
    /**
     * Null until setRootFact is called; kept by reference, not copied.
     */
    Fact rootFact;
    /**
     * False until setSpecialAttributes is called.
     */
    boolean specialAttributes; 

    /**
     * Null until setOrderedFactName is called.
     */
    String orderedFactName;

    ////////////////////////////////////////////////////////////////////////
    //
    //                   PropertiesTable
    //
    public PropertiesTable(int size,
			   Agent agent)
    {
	// The size is only Hashtable's initial capacity; the table starts empty.
	super(size);
	// Goes through setAgent, so an override of setAgent in a subclass runs during construction.
	setAgent(agent);
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   setAgent
    //
    public void setAgent(Agent agent)
    {
	this.agent = agent;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   getAgent
    //
    public Agent getAgent()
    {
	return agent;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   setOrderedFactName
    //
    public void setOrderedFactName(String factName)
    {
	orderedFactName = factName;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   getOrderedFactName
    //
    public String getOrderedFactName()
    {
	return orderedFactName;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   setRootFact
    //
    public void setRootFact(Fact f)
    {
	rootFact = f;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   getRootFact
    //
    public Fact getRootFact()
    {
	return rootFact;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   hasSpecialAttributes
    //
    public boolean hasSpecialAttributes()
    {
	return specialAttributes;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //                   setSpecialAttributes
    //
    public void setSpecialAttributes(boolean flag)
    {
	specialAttributes = flag;
    }
}
