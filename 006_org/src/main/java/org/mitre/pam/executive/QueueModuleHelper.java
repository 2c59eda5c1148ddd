package org.mitre.pam.executive;

import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.QueueAgentAttributes;

/**
 * QueueModuleHelper is a helper class that can be used to queue data passes
 * through a module.  This is often exactly what you need if, for example, 
 * an agent returns tuples and the tuples must be inserted into a database.
 * There are some consideration that must be carefully evaluated before
 * queueing data, however, including the concurrency control mechanism of
 * the module (don't queue data in a module that is not operating with
 * single threaded concurrency control), the possibility of deadlock due
 * to multiple queues and caching, and the fact that queing ensures that
 * agent is 'unreachable' from during its ownership of the request (esp. if
 * executing with single threaded concurrency control); all interaction with
 * an agent must stop with a queued request is active.  To use the QueueModuleHelper,
 * modify your module to instantiate a helper and your module's onRequest method
 * queue the product (parameter) in the helper.  Note
 * that this class will not work with 'move' queuing semantics where multiple
 * clients can pick up product (to program or 'fix').  If you need that, you'll
 * have to make your own class to do it.  Moreover, the current implementation
 * will not 'batch' product to the task you program even if the task can extract
 * the state of the product more efficiently if it has more than one at a time.
 */ 
public class QueueModuleHelper implements QueueAgentAttributes {
    private Module    parentModule;
    protected RunBody deliveryThread=null;
    protected boolean logDrops;
    protected boolean dropData=true;
    protected boolean useSalience=false;
    protected long droppedCount=0;
    protected long dropReportTime=0;
    protected long reportedDrop=0;
    protected int maxQueueSize=20;
    protected Vector queue=new Vector(50);  
    /**
     * The delivery thread waits on this monitor, and queueProduct notifies it after adding a
     * product.
     */
    protected Object haveStuff=new Object();
    protected Object takenStuff=new Object(); // used solely as a monitor for wait/notify()
    int errorCount;
    private static int threadCounter;
    private boolean flushOnStop=true;
    private boolean queuePausesAllowed=true;
    private long nextUNIOQPTime;
    private int lastUNIOQPCount=-1;
    


    public QueueModuleHelper(Module parentModule) {
        this.parentModule=parentModule;
        initializeQueueModuleHelper();
    }

    public void setFlushOnStop(boolean flushOnStop){
        this.flushOnStop=flushOnStop;
    }
    
    public void initializeQueueModuleHelper() {		
        setProperty("queueThreadPriority","6");
        parentModule.metaIntegerInfo("queueThreadPriority",6,"Java standard priority in the range of 1 - 10 ");
        setProperty("queueSize","20");
        parentModule.metaIntegerInfo("queueSize",20,"Size of the FIFO queue");			
        setProperty("logActivity","false");
        setProperty("logDroppedData","true");
        parentModule.metaBooleanInfo("logDroppedData",true,"When set will cause a log message to be generated when data is dropped");
        setProperty("useProductSalienceWhenDropping","false");
        parentModule.metaBooleanInfo("useProductSalienceWhenDropping",false,
                "If selected and dropping is enabled, products with lowest numerical attibute 'salience' will get dropped if necessary");
        setProperty("dropDataIfQueueFull","true");
        parentModule.metaBooleanInfo("dropDataIfQueueFull",true,"Data should be dropped if the queue is full");
        setProperty("queuePausesAllowed","true");
        parentModule.metaBooleanInfo("queuePausesAllowed",true,"Queue can hold during housekeeping tasks such as checkpointing");
        
        // force 'read-only' by readding the property 
        parentModule.stateMemento.setProperty( "droppedDataCount",0);
        parentModule.metaIntegerInfo("droppedDataCount",0,"Number of items dropped because the queue was full");
        parentModule.stateMemento.setProperty( "numberOfItemsOnQueue",0);
        parentModule.metaIntegerInfo("numberOfItemsOnQueue",0,"Number of items on the queue(read only)");
    }

    public boolean setProperty(String property, String value) {
        // These two are read-only. The call reports success but stores nothing, so their values
        // come only from this class.
        if (property.equals("droppedDataCount"))
            return true;
        if (property.equals("numberOfItemsOnQueue"))
            return true;

        if (property.equals("dropDataIfQueueFull")) {
            dropData=value.equalsIgnoreCase("true");
        } else if (property.equals("queuePausesAllowed")) {
            queuePausesAllowed=value.equalsIgnoreCase("true"); 						
        } else if (property.equals("logDroppedData")) {
            logDrops=value.equalsIgnoreCase("true");
        } else if (property.equals("useProductSalienceWhenDropping")) {
            useSalience=value.equalsIgnoreCase("true");
        } else if (property.equals("queueThreadPriority") && deliveryThread != null) {
            int prio=0;
            try {
                prio=Integer.parseInt(value);
            }catch (NumberFormatException e){
                prio=5; // default
            }
            if (prio<1)
                prio=1;
            if (prio>10)
                prio=10;
            value=Integer.toString(prio);
            deliveryThread.setPriority(prio);
        } else if (property.equals("queueSize")) {
            // A blank value keeps the default of 20. Unparsable text also keeps 20 and records
            // "20", and anything below 1, such as "0" or "-5", is stored as 1.
            maxQueueSize=20;
            if (value.length()!=0) {
                try {
                    maxQueueSize=Integer.parseInt(value);
                } catch (java.lang.NumberFormatException nfe) {
                    value="20";
                }	
            }
            if (maxQueueSize<1){
                maxQueueSize=1;
                value="1";
            }
        } else {
            return false;
        }
        parentModule.stateMemento.setProperty(property,value); // fallthrough sets property in Module Property list...
        return true;
    }

