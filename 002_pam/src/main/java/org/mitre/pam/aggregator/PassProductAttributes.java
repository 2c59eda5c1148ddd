package org.mitre.pam.aggregator;

import java.util.Enumeration;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.BasicProduct;

/*
* Juggler class that passes through those products that match the keys/vals
* configured. The module properties to match must start with a reserved prefix.
* 
*/
public class PassProductAttributes extends NoSchedBase
{

	/**
	 * Removes each child that fails productMatch from its parent. A product without a parent is
	 * left as is, and true is always returned so the walk continues.
	 */
	public class filterProducts implements  ProductFilter
	{
		public boolean filter(ContainerProduct parent, Product productToTest)
		{
			// do something for each Product, optionally
			// adapt it.

			if (parent == null) return true;

			if (!productMatch(productToTest))
				parent.removeElement(productToTest);

			return true;
		}
	}

	/**
	* prefix for product attribute key/matches
	*/
	public static String ATTRIBUTE_PREFIX = "productAttribute_";

	/**
	*	ctor for PassProductAttributes
	*/
	public PassProductAttributes()
	{
		setDescription("Passes products with matching attributes of the form: "+
			"productAttribute_"+ " + attrname, attrvalue.");
	}	

	/*
	* hook for subclasses, time, etc. -- this is the pruner
	*	@ args- product to test
	*	@ return- true if it matched
	*/
	protected boolean productMatch(Product productToTest)
	{
		// Every module property with the prefix must equal the product's property exactly, e.g.
		// productAttribute_type=text requires type "text". With no prefixed properties every
		// product matches.
		Enumeration propertyNames = getProperties();

		while (propertyNames.hasMoreElements())
		{
			String prop = (String) propertyNames.nextElement();

			if (prop.startsWith(ATTRIBUTE_PREFIX))
			{
				String property = prop.substring(ATTRIBUTE_PREFIX.length());
				String val = getProperty(prop);
				String productsval = productToTest.getProperty(property);

				reporter.debugMsg(property, val, "-->", productsval, getId());

				if ((productsval == null) || (!productsval.equals(val)))
					return false;
			}
		}

		return true;		
	}

	protected Product buildProduct(Product productIn)
	{
		if (productIn == null)
			return null;

		// Filtering removes children, so it works on a deeper clone and leaves the input
		// untouched.
		Product jugglersProduct = productIn.cloneDeeper();

		if (jugglersProduct instanceof BasicProduct)
		{
			if (productMatch(jugglersProduct))
				return jugglersProduct;
			return null;
		}

		ProductFilter filter = new filterProducts();

		jugglersProduct.apply(filter);

		if (jugglersProduct instanceof ContainerProduct)
		{
			ContainerProduct cp = (ContainerProduct) jugglersProduct;

			// An emptied container yields nothing, and a single survivor is passed on alone rather
			// than wrapped.
			if (cp.size() == 0)
				jugglersProduct = null;
			else
			if (cp.size() == 1)
			{
				// pick the first one
				Enumeration elements = (Enumeration) cp.getContent();
				jugglersProduct = (Product) elements.nextElement();
			}
		}
		else
		{
			// better be something like BasicProduct
			assert_(false, "Unknown product type", jugglersProduct, null, null);
		}

		return jugglersProduct;
	}
}
