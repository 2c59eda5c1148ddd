package org.mitre.pam.aggregator;

import java.util.Enumeration;
import java.util.Random;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.productVisitor.AsTree;

/*
* Given a product, passes one sub-product selected at random.  No container products will be passed,
* and if there are no sub-products (ie this is a leaf product), the product will be
* passed unchanged.
* 
*/
public class PassOneRandomProduct extends ChanSchedBase
{
	private int target, childnum;
	private Product returnProduct;
	/**
	 * One generator is shared by every instance.
	 */
	private static Random rand = new Random();

	public PassOneRandomProduct()
	{
		setDescription("Passes one basic product choosen at random from its input");
	}

	protected Product buildProduct(Product inProduct)
	{
		if (inProduct == null || (inProduct instanceof BasicProduct))
			return inProduct;

		AsTree astree = new AsTree();
		astree.visit(inProduct);
		int count = astree.getLeafCount();

		if (count == 0)
			return null;

		// value between 0 and count-1
		target = rand.nextInt()%count;
		if (target < 0) { target = -target; }

		childnum = 0;
		returnProduct = null;
		visit(inProduct);

		if (returnProduct != null)
			return returnProduct;

		reporter.assert_(false, "Couldn't find element ", Integer.toString(target),
			" in product ", inProduct);

		return null;
	}

	private void visit(Product productToTest)
	{
		if (productToTest == null)
			return;

		if (productToTest instanceof ContainerProduct)
		{
			ContainerProduct vp = (ContainerProduct) productToTest;

			Enumeration content = (Enumeration) vp.getContent() ;

			while ( (returnProduct == null) &&  content.hasMoreElements() )
			{
				Product element = (Product) content.nextElement();
				visit(element);
			}
		}
		else // BasicProduct
		{
			// Leaves are numbered in traversal order. The leaf whose number reaches target is
			// kept, and the container loops then stop.
			if (childnum++ >= target)
			{
				returnProduct = productToTest;
			}
		}
	}
}
