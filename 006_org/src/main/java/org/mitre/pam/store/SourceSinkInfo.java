/*
 * Builds a registry of agent modules, either from a parsed PDIF event stream or from direct alias
 * calls, with at most one registered instance per Java class. load walks the events and hands each
 * module node to loadOne, which gathers the node id and its javaClass attribute into an SSRecord.
 * defineModuleAlias then instantiates the class, files the instance in a per-type table and
 * indexes the record by common name and by class name. The lookup methods read only those two
 * indexes, so a name resolves only after its class has loaded and matched one of the recognised
 * agent types.
 */
package org.mitre.pam.store;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Handler;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pdif.eventParser.BadPDIFException;
import org.mitre.pdif.eventParser.ParseEvent3;

/**
* Keeps track of the defined Agent modules and their relationships to one another.
*/
public final class SourceSinkInfo
{
    /** binds common names to module records */
    private Hashtable commonName = new Hashtable( 40 );

    /** search by java class name -> module record */
    private Hashtable javaClassName = new Hashtable( 40 );

    /**
     * Per-type tables of the instances created at registration, keyed by common name; only the
     * first alias of a class is entered here, while later aliases go only into the commonName
     * index.
     */
    private Hashtable unusedDIMs = new Hashtable( 40 );
    private Hashtable unusedPIMs = new Hashtable( 40 );
    private Hashtable unusedJugglers = new Hashtable( 40 );
    private Hashtable unusedDaemons = new Hashtable( 40 );
    private Hashtable[] unusedModuleList;

    private final static String SOURCE_STR = "source";
    private final static String SINK_STR = "sink";
    public final static String PIM_STR = "pimType";
    public final static String DAEMON_STR = "daemonType";
    public final static String DIM_STR = "dimType";
    public final static String JUGGLER_STR = "jugglerType";
    public final static String MODULE_STR = "moduleType";
    public final static String JAVA_CLASS_STR = "javaClass";
    private final static String COMMON_NAME_STR = "commonName";

    Reporter reporter;

    public SourceSinkInfo( ExecCallbacks execData )
    {
        this.reporter = execData.getExecAsAgent().getReporter();
        // Slot 0 holds daemons (plus asynchronous agents of no other type), 1 DIMs, 2 PIMs and 3
        // jugglers; any index outside 0 to 3 makes getListOfAvailableModules throw
        // ArrayIndexOutOfBoundsException.
        unusedModuleList = new Hashtable[4];
        // indexed by agent type
        unusedModuleList[ 1 ] = unusedDIMs;
        unusedModuleList[ 2 ] = unusedPIMs;
        unusedModuleList[ 3 ] = unusedJugglers;
        unusedModuleList[ 0 ] = unusedDaemons;
    }

    /**
     * Reads events until the end of the document. Each node start whose kind is one of the five
     * module kinds goes to loadOne with the parser still on that start event, and events of other
     * nodes are simply passed over. Parse and I/O errors are reported instead of thrown, ending
     * the load with whatever was registered so far.
     */
    public void load(Reader in)
    {
        int retVal;
        ParseEvent3 pEvent;

        try
        {
            pEvent = new ParseEvent3(in);

            try 
            {
                while ( true )
                {
                     retVal = pEvent.next();
                     // 19: end of document, 20: start of node
                     if (retVal == 19)
                     {
                          return;
                     }
                     else if (retVal == 20)
                     {
                         // All five kinds take the same path; the stored kind is derived later
                         // from the instantiated class, not from this node kind.
                         if (pEvent.node.kind.equals(PIM_STR))
                         {
                           loadOne(pEvent);
                         }
                         else if (pEvent.node.kind.equals(DIM_STR))
                         {
                           loadOne(pEvent);
                         }
                         else if (pEvent.node.kind.equals(JUGGLER_STR))
                         {
                           loadOne(pEvent);
                         }
                         else if (pEvent.node.kind.equals(DAEMON_STR))
                         {
                           loadOne(pEvent);
                         }
                         else if (pEvent.node.kind.equals(MODULE_STR))
                         {
                           loadOne(pEvent);
                         }
                     }
                }
            } catch (BadPDIFException ex) { 
                reporter.reportException( ex); }
        }
        catch (IOException ex) { reporter.reportException(ex); }

    }

    /**
     * Begins from the current event instead of calling next, so the first pass sees the node start
     * and creates the record. Attributes other than javaClass are ignored, and a nested node start
     * replaces the record with one named after the nested node. The first node end after a record
     * exists completes it and returns; if the document ends first, nothing is defined.
     */
    public void loadOne(ParseEvent3 pEvent) throws java.io.IOException, BadPDIFException
    {
        int retVal;

        SSRecord currentRecord = null;

        // 19: end of document, 20: start of node, 21: end of node, 22: attribute
        for ( retVal = pEvent.eventType;
              retVal != 19;
              retVal = pEvent.next() )
        {
              if (retVal == 20)
              {
                currentRecord = new SSRecord();
                currentRecord.commonName = pEvent.node.id;
              }
              else if  (retVal == 22)
              {
                    if (currentRecord != null)
                    {
                        if ( pEvent.attribute.name.equals(JAVA_CLASS_STR))
                        {
                                currentRecord.javaClassName = pEvent.attribute.getValue();
                        }
                    }
              }
              else if (retVal == 21)
              {
                  if (currentRecord != null )
                  {
                    // A record whose class name is still the empty default raises
                    // BadPDIFException, which load catches outside its loop, so the rest of the
                    // document is not read.
                    if  ( (currentRecord.javaClassName != null)
                        && !currentRecord.javaClassName.equals(""))
                    {
                        defineModuleAlias(currentRecord);
                    }
                    else
                    {
                       throw new BadPDIFException("Attempt to define new " + pEvent.node.id + " without a java class name");
                    }
                    return;
                  }
              }
            }
    }

