package org.mitre.pam.service.resource;

/**
 * An agent that is only using bandwidth for throttling.
 * 
 */

public class BandwidthOnlyConsumer extends RateConsumer {
   public BandwidthOnlyConsumer(AccessibleAgent agent, String debugKey) {
    super (agent, debugKey);   
  }
  
   protected synchronized long calculateDelay(long time) {
	   // A non-positive budget is forced to 1.0; this consumer never imposes a delay.
	   if (budget<=0.0) budget = 1.0;
	   return 0;
   }

   protected void calculateMetrics(long currentTime) {
	   // the BandwidthOnlyConsumer does not have any calculation to do
   }

   
  // Sets the consumption directly.
  public void setDesiredBandwidth(int bandwidth) { setConsumption(bandwidth); }

  // Always uses the pool weight, whatever value is passed, and records
  // that in the agent's properties.
  public void setUsePoolWeight(boolean value) {
    usePoolWeight = true;
    agent.superSetProperty ("useBytesPerMinutePoolWeight", "true");
  }
  
  /**
   * Usage is still recorded in the history for metrics, but the returned delay is always 0.
   */
  protected long updateAndCalculateDelay(AccessibleAgent requestor, long time, double byteCount) {
	  updateHistory(requestor, time, byteCount);
	  return 0;
  }
  
}
