package org.mitre.pam.aggregator;

import org.mitre.pam.interfaces.Product;

/*
 * Simple passthru aggregator for the pam. Will return a product for every incoming product
 *
 */

public class PassThru extends ChanSchedBase
{
	public PassThru()
	{
		super();
		setPeriod(60L);
	}

	protected Product buildProduct(Product inputProduct)
	{
		// Every incoming product is returned unchanged, including null.
		return inputProduct;
	}

}
