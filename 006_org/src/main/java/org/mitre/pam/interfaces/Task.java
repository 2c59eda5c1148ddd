package org.mitre.pam.interfaces;

import java.util.Enumeration;

/**
 * The task is the main work to be performed by a Doer.  The Task is
 * moved around from Doer to Doer.
 * In general, a Task is the event of a Doer using a Source/Sink
 * to do some work.  The Doer is owned by a get or send, but has
 * a similar structure.
 *
 * A PropertyChecker looks at an incoming Product to see if it should send
 * it out on an out edge or not - one test, pass or fail.
 *
 * a PropertyChecker is also a Task - the Task is moved around using send/get
 * AND because it always has an edge to another Task, it can be
 * interrupted if a certain Product doesn't come in or if the
 * handler Task never finishes.
 */
public interface Task 
{
   /**
    * A constant indicating that this Task will put a Product in a Sink.
    */
   public static String SEND_PRODUCT  = "send";
   
   /**
    * a constant indicating that this Task will get a Product from a Source.
    */
   public static String GET_PRODUCT   = "get";

   /**
    * a constant indicating that this Task will activate its target.
    */
   public static String ACTIVATE      = "activate";


   /**
    * Returns the Doer - this property MUST always be non-null 
    * since it is only way to tell the task to do its work.
    */
   public Doer getDoer();
   
   
   /**
    * Returns the Tasker - this <em>can</em> be null - if so,
    * the Task just gets garbage-collected.
    * Note, however, that if the Task is a get, and moving along
    * a chain of Tasks in a BufferedGet, then special measures
    * have to be taken because the Task doesn't have a valid
    * Source to request the Product from.
    */
   public Tasker getTasker();
   
   
   /**
    * Returns the product - this <em>can</em> and should be null if 
    * the Task is a Get and is either a plain Get or else it is a 
    * send further along in the graph - not where the wait was made 
    * for an incoming Product
    */
   public Product getProduct();
   
   
   /**
    * Returns the Sink.  This varies - it's always valid, but if the
    * Task is a get, it will not be used.
    */
   public Sink getSink();
   
   
   /**
    * returns the command string telling what this Task would like
    * to do.
    */
   public String getCommand();
   
   
   /**
    * THIS IS ONLY CALLED BY A DOER WITH A PRODUCT
    * Does nothing and needs no input.  
    * The GetTask relies on a BufferedSource to get the Product.
    * Tells the Doer to get ready (i.e., method is called prior to
    * doImpl on the Doer, which may do something interesting like
    * lock parameters while the Task is allowed to prepare in a separate
    * thread.  This is particularly important for the tasks that
    * are waiting for other Tasks to call this function - specifically,
    * if Task B from Task A is waiting on Task C, Task B must still be
    * in ready condition so that Task B the allows Task A to do
    * something interesting
    */
   public void perform();
   
   
   /**
    * The Doer calls this method after it has finished with the Task
    * to signal that the Task can go on to the next Doer.
    * A minor extension upon Tasker.
    * WARNING - not the same thing as being able to monitor Product
    * changes, only indicates that the Doer is finished with Task
    */
   public void signalDone();


   /*
    * To find a good-readable string for this Task.
    * @return a good, readable string for the task
    */
   public String getAsDisplayString();


   /**
    * Returns an enumeration of all SendTask and GetTask objects owned by this Task
    *
    * @return the enumerations
    */
   public Enumeration getTaskEnumeration();


   /**
    * Returns the task tha was used to put the product in the task into an offset method.
    *
    * @return the putToken, or null if there isn't one
    */
   public Task getPutToken();


   /**
    * finds the Agent that caused this task to get a product.
    *
    * @return the Agent that got the product, or null if this is a putTask
    */
   public Agent identifyAgentSource();
}
