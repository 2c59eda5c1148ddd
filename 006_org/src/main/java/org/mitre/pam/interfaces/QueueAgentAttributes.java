/*
 * String constants naming property keys for queue settings and counters; each is only a key, so
 * renaming a value changes which stored property is read.
 */
package org.mitre.pam.interfaces;

public interface QueueAgentAttributes
{
    public String THREAD_PRIORITY    = "queueThreadPriority";
    public String LOG_DROPS          = "logDroppedData";
    public String MAX_QUEUE_SIZE     = "queueSize";
    public String DROPPED_DATA_COUNT = "droppedDataCount";
    public String DROP_IF_FULL       = "dropDataIfQueueFull";
    public String DROP_USING_SALIENCE= "useProductSalienceWhenDropping";
    public String SALIENCE           = "salience";
    public String ITEMS_ON_QUEUE     = "numberOfItemsOnQueue";
    public String QUEUE_PAUSES_ALLOWED = "queuePausesAllowed";

}
