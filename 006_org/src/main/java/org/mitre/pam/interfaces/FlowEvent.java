/*
 * Pairs an agent with an event type string and, optionally, a product, so that FlowListeners can
 * be told that output is ready or that input is needed.
 */
package org.mitre.pam.interfaces;

public class FlowEvent {

    public static String OUTPUT_READY = "outputReady";
    public static String NEED_INPUT = "needInput";

    protected Product theProduct;
    protected Agent theAgent;    
    protected String theType;

    /**
     * @param theAgent
     * @param theProduct
     * @param eventType : use FlowEvent.OUTPUT_READY or FlowEvent.NEED_INPUT
     */
    public FlowEvent(Agent theAgent, Product theProduct, String eventType) {
	this.theProduct = theProduct;
	this.theAgent = theAgent;
	theType = eventType;
    }
    
    /**
     * Leaves the product null, so getProduct returns null for events built this way, as suits
     * NEED_INPUT.
     */
    public FlowEvent(Agent theAgent, String eventType) {
	this.theProduct = null;
	this.theAgent = theAgent;
	theType = eventType;
    }
    
    public Product getProduct() {
	return theProduct;
    }
    public Agent getAgent() {
	return theAgent;
    }
    
    public String getType() {
	return theType;
    }
}
