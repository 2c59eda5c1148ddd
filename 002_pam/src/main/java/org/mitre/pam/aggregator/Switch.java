package org.mitre.pam.aggregator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Routes products to the first enabled sink named in selectedSinks.
 */
public class Switch extends ChanSchedBase
{
    // Names for properties
    private static final String SINKS = "selectedSinks";

    // Collection to hold ids of selected dropoff sites
    protected Hashtable sinkIds = new Hashtable();

    private static final String DEBUG_KEY = "switch";

    /**
     * Constructor
     */
    public Switch()
    {
	String[] defSinks = {"sinkId1", "sinkId2"};
	ValueList vl = new ValueList(defSinks);
	setDescription("Sends to selected subset of sinks");
	setPropertyValues(SINKS, vl);
	metaMultiStringInfo(SINKS, vl, "list of enabled sinks such as : \"sinkId1\" \"sinkId2\"");
    }

    /**
     * Method to initialize the switch sink.
     **/
    protected void initialize()
    {
	reporter.debugMsg("Switch.initialize()", null, null, null, DEBUG_KEY);
	String id;
    
	// List order is priority: the first id naming an enabled Sink in sinkList wins.
	ValueList temp_sinks = getPropertyValues(SINKS);

	reporter.debugMsg("Sinks \"temporarily\" enabled : (", temp_sinks, ")", null, DEBUG_KEY);

	// With an empty list, or when no enabled sink is found, productRecepient is left
	// null. Only the non-empty case logs a warning.
	productRecepient = null;
	if (temp_sinks.size() > 0)
	{
	    Enumeration enumeration = temp_sinks.elements();
	    while (enumeration.hasMoreElements())
	    {
		id = (String) enumeration.nextElement();
		// Null or empty ids are skipped. Ids with no module, a disabled module or a non-Sink
		// module are passed over.
		if ((id != null) && (id.length() > 0))
		{
		    Module agent = (Module) sinkList.get(id);
		    if ((agent != null) && agent.isEnabled() && (agent instanceof Sink))
		    {
			productRecepient = (Sink)agent;
			return;
		    }
		}

	    }

	    // need to warn about this!
	    warning("Switch juggler: No sinks enabled for " + this.toString());
	}

	return;
    }

    /**
     * Selects the first enabled sink from the list and sends the product, unchanged, to it alone.
     **/
    protected Product buildProduct(Product inProd)
    {
    	reporter.debugMsg("Switch.buildProduct()", null, null, null, DEBUG_KEY);

	// Routing is re-evaluated for every product, so enabling or disabling a sink takes effect on
	// the next product.
	initialize();
	if (productRecepient == null)
	    return null;
	doPutExistingProductToOne(inProd, productRecepient, null);
	return null;
    } 
}
