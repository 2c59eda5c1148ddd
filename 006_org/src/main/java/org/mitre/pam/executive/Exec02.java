package org.mitre.pam.executive;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Source;
import org.mitre.pam.util.EnabledTable;
import org.mitre.pdif.eventParser.PDIFWriter;

/**
The command interpreter interface to the executive.
*/
public class Exec02 extends Exec01 implements ExecToMonitor
{

  /** Listing of active modules of the given type (0 to 3). */
  public Enumeration getListOfActiveModules(int type)
  {
    // Valid types are 0 to 3, the indices of moduleList. An out-of-range type is reported and
    // yields an empty enumeration instead of throwing.
    if(type < 0 || type > 3)
    {
      reporter.assert_(false, "Argument out of range, type=" + type, null, null, null);
      return new Vector().elements();
    }
      
    return moduleList[type].elements();
  }

  /** Get a list of all active agents on the system. 
Scans for agents whose attribute equals value.
If attribute is null gets all agents.
If value is null gets the agents that have the attribute set to any non-null value.
  */
  public Enumeration getListOfActiveAgents(String attribute, String value)
  {
    // The capacity of 100 is only a sizing hint; the vector grows as needed.
    Vector findings = new Vector(100);

    // Scans all four module lists; the bound must match the number of moduleList entries.
    for(int i=0; i <= 3 ; i++)
    {
      Enumeration enumeration = moduleList[i].elements();

      while(enumeration.hasMoreElements())
      {
        // With no attribute, every agent is taken without reading its properties.
        if(attribute == null)
          findings.addElement((Agent) enumeration.nextElement());
        else
        {
          Agent agent = (Agent) enumeration.nextElement();
          String itsValue = agent.getProperty(attribute);
          // A null value means any agent whose attribute is present, whatever it holds.
          if(value == null)
          {
            if(itsValue != null)
              findings.addElement(agent);
          }
          else
          {
            if(itsValue != null && itsValue.equals(value))
              findings.addElement(agent);
          }
        }
      }
    }

    return findings.elements();
  }


  /** Listing of modules of the given type that can be created by this executive. */
  public Enumeration getListOfAvailableModules(int type)
  { return sourceSinkInfo.getListOfAvailableModules(type);
  }

  /** Get an unused instance of the module with the given common name. */
  public Agent getAvailableAgent(String id)
  { return sourceSinkInfo.getUnusedInstanceFromCommonName(id);
  }

  /** Fill the vectors with the property names and values of the executive or
of the active agent with the given id.  Missing values are given as "-".
  */
  public void getItemStateList(String id, Vector properties, Vector values)
  {
		Memento memento = null;

		// A null id throws NullPointerException here.
		if(id.equalsIgnoreCase("exec"))
		{
			memento = getMemento();
		}
		else
		{
    	// Lookup failures are reported and leave memento null, so the vectors are left unchanged.
    	try
			{
      	Agent it = getActiveAgent(id);
      	if(it != null) memento = it.getMemento();
     	}
			catch(Exception e)
			{ reporter.reportException(e); }
		}

		if(memento == null) return;

    Enumeration e = memento.getProperties();
    while(e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      String value = memento.getProperty(key);
			// Null values become "-" so properties and values stay the same length and aligned by
			// index.
			if(value == null) value = "-";
			properties.addElement(key);
      values.addElement(value);
    }
  }

  /** Populate vectors with contents of various queues in the Executive:
2 for PIMs, 1 for DIMs, 3 for the juggler scheduler. */
  public void getQueState(int whichQueue, Vector running, Vector pending)
  {
    // Queue numbers other than 1, 2 and 3 leave both vectors unchanged.
    if(whichQueue == 2)
    { PIMExecuter.getQueueLists(running, pending);
    }
    if(whichQueue == 1)
    { DIMExecuter.getQueueLists(running, pending);
    }
    if(whichQueue == 3)
    { jugglerScheduler.getQueueLists(running, pending);
    }
  }


  /** Get the list of sources for a module.  Return an empty vector/Enumeration
  if fail to locate a node or it is not a Sink. */
  public Enumeration getListOfAgentSources(String agentId)
  {
    try
    {
      Agent agent = getActiveAgent(agentId);

      // The instanceof test covers a missing node; the catch below covers an agent or list of an
      // unexpected class.
      if(agent == null || ! (agent instanceof Sink))
      { return new Vector().elements();
      }

      EnabledTable et = (EnabledTable) ((ConnectedAgent)agent).getSourceList();
      return et.allElements();
    }
    catch(ClassCastException ce)
    { return new Vector().elements();
    }
  }

  /** Get the list of sinks for a module.  Return an empty vector/Enumeration
  if fail to locate a node or it is not a Source.  */
  public Enumeration getListOfAgentSinks(String agentId)
  {
    try
    {
      Agent agent = getActiveAgent(agentId);

      if(agent == null || ! (agent instanceof Source))
      { return new Vector().elements();
      }

      EnabledTable et = (EnabledTable) ((ConnectedAgent)agent).getSinkList();
      return et.allElements();
    }
    catch(ClassCastException ce)
    { return new Vector().elements();
    }
  }



  /** Generate a PDIF dump of the current state through PAMSave.saveConfiguration.
Selectors may give a "configurationName" and ask for "noRedundancyWithParent".
*/
  public void getPAMState(PrintWriter p, Hashtable selectors) throws IOException
  {
    PDIFWriter pout = new PDIFWriter(p, "CDA", "ipam");

    String configurationName = null;
    boolean useCompression = false;
		
    if(selectors != null)
    {
			configurationName = (String) selectors.get("configurationName");
	    // Only the presence of the key counts; its value is ignored.
	    useCompression = selectors.get("noRedundancyWithParent") != null;
    }

    PAMSave pamSave = new PAMSave(this, ExecGlobal.execOptions, sourceSinkInfo, listOfThingsWithoutProduct, listOfThingsWithProduct);
    pamSave.setSuppressRedundantAttributes(useCompression);

    pamSave.saveConfiguration(pout, configurationName);

    // Flushed so everything written reaches p; p itself is left open.
    pout.flush();
  }
}
