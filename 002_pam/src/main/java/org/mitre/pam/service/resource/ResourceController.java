package org.mitre.pam.service.resource;

/**
 * Controls competition among resource consumers, and may delegate access to a lower level controller. <br>
 * A Resource Controller typically allows a consumer to use a service (such as sending data over the network) 
 * according to some policy. 
 */
public interface ResourceController
{
   /** add the specified resource consumer to the control pool */ 
  void addConsumer(ResourceConsumer consumer);
  /** estimate how long, in milliseconds, the requestor must wait before sending */  
  long estimateDelayToSend(AccessibleAgent requestor, long now);
  /** a unique identifier for the controller */
  String getId();
  /** inform the controller that delegation must be recomputed before next requestToSend */  
  public void needDelegationRecompute();
  /** remove the specified resource consumer from the control pool */ 
  void removeConsumer(ResourceConsumer consumer);
  /** attempt to transmit a product of the specified size */ 
  long requestToSend(AccessibleAgent agent, long now, double productSize);
  /** withdraw the agent's pending request to send */   
  void retractRequestToSend(AccessibleAgent agent);
}
