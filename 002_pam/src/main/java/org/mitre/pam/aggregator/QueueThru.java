/*
 * Passes products through unchanged, but routes them through a QueueModuleHelper. putProduct hands
 * a product to the helper's queue only while the module is enabled. putQueuedProduct is the
 * outgoing side and pushes a product to all clients. The helper is shared by property handling,
 * service control (enable, disable, pause, resume) and the stats refresh done before each property
 * or memento read. Every delivery ends by setting the state back to IDLE.
 */
package org.mitre.pam.aggregator;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.QueueModuleHelper;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ManagesOwnInputQueue;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Task;
import org.mitre.pdif.eventParser.ValueList;

/**
 * QueueThru is a passthrough aggregator that queues incoming products through
 * its own queue helper before pushing them to all clients.
 */

public final class QueueThru extends NoSchedBase implements ManagesOwnInputQueue, AsynchronousAgent
{
    private static final String CLEAR_QUEUE = "clearQueue";
    
    protected QueueModuleHelper queueHelper;
    
    /**
     * Default constructor
     */
    public QueueThru()
    {
    	queueHelper = new QueueModuleHelper(this);
    	setProperty("logActivity", false);
    }
    
   
	public void setProperty(String property, String value)
	{
		// queueHelper may still be null if this runs before the constructor assigns it; such calls
		// go straight to the superclass. A property the helper accepts is not passed on to the
		// superclass.
		if (queueHelper != null && queueHelper.setProperty(property, value))
		{
			return;
		}
		super.setProperty(property, value);
	}
	
    public synchronized void doCommittedTask()
    {
        declareStart("dims outstanding");

        // this is an instance of the Task *inside* the module,
        // not necessarily a Task transferred from outside
        Task task = taskHelper.getCommittedTask();
        // Only a "send" command delivers the task's product; any other command just returns the
        // state to idle.
        if ("send".equals(task.getCommand()))
        {
            putProduct(task.getProduct());
            // declareEnd() gets called by putProduct()
        }
        else
        {
            declareEnd(false);
        }
    }


    public  void putProduct(Product p)
    {
    	if (enabled)
    		queueHelper.queueProduct(p);
        // Runs even when the module is disabled, so the state returns to IDLE whether or not the
        // product was queued.
        declareEnd(false);
    }

	public void putQueuedProduct(Product p) {
        pushProductToAllClients(p);
	}
    

    public void taskDone(Task doneTask) {}

    public void enableService()
    {
    	queueHelper.enableService();
    }

    public void disableService()
    {
    	queueHelper.disableService();
    }

    public void pauseService()
    {
    	queueHelper.pauseService();
    }

    public void resumeService()
    {
    	queueHelper.resumeService();
    }

    public Product getPersistentProduct()
    {
        return null;
    }

    public void setPersistentProduct(Product p)
    {
    }


    public final void declareStart(String newState)
    {
        setState(newState);
    }

    /**
     * The argument has no effect; the state always becomes IDLE.
     */
    public final void declareEnd(boolean ignored)
    {
        setState(ExecGlobal.IDLE);
    }

	
	public String getProperty(String property) {
		// Asks the helper to update its stats for this property before the superclass value is
		// read.
		queueHelper.updateStats(property);
		return super.getProperty(property);
	}

	public Memento getMemento() {
		queueHelper.updateStats(null);
		return super.getMemento();
	}

	public ValueList getPropertyValues(String property) {
		queueHelper.updateStats(property);
		return super.getPropertyValues(property);
	}

}
