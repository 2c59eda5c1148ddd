/*
 * Renames a product by joining its id with its modification date, formatted with the
 * SimpleDateFormat pattern given at construction. Filter does this to each product it is applied
 * to and always returns true, so iteration goes on.
 */
package org.mitre.pam.aggregator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.ProductShell;

/**
 * Product Filter to prepend or append the timestamp (specified by a simple date format) of the product
 *
 */
class ProductIDFilter
    implements ProductFilter
{
    protected boolean idAtFront;
    protected SimpleDateFormat formatter = null;

    public ProductIDFilter (String pattern, boolean idAtFront)
    {
	this.idAtFront = idAtFront;
	formatter = new SimpleDateFormat (pattern);
    }
    public boolean filter(ContainerProduct parent, Product productToTest)
    {
	String oldId = ((Identifiable)productToTest).getId( );
	Date modificationDate = productToTest.getModificationDate();
	String newId = oldId;
	// When idAtFront is true, the formatted date goes after the old id, which stays at the front.
	// When it is false, the date goes before the id.
	if (idAtFront)
	{
	    newId = oldId + formatter.format(modificationDate);
	}
	else
	{
	    newId = formatter.format(modificationDate) + oldId;
	}
	((ProductShell)productToTest).setId(newId);

        return true;
    }
}
