/*
 * Pushes a product to all subscribers from its own thread, either the product fetched from the
 * superclass or members of an optional product pool, a set number of times or forever when the
 * repetition count is negative. enableService starts the thread and disableService clears the
 * running flag that the loop checks once per pass. Each push's duration feeds a rolling average,
 * from which the cycle and send time properties are recomputed only when they are read or a
 * memento is taken.
 */
package org.mitre.pam.getter;

import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.interfaces.ProductPool;
import org.mitre.pdif.eventParser.ValueList;

/**
 * A model that creates a timed set of pushes to all subscribers.
 * Furthermore, it is an AsynchronousAgent, so executes "on it's own schedule", and
 * doesn't reply to inputs by doing a fetch.
 * It can be continuous or have a fixed number of cycles.
 */
public class TestAsyncSource extends TestPIMByteArray implements AsynchronousAgent, Runnable
{

    private static final String DELAY 			= "sendToSendDelayMillis";
    private static final String CYCLE_TIME 		= "computedSendCycleTimeSecs";
    private static final String SEND_TIME 		= "computedSendTransferTimeSecs";
    private static final String PRIORITY 		= "priority";
    private static final String REPETITIONS 	= "repetitions";
	private static final String AVERAGE_ITER_TIME = "longTermCycleTimeSecs";
	private static final String PRODUCT_POOL_SIZE = "sizeOfInternalProductPool";

    /**
     * sendTime is a rolling average of push duration in ms, updated as (elapsed + 15 * old) / 16
     * with integer division: from 0, a 160 ms push gives 10. delayTime is the sleep in ms between
     * pushes, read from the DELAY property.
     */
    long sendTime;
    long delayTime;

    /**
     * Null when no sender thread exists; run sets it back to null on exit so enableService can
     * start a new one.
     */
    Thread thread;
    
    Product cannedProduct;
    
    /** Running flag turned off, stops thread loop */
    boolean running;    

    /**
     * Creates the object and sets its default properties.
     * Initialize the human-readable info of this object too.
     */
    public TestAsyncSource()
    {
       super();

       setDescription("Computes throughput time over 16 transfers");

       // These calls go through this class's setProperty override, so setting DELAY here also sets
       // delayTime to 1000.
       setProperty(DELAY		, "1000");
       setProperty(CYCLE_TIME	, "0");
       setProperty(SEND_TIME	, "0");
       setProperty(PRIORITY		, "5");
       setProperty(REPETITIONS	, "25");
       setProperty("meta_gui_group", "Test Source");
       setProperty(PRODUCT_POOL_SIZE, 0);

       metaIntegerInfo(REPETITIONS, 25, "Number of times to send product (-1 means unending)");
       metaDoubleInfo(DELAY, 0.000, "Amount (secs) to delay between each send");
       metaDoubleInfo(CYCLE_TIME, 16, "Computed total time in seconds based on throughput");
       metaDoubleInfo(SEND_TIME, 16, "Computed transfer time ( = delay + transfer) in seconds");
       metaIntegerInfo(PRIORITY, 5, "Java thread priority");
       metaIntegerInfo(PRODUCT_POOL_SIZE, 0, "Number of items in the product pool");

    }

    public void setProperty(String name, String value)
    {
        super.setProperty(name, value);

        // Keeps delayTime in step with DELAY and applies a new priority to a thread that is
        // already running.
        if(name.equals(DELAY))
            delayTime = getIntegerProperty(DELAY, 0);
        else if(name.equals(PRIORITY) && thread != null)
            thread.setPriority(getIntegerProperty(PRIORITY, 5));
    }


    /** 
     * Start the sending thread if it is not already running; a thread still running after a
     * disable just goes on.
     */
    public void enableService()
    {
        running = true;
        if(thread == null) {
            thread = new Thread(this);
            thread.setPriority(getIntegerProperty(PRIORITY, Thread.NORM_PRIORITY));
            thread.start();
        }
    }

    /** 
     * Stop the running thread by clearing the running flag.
     */
    public void disableService()
    {
        running = false;
    }