    /**
     * Enumerates the agent instances, not their names, from one type table chosen by the slot
     * order set in the constructor.
     */
    public Enumeration getListOfAvailableModules(int agentType)
    {
        return unusedModuleList[agentType].elements();
    }

    public Enumeration getListOfJavaClassNames()
    {
        return javaClassName.keys();
    }

    /**
     * Returns the agent associated with the class type.
     */

     public Agent getUnusedInstanceFromJavaClassName(String className)
     {
        // Every alias of a class shares this one instance; null when the class never registered.
        SSRecord r = (SSRecord) javaClassName.get(className);
        return r == null ? null : r.instance;
     }

    public String getClassNameFromCommonName(String name)
    {
         // For an alias added after the first, this still returns the class name of the shared
         // record.
         SSRecord r = (SSRecord) commonName.get(name);
         return (r == null) ? null : r.javaClassName;
    }

    public Agent getUnusedInstanceFromCommonName(String name)
    {
         SSRecord r = (SSRecord) commonName.get(name);
         return (r == null) ? null : r.instance;
    }

    public String getNameFromJavaClass(String c)
    {
         // Later aliases point at the first alias's record, so this returns the first name the
         // class was registered under.
         SSRecord r = (SSRecord) javaClassName.get(c);
         return (r == null) ? null : r.commonName;
    }

    public String kindOf(Agent agent)
    {
        String type = "unknown";
       
        // The first matching interface decides, checked in the order PIM, DIM, Handler, Daemon;
        // anything else, such as an AsynchronousAgent of none of these types, fails the assertion
        // and comes back as unknown.
        if (agent instanceof PIM)
            type="pimType";
        else if (agent instanceof DIM)
            type="dimType";
        else if (agent instanceof Handler)
            type="jugglerType";
        else if (agent instanceof Daemon)
            type="daemonType";
        else
            reporter.assert_(false, "SourceSinkInfo cant determine type of ", agent, null, null);

        return type;
    }


    public void defineModuleAlias(String alias, String className)
    {
      // Lets callers define an alias without a PDIF document; it follows the same rules as a
      // loaded node.
      SSRecord currentRecord = new SSRecord();
      currentRecord.commonName = alias;
      currentRecord.javaClassName = className;
      defineModuleAlias(currentRecord);
    }

    private void defineModuleAlias( SSRecord currentRecord )
    {
        boolean succeed = true;
        // The first definition of a common name wins; a repeat is ignored even when it names a
        // different class.
        if (commonName.containsKey(currentRecord.commonName))
        {
            return;
        }

        // At this point we establish an alias which is not previously set: either
        // For a class which is already registered, or due to a new class name.

        SSRecord existingRecord = (SSRecord) javaClassName.get(currentRecord.javaClassName);
        // The new alias shares the existing record and its single instance, and is not added to
        // any type table.
        if ( existingRecord!= null)
        {
            // This class has already been loaded with another alias.  so make an alias..
            commonName.put( currentRecord.commonName, existingRecord);
        }
        else
        {
            // Class loading failures are reported and leave the name undefined.
            try
            {
                // newInstance needs an accessible no-argument constructor; kind and id are set on
                // the agent before its type table is chosen.
                Class itemClass = Class.forName(currentRecord.javaClassName);
                Agent a = (Agent) itemClass.newInstance();
                a.setKind( kindOf(a) );
                a.setId(currentRecord.commonName);
                currentRecord.instance = a;

               if (a instanceof DIM)
               {
		    unusedDIMs.put( currentRecord.commonName, currentRecord.instance );
                }
                else if (a instanceof PIM)
                {
		    unusedPIMs.put( currentRecord.commonName, currentRecord.instance );
                }
                else if (a instanceof Handler)
                {
		    unusedJugglers.put( currentRecord.commonName, currentRecord.instance );
                }
                else if (a instanceof Daemon)
                {
		    unusedDaemons.put( currentRecord.commonName, currentRecord.instance );
                }
                else if (a instanceof AsynchronousAgent)
                {
		    // Asynchronous agents that match none of the earlier types share the daemon table.
		    unusedDaemons.put( currentRecord.commonName, currentRecord.instance );
                }
                else
                {
                    // A class matching no recognised type is left out of both indexes, so a later
                    // call with the same class builds a fresh instance again.
                    return ;
                }
                // Both indexes are written only after a type table accepted the instance, so
                // lookups see only fully built records.
                commonName.put( currentRecord.commonName, currentRecord );
		javaClassName.put( currentRecord.javaClassName, currentRecord );
            }
            catch (ClassNotFoundException e)
            {
                // Load failures are only reported; the alias stays undefined and can be defined
                // again by a later call.
                reporter.reportException(e);
            }
            catch (IllegalAccessException e)
            {
                reporter.reportException(e);
            }
            catch (InstantiationException e)
            {
                reporter.reportException(e);
            }
        }

	return;
    }
} // end class SourceSinkInfo
