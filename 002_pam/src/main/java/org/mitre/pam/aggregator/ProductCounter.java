package org.mitre.pam.aggregator;

import org.mitre.pam.interfaces.Product;

/**
 * The ProductCounter keeps a count of the messages received by the aggregator.
 *
 * The count is stored in a simple integer, and comprises a property of the
 * aggregator - namely, "productCount". Each time a new product is
 * received the property is set to a value that is one greater than the previous value.
 */
public class ProductCounter extends NoSchedBase
{
    protected static final String COUNTER = "productCount";
    protected static final String SIZE = "productSize";
    protected static final String RESET = "resetCounts";

    /**
     * Constructor
     */
    public ProductCounter()
    {
        setDescription("Increments a counter of the number of received products");
        setProperty(COUNTER, "0");
        metaIntegerInfo(COUNTER, 0, "Count of the number of products passed");
        setProperty(SIZE, "0");
        metaIntegerInfo(SIZE, 0, "Total size of products passed");
        setProperty(RESET, "false");
        metaBooleanInfo(RESET, false, "If set, will reset the counts to zero");
    }

    protected Product buildProduct(Product inProduct)
    {
        if (inProduct == null)
        {
	        return null;
        }

        // Both counts are read back from the stored properties, so a reset or any other write to
        // them is picked up on the next product.
        super.setProperty
	    (COUNTER, getIntegerProperty (COUNTER, 0) + 1);
        // Size accumulates as a double and is then truncated; for example 10 + 2.7 is stored as
        // 12. A sum beyond int range clamps to Integer.MAX_VALUE.
        super.setProperty
	    (SIZE,
	     (int)(getDoubleProperty(SIZE, 0) + inProduct.getSizeInBytesAsDouble()));
        return inProduct;
    }

    public void setProperty(String property, String value)
    {
	// Setting resetCounts to "true" (any case) zeroes both counts first, then stores the flag
	// itself. The flag stays "true", and every later "true" resets again.
	if (property.equals(RESET) && value.equalsIgnoreCase("true"))
	{
	    super.setProperty(COUNTER, 0);
	    super.setProperty(SIZE, 0);
	}
	super.setProperty(property, value);
    }

}