    /** 
     * Run the product pusher thread's code..
     */
    public void run()
    {
        if(this.logActivity) reporter.log("starting");
        // Fetched once before the loop; without a pool this same product is pushed on every pass.
        Product cannedProduct = super.doFetch();
        int iters = getIntegerProperty(REPETITIONS, 25);
        double iterdiv = (double) iters;
        boolean forever = iters < 0;
        long iterCount = 0;
        // Zero repetitions clear thread at once, so a later enable can start a new one.
        if(iters == 0) {
        	thread = null;
        	return;
        }
        
        // The constructor sets this property to 0, so the pool is used only when it has been
        // raised above zero.
        int productPoolSize = getIntegerProperty(PRODUCT_POOL_SIZE, 25);
        ProductPool productPool = null;
        if(productPoolSize > 0) {
        	productPool = makeProductPool(productPoolSize);
        }
        
        setProperty(AVERAGE_ITER_TIME, "Computed at end of iterations");
        
        long iterStart = System.currentTimeMillis();
        
        // When forever is true the decrement is skipped; otherwise the pre-decrement allows
        // exactly iters passes, so 25 gives 25 pushes. A disable takes effect only after the
        // current push and sleep.
        while((forever || --iters >= 0) && running)
        {
        	iterCount ++;
            long startTime = System.currentTimeMillis();
            
            if(productPool == null) {
            	pushProductToAllClients(cannedProduct);
            } else {
            	try {
            		// Blocks until a pool member is free; it is handed back with doneWithProduct
            		// after the push. An interrupt skips the push but the pass still counts.
            		Product p = productPool.getBlocking(this);
            		pushProductToAllClients(p);
            		productPool.doneWithProduct(this, p);
            	}
            	catch (InterruptedException e) {
            		reporter.warning("interrupted while getting next product from pool");
            	}
            }            

            // average over last 16 push times
            sendTime = ((System.currentTimeMillis() - startTime) + 15 * sendTime) / 16;
            try { Thread.sleep(delayTime); } catch (InterruptedException ie) { }
        }
        
        if(iterCount > 0) {
        	// Elapsed ms per pass, scaled to seconds: 27500 ms over 25 passes gives 1.1.
        	double avgIter = 0.001 * ((double)(System.currentTimeMillis() - iterStart) / iterCount);
        	setProperty(AVERAGE_ITER_TIME, Double.toString(avgIter));
		} else {
			setProperty(AVERAGE_ITER_TIME, "Nothing sent");
		}
        
        thread = null;
        if(productPool != null) {
        	productPool.dispose();
        	productPool = null;
        }
        
        if(this.logActivity) reporter.log("done");
    }

    /** Called by getProperty() or getPropertyValues to update computed properties. */
    private void recomputeTimes()
    {
        // Cycle time is the average push time plus the delay, in seconds: 40 ms and 1000 ms give
        // 1.04.
        double cycleTime = (sendTime + delayTime) / 1000.0;
        // These names match neither DELAY nor PRIORITY in the override, so setting them causes no
        // further work.
        setProperty(CYCLE_TIME, Double.toString(cycleTime));
        setProperty(SEND_TIME, Double.toString(sendTime / 1000.0));
    }
 
    public Memento getMemento()
    {
        recomputeTimes();
        return super.getMemento();
    }
    
    public String getProperty(String name)
    {
        // Computed values are refreshed only when one of them is read.
        if(name.equals(CYCLE_TIME) || name.equals(SEND_TIME))
            recomputeTimes();
        
        return super.getProperty(name);
    }
    
    public ValueList getPropertyValues(String name)
    {
        if(name.equals(CYCLE_TIME) || name.equals(SEND_TIME))
            recomputeTimes();
        
        return super.getPropertyValues(name);
    }

	/**
	 * Builds productPoolSize products named "member 0", "member 1" and so on, each with empty
	 * content, and has the factory wrap them in a pool owned by this module.
	 */
	private ProductPool makeProductPool(int productPoolSize) {
		ProductFactory pfab = Module.exec.getProductFactory();

		Product poolMembers[] = new Product[productPoolSize];
		for(int i = 0; i < productPoolSize; i++) {
			poolMembers[i] = pfab.makeProduct("member "+i, "", "");
		}
		ProductPool out = pfab.makeProductPool(this, poolMembers);
		
		return out;
	}

}