    /**
     * This is the entry point for queueing a product.  If there
     * is room on the queue, this method returns as fast as the
     * Vector implementation
     */
    public void queueProduct(Product p) {
        if (p==null)
            return;
        if (parentModule.logActivity) 
            parentModule.reporter.log(new StringBuffer("input, queueSize==").append(queue.size()).append("/").append(maxQueueSize).toString());
        // Producers that find the queue full block here; deQueueProduct notifies this monitor each
        // time it removes an item, so every removal can wake one waiting producer.
        synchronized(takenStuff) {
            while(queue.size()>=maxQueueSize) {
                if (!dropData) {
                    try {
                        takenStuff.wait(); 
                    }catch (InterruptedException e) {
                        // re-check the queue size
                    }
                } else {
                    if (parentModule.logActivity) 
                        parentModule.reporter.log("dropping input");
                    // The incoming product is appended first so it competes on salience; whichever
                    // product ends up removed, only one drop is counted and the new product is
                    // never added twice.
                    if (useSalience) {
                        if (p != null) {
                            p.incrementUsage(this);
                            queue.addElement(p);
                        }
                        dropOneProductFromQueue(queue);
                    } 
                    droppedCount++;
                    // Setting p to null skips the normal enqueue below, because the product was
                    // already handled or dropped.
                    p=null;
                    break;
                }
            }
        }
        if (p != null)
            synchronized(haveStuff) {
                p.incrementUsage(this); // this inc/dec makes sure queue worker doesn't return it too fast and it disappears when !useSalience...
                queue.addElement(p);
                haveStuff.notify();
            }

        long t;  
        // New drops are published at most once every 10 seconds, and only when the count has grown
        // since the last report.
        if ((droppedCount > reportedDrop) && (t=System.currentTimeMillis())>dropReportTime) {
            String drops = Long.toString(droppedCount);
            parentModule.stateMemento.setProperty( "droppedDataCount", drops);
            if (logDrops)
                parentModule.reporter.warning(new StringBuffer("Dropped data count = ").append(drops).toString());
            dropReportTime=t+10000; // do not allow more than once reanoucement every 10 seconds.
            reportedDrop=droppedCount;
        }
        updateNItemsOnQueueProperty(false);
    }

    /**
     * Accessor method for updating the state of the parent module   
     */
    public void updateStats(String attribute) {
        if ((attribute==null) || (attribute.equals("droppedDataCount"))) {
            parentModule.stateMemento.setProperty("droppedDataCount",droppedCount);
        }
    }

