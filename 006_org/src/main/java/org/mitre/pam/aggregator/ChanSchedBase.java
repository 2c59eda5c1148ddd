/*
 * Abstract juggler module that buffers products between a table of sources and a table of sinks.
 * doCommittedTask reads the committed task from taskHelper and routes it by command: send queues
 * the product through taskHelper, activate pulls from every listed source for every listed sink,
 * and get serves one sink. declareStart and declareEnd bracket the work by setting the shared
 * state, and declareEnd also stamps the update time and returns to IDLE. taskDone ends a run when
 * parallel input commands finish.
 */
package org.mitre.pam.aggregator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.daemon.DaemonBase;
import org.mitre.pam.executive.CommandParallelInputs;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.util.EnabledTable;

////////////////////////////////////////////////////////////////////////////////
////    ChanSchedBase
////////////////////////////////////////////////////////////////////////////////
/**  Superclass to provide convenient implementation of buffering in a Module for a
 *    { Juggler }. Similar to { NoSchedBase }.  Shorthand for commands is:
 *    <ul>
 *      <li> SEND a  (Product -> Task)  push product </li>
 *      <li> ACTIVATE)  execute agent community (t ->Task) and
 *                               distribute resulting product </li>
 *      <li> GET a   (Sink -> Task ) return product </li>
 * </ul> 
 *    
 */


public abstract class ChanSchedBase
  extends DaemonBase
  implements Juggler
{ // reference a handler, and a list of souces and downstreams
  protected Sink productRecepient;
  /**
   * Sources feed get and activate, and sinks receive put and activate output; both are
   * EnabledTables exposed as Hashtables.
   */
  protected EnabledTable sourceList = new EnabledTable();
  protected EnabledTable sinkList = new EnabledTable();

  ////////////////////////////////////////////////////////////////////////////////
  ////    ChanSchedBase
  ////////////////////////////////////////////////////////////////////////////////

  protected ChanSchedBase()
  { 
    super();
    // Passing false skips initDaemonBase, so only the three meta properties are set here.
    initChanSchedBase(false);
  }
  
  protected ChanSchedBase(boolean reallyInit, boolean needsMeClear)
  {
    // Does not call initChanSchedBase, so a subclass using this path sets the meta properties
    // itself, for example with initChanSchedBase(true), which also runs initDaemonBase(true).
    super(false,false);
  }
  
  protected void initChanSchedBase(boolean doParent)
  {
    if (doParent)
      super.initDaemonBase(true);
    setProperty("meta_hasOutputs", true);
    setProperty("meta_hasInputs", true);
    setProperty("meta_hasSchedule", true);
  }

  ////////////////////////////////////////////////////////////////////////////////
  ////    Modular code
  ////////////////////////////////////////////////////////////////////////////////

  public void doCommittedTask()
  { 
    Task task = taskHelper.getCommittedTask();
    String command = task.getCommand();
    reporter.debugMsg(this, "task:", task, null, "debugMessageFlow");    

    ////////////////////////////////////////////////////////////////////////////
    //// SEND bufferedProduct -> [Product, Sink, Token]
    ////////////////////////////////////////////////////////////////////////////
    if (command == "send")
    {
      // Queued through taskHelper with the task as token, rather than pushed straight to the sinks
      // as putProduct does.
      pleasePutProduct(task.getProduct(),task);
    }

    ////////////////////////////////////////////////////////////////////////////
    //// ACTIVATE => Gets from Input,  Execute, alerts viewer
    ////////////////////////////////////////////////////////////////////////////
    else if (command=="activate")
    { doGetFromAllForAll(getSourceList().elements(), task, getSinkList().elements());
    }

    ////////////////////////////////////////////////////////////////////////////
    //// GET -> [Sink, token]
    ////////////////////////////////////////////////////////////////////////////
    // Without an activator, fetch from the sources; otherwise hand over the saved product.
    else if (command=="get")
    { 
      if (getActivator() == null)
         doGetFromAllForOne(getSourceList().elements(), task.getPutToken(),
                          task.getSink());
      else{
        doPutExistingProductToOne(getProduct(), task.getSink(),
                          task.getPutToken());
      }
    }

    else
    {
      // Unknown commands end the run without a product, so the state goes back to IDLE.
      warning("unexpected task, " + task);
      declareEnd(false);
      return; }
    }

  public void taskDone(Task doneTask)
  {
    // Completion of the module's own asynchronous output task is ignored.
    if  (doneTask  == asyncOutTask)
    { /*nothing*/ }
    else
    { if (doneTask instanceof CommandParallelInputs)
      { reporter.debugMsg(this, "input command done",
                   null, null, "debugMessageFlow");
        // Parallel input completion finishes the run only while waiting in the pims outstanding
        // state; in any other state it is just reported as a debug message.
        if (getState() == "pims outstanding")
        { declareEnd(false); }
      }
      else
      { // something other than from special commands 
        reporter.warning("unexpected taskDone, "
             + doneTask);
      }
    }
  }


  public void declareEnd(boolean hasProduct)
  { 
    if (logActivity)
    { if (hasProduct)
        reporter.log("end juggler,\tproduct");
      else 
        reporter.log("end juggler,\t[]");
     }
    // The time is stamped in every case, but a recompute is requested only while enabled.
    updateComputer.setLastUpdateTime(System.currentTimeMillis());
    if (enabled)
      updateComputer.needRecompute();
    setState(ExecGlobal.IDLE); }


  public void declareStart(String newState)
  { String state = getState();
    // Logging only on entry from IDLE or committed means moving between busy states writes no
    // begin line.
    if ((state==ExecGlobal.IDLE) || (state=="executive.committed"))
     { if (logActivity)
        reporter.log("begin juggler"); }
    setState(newState);
  }




  ////////////////////////////////////////////////////////////////////////////////
  ////    Agent
  ////////////////////////////////////////////////////////////////////////////////
  
  public Hashtable getSourceList()
  { return sourceList; }


  /**
   * Uses allElements, whereas the commands iterate the elements() enumeration.
   */
  public Enumeration getFullSourceElementEnumeration()
   { return sourceList.allElements(); }

  public Enumeration getFullSinkElementEnumeration ()
   { return sinkList.allElements(); }

  public Hashtable getSinkList()
  { return sinkList; }


  /**
   * Pushes at once to every sink in the elements() enumeration of sinkList.
   */
  public final void putProduct(Product incomingProduct)
  { doPutProductToAll(incomingProduct, getSinkList().elements()); }


  public final void pleasePutProduct(Product product, Task token)
  { taskHelper.pleasePutProduct(product, token); }

  ////////////////////////////////////////////////////////////////////////////////
  ////    Calls to sources and clients
  ////////////////////////////////////////////////////////////////////////////////

  public void notifyMyClients(Task aggTask)
  { dispatcher.notifyMyClients(this, aggTask); }

  /**
   * Delegates to the dispatcher, passing this module as the requester.
   */
  public void executeMySources(Task aggTask)
  { dispatcher.executeMySources(this, aggTask); }
}
