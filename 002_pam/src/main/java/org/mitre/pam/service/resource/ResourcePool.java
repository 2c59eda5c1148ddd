package org.mitre.pam.service.resource;

/**
 * The interface for resource consumers and pools in PAM
 */

public interface ResourcePool extends ResourceConsumer {

    /**
     * retrieve the budget for a dimension
     * @param dimension a resource dimension
     */
    public Number getBudget(String dimension);

    /**
     * set the budget for a dimension
     * @param dimension a resource dimension
     * @param dimensionValue and its corresponding value
     */
    public void setBudget(String dimension, Number dimensionValue);

    /**
     * set the manager (algorithm) for mediating consumer resource requests
     * @param name of the manager to set
     */
    public void setManager(String name);
}