    protected Product deQueueProduct() {
        Product p;
        synchronized (takenStuff) {
            synchronized (queue) {
                // Always takes the head, so delivery is FIFO. Locks are taken as takenStuff, then
                // queue, the same order queueProduct uses when it calls dropOneProductFromQueue.
                if (queue.isEmpty())
                    return null;
                p = (Product) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            takenStuff.notify();
        }
        updateNItemsOnQueueProperty(false);
        return p;
    }

    /**
     * Implements State method called when the module is enabled.
     */
    public synchronized void enableService() {
        if (parentModule.logActivity) 
            parentModule.reporter.log("enabled");	
        startIfAppropriate();
    }

    /**
     * Implements State method called when the module is disabled.
     */
    public synchronized void disableService() {
        stopIfAppropriate();
        if (parentModule.logActivity) 
            parentModule.reporter.log("disabled");	
    }

    /**
     * Pause service if and only if queuePausesAllowed is set to true
     * (the default is set to true);
     */
    public synchronized void pauseService() {
        // When pauses are disallowed, the delivery thread keeps running through housekeeping.
        // resumeService is not gated, so resuming is always attempted.
        if (!queuePausesAllowed)
            return;
        if (deliveryThread!=null)
            deliveryThread.paused=true;
        updateNItemsOnQueueProperty(true);
    }

    /**
     * Implements State method called when the module resume.
     */
    public synchronized void resumeService() {
        if (deliveryThread!=null) {
            deliveryThread.paused=false;
            synchronized(haveStuff) {
                haveStuff.notifyAll();
            }
        }
        updateNItemsOnQueueProperty(true);
    }

    /**
     * Protected finalizer method that stops the delivery thread.
     */
    protected void finalize() {
        stopIfAppropriate();
        updateNItemsOnQueueProperty(true);
    }

    protected void startIfAppropriate() {
        if (deliveryThread==null) {
            // Both counters restart on every start, so the drop and error counts cover only the
            // current run.
            errorCount=0;
            droppedCount=0;
            reportedDrop=0;
            // The static counter makes each delivery thread name distinct within the class.
            deliveryThread=new RunBody(this,new StringBuffer("QHelper-").append(Integer.toString(++threadCounter)).append("-").append(toString()).toString());
            deliveryThread.setPriority(parentModule.getIntegerProperty("queueThreadPriority",5));
            deliveryThread.start();	
        }
        updateNItemsOnQueueProperty(true);
    }

    protected void stopIfAppropriate() {
        if (deliveryThread!=null) {
            // The thread is not interrupted. It sees the flag after its current delivery, or once
            // its wait on haveStuff, of up to 15 s, has ended.
            deliveryThread.keepRunning= false;
            deliveryThread=null;
            // By default pending products are discarded and their usage released rather than
            // delivered.
            if (flushOnStop)
                clearQueue();
        }
        updateNItemsOnQueueProperty(true);
    }
    
    static class RunBody extends Thread {
        private final QueueModuleHelper helper;
        volatile boolean keepRunning;
        volatile boolean paused;
        
        public RunBody(QueueModuleHelper helper, String name) {
            super(name);
            this.helper = helper;
            keepRunning= true;
        }
        
        /**
         * Usage is released whether or not putQueuedProduct succeeds. The module is disabled
         * and the queue cleared on the failure that pushes errorCount past 10, which is the
         * eleventh counted error after a start.
         */
        public void run() {		
            while (keepRunning) {
                try {
                    while (keepRunning && !paused && helper.queue.size()>0) {
                        Product p=helper.deQueueProduct();
                        if (p!=null) {
                            try {				
                                helper.parentModule.putQueuedProduct(p); 
                                p.decrementUsage(this);
                            } catch (Exception e) {
                                p.decrementUsage(this);
                                helper.parentModule.reporter.reportException(e);					
                                helper.parentModule.reporter.warning(new StringBuffer("Error count is ").append(helper.errorCount).append("/10").toString()); 
                                if (++helper.errorCount>10) {
                                    helper.parentModule.reporter.warning("Too many errors, autodisabling (may be manually reenabled)");
                                    helper.parentModule.setEnabled(false);
                                    helper.clearQueue();
                                }
                            }
                        }
                    }
                    synchronized(helper.haveStuff) {
                        if (helper.queue.size()==0 || paused) // queueProduct() notifies this monitor; checking under the lock avoids missing the notify()
                            helper.haveStuff.wait(15000);
                    }
                    helper.updateNItemsOnQueueProperty(false);
                } catch (Exception e) {
                    helper.parentModule.reporter.reportException(e);					
                    // Errors outside delivery raise the count but never disable the module by
                    // themselves.
                    helper.errorCount++; 
                }		
            }
        }
    }
      
    protected void clearQueue() {
        while(queue.size()>0) {
            // Each removal goes through deQueueProduct, so producers blocked on a full queue are
            // woken as it empties.
            Product plost=deQueueProduct();
            if (plost != null)
                plost.decrementUsage(this);
        }
    }

    public void dropOneProductFromQueue(Vector queue) {
        synchronized(queue) {
            // Picks the lowest integer "salience" (missing counts as 0). Because the test is <=,
            // ties go to the latest entry. For saliences [3,1,5,1], index 3 is removed. Callers
            // here append before calling, so the queue is non-empty.
            int lowestSalience=Integer.MAX_VALUE;
            int nItems=queue.size();
            int productIndex=nItems-1;
            Product removedProd=null;
            for (int i=0;i<nItems;i++) {
                Product p = (Product) queue.elementAt(i);
                int salience = p.getIntegerProperty("salience",0);
                if ((salience <= lowestSalience)) {
                    lowestSalience = salience;
                    productIndex = i;
                    removedProd = p;
                }
            }
            queue.removeElementAt(productIndex);						
            removedProd.decrementUsage(this);
        }			       
    }

    public int getNumberOfItemsOnQueue() {
        return queue.size();
    }

    public synchronized void updateNItemsOnQueueProperty(boolean updateIsMandatory) {		
        long curTime=System.currentTimeMillis();
        // Unless forced, the property is written at most once per 3059 ms and only when the size
        // differs from the last value written.
        if (updateIsMandatory || ((curTime>nextUNIOQPTime) && (lastUNIOQPCount!=queue.size()))) { // if numberOfItemsOnQueue state wasn't changed, don't update or log any information at all
            lastUNIOQPCount=queue.size();
            nextUNIOQPTime=curTime+3059;
            parentModule.stateMemento.setProperty( "numberOfItemsOnQueue", lastUNIOQPCount);
        }
    }

    @Override
    public String toString() {
        return new StringBuffer("Queue helper for ").append(parentModule).toString();
    }
    
    
}
