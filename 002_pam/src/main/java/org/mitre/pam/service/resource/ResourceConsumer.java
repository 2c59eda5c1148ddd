package org.mitre.pam.service.resource;

/**
 * The interface for resource consumers in PAM
 */

public interface ResourceConsumer {
    /**
     * retrieve the id for this consumer
     */
    public String getId();

    /**
     * retrieve the consunption for a dimension
     * @param dimension a resource dimension
     */
    public Number getConsumption(String dimension);

    /**
     * set the consumption for a dimension - used for distributed sharing in groups and so forth
     * @param dimension a resource dimension
     * @param dimensionValue and its corresponding value
     */
    public void setConsumption(String dimension, Number dimensionValue);

    /**
     * set a constraint based on a dimension value - used to for works like send-once to
     * imply a delay and hence an infinite number of segments
     * @param resourceDimension a resource dimension
     * @param constaintValue and its corresponding value
     */
    public void setConsumerConstraint(String resourceDimension, Object constaintValue);

}
