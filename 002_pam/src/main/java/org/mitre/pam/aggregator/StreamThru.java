package org.mitre.pam.aggregator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pdif.eventParser.ValueList;

/**
 * StreamThru is a passthrough aggregator that bears only an added optional property,
 * "streamId" or, which is a ValueList. If associated data products have any of
 * these string values in their "streamId=" property, then only those pass through
 * to sink[s].  Otherwise, all input data products are passed through to the
 * associated sink[s] and properties are not set.
 */

public class StreamThru extends NoSchedBase
{
    static final String LOGICAL_ID = "streamId";
    static final String[] DEF_ID = {};
    /**
     * Cache of accepted ids mirroring the streamId property; an empty cache means every product
     * passes.
     */
    Hashtable ids = new Hashtable(100);
    
    
    /**
     * Default constructor with basic initialization values
     */
    public StreamThru()
    {
	setProperty(LOGICAL_ID, "");
	setProperty("logActivity","false");
	metaMultiStringInfo(LOGICAL_ID, new ValueList(DEF_ID), "list of ids to pass (or empty to pass all)");
    }
    
    /**
     * Override parent class (first) to initialize local id cache, allowing only a
     * single id to be passed through
     */
    public void setProperty(String property, String value)
    {
	if (property.equals(LOGICAL_ID))
	{
	    // A single string is stored as one id without splitting, so "a b" accepts only products
	    // tagged "a b". A null or empty value clears the filter.
	    ids.clear();
	    if (value != null && value.length()>0)
		ids.put(value,value);
	}
	super.setProperty(property,value);
    }
    
    
    /**
     * Override parent class (first) to initialize local id cache, allowing a list of
     * ids to be passed through
     */
    public void setPropertyValues(String property, ValueList value)
    {
	if (property.equals(LOGICAL_ID))
	{
	    ids.clear();
	    Enumeration e = value.elements();
	    while (e.hasMoreElements())
	    {
		String id = (String) e.nextElement();
		// Empty strings are ignored, so a list of only empty strings passes everything.
		if (id.length() > 0)
		{
		    ids.put(id,id);
		}
	    }
	}
	super.setPropertyValues(property,value);
    }
    
    /**
     * Override parent class (first) to pass products that have been
     * tagged (i.e., are marked) with the matching logical id (or ids)
     */
    protected Product buildProduct(Product p)
    {
	// With no ids configured, every product, including null, is returned as is.
	if (ids.size() == 0) 
	    return p;
	else 
	{
	    ValueList productIds = ((HasProperties)p).getPropertyValues(LOGICAL_ID);
	    // With a filter active, products carrying no streamId values are dropped.
	    if (productIds.size() == 0)
	    {
		return(null);
	    }
	    Enumeration prodIdEnum = productIds.elements();
	    Object pid;
	    // Returns the product at the first of its ids found in the cache, and null if none match.
	    do	
	    {
		if (prodIdEnum.hasMoreElements())
		{
		    pid = prodIdEnum.nextElement();
		}
		else
		{
		    return(null);
		}
	    } while (!ids.containsKey(pid));
	    return(p);
	}
    }
}
