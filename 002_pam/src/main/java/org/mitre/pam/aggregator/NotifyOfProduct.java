package org.mitre.pam.aggregator;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.productVisitor.AsPlainText;
import org.mitre.pam.productVisitor.AsTree;
import org.mitre.pam.util.PrintLFWriter;
import org.mitre.pdif.eventParser.ValueList;

/*
*
* Juggler class that builds a plain-text notification product
* describing its input product.
*
*/
public class NotifyOfProduct extends NoSchedBase
{
	/**
	 * Name of the property that is used to label the notification for receivers.
	 * This property defaults to the empty string, implying that the product identifier
	 * ("id" property, or getID() call) will be used.  Otherwise this property is generally
	 * used to provide a brief "label" or "subject" of the product for quick-reference purposes.
	 */
	protected static final String NOTIFY_TITLE = "notificationId";

	/**
	 * Name of the property that is used to set an approxiamte limit
	 * on the length of the content of the generated notification.
	 */
	protected static final String PRODUCT_LIMIT = "maxProductContentSize";

	/**
	 * Name of the property that is used to define whether the
	 * Notification Module should print a brief summary of the content of the
     * product. ("true" or "false").
	 */
	protected static final String SHOW_PRODUCT_SUMMARY = "showProductSummary";
	
	/**
	 * Name of the property that chooses whether the full plain-text rendering of the product is
	 * appended. When true it takes the place of the summary.
	 */
	protected static final String SHOW_PRODUCT_LIST = "showProductList";

	/**
	 * Name of the property that is used to define the list of "other" properties
	 * that will show up in the notification.
	 * Defaults to "id" only.
	 */
	protected static final String PROPERTY_LIST = "propertyList";

	/**
	 * keys for initialization time
	 */
	private static final String[] INIT_PROPERTIES = { "id" };

	/**
	 * ctor for NotifyOfProduct
	 * refer to property names for details
	 */
	public NotifyOfProduct()
	{
		setDescription("Passes notification of a product if available");

		// sets the defaults up
		setProperty(NOTIFY_TITLE, "");
		setProperty(PRODUCT_LIMIT, "80");
		setProperty(SHOW_PRODUCT_SUMMARY, "false");
		setProperty(SHOW_PRODUCT_LIST,"false");

		ValueList props = new ValueList(INIT_PROPERTIES);
		setPropertyValues(PROPERTY_LIST, props);

		// set the meta data
		metaStringInfo(NOTIFY_TITLE, "",
			"id to use on the delivered product which may override the input products id");

		metaIntegerInfo(PRODUCT_LIMIT, 80,
			"maximum number of lines in the notification that is generated");

		metaBooleanInfo(SHOW_PRODUCT_SUMMARY, false,
			"show/append original product summary?");
			
			metaBooleanInfo(SHOW_PRODUCT_LIST,false,"");

		metaMultiStringInfo(PROPERTY_LIST, props,
			"list of product properties or meta-data to include in the output," +
			" such as id");


	}

	/*
	* Main call back inherited from Juggler
	*	@args- product to describe
	*	@return - the notification Product
	*/
	protected Product buildProduct(Product jugglersProduct)
	{
        Product rProduct = null;

		if (jugglersProduct == null)
			return rProduct;

		Hashtable hash = new Hashtable();
		ValueList list = getPropertyValues(PROPERTY_LIST);

		boolean showProductId = false;

		if ((list != null) && (list.size() != 0))
		{
			Enumeration e = list.elements();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
	
				// "id" is never printed as a property line. It only makes the product id follow a
				// custom title.
				if (key.equals("id"))
				{
					showProductId = true;
				}
				else
				{
					hash.put(key, key);
				}
			}
		}

		String id = getStringProperty(NOTIFY_TITLE, "");
		// An empty title falls back to the input product's id. With a title, the id is added as
		// "title - id" only if "id" was listed.
		if (id.length() == 0)
		{
			id = jugglersProduct.getId();
		}
		else
		{
			if (showProductId)
				id = id + " - " + jugglersProduct.getId();
		}

		// new product takes the notification id and this module's description
		BasicProduct bp = new BasicProduct(id, getDescription());

		// every product has an (optional) limit length
		StringBuffer buf = new StringBuffer();

		// Listed properties appear in the order the input product enumerates them, not list order.
		// Names the product lacks are skipped.
		if (hash.size() != 0)
		{
			Enumeration e = jugglersProduct.getProperties();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();

				if (hash.containsKey(key))
				{
					buf.append(key);
					buf.append(": ");
					buf.append(jugglersProduct.getStringProperty(key, ""));
					buf.append('\n');
				}
			}
		}

		// -1 comes back when the property is unset, and any negative limit means no truncation.
		int limit = getIntegerProperty(PRODUCT_LIMIT, -1);


		boolean appendProduct = getBooleanProperty(SHOW_PRODUCT_LIST, false);

		// When the full listing is chosen, the summary flag is ignored.
		if (appendProduct)
		{
			// append the product text version
			AsPlainText apt = new AsPlainText();
			StringWriter sw = new StringWriter();
			apt.visit(jugglersProduct);
			apt.writeResults(new PrintLFWriter(sw));

			buf.append(sw.toString());
		}
		else
		{
			if (getBooleanProperty(SHOW_PRODUCT_SUMMARY, false))
			{
				if (jugglersProduct instanceof ContainerProduct)
				{
					AsTree asTree = new AsTree();
					asTree.visit(jugglersProduct);

					// show element count
					buf.append("Elements: ");
					buf.append(asTree.getLeafCount());
				}
				else
				{
					// this is the last element
					buf.append("Content: ");
					buf.append(jugglersProduct.getContent());
				}

				buf.append('\n');
			}
		}

		// A limit of 0 leaves the notification without content. Truncation counts characters:
		// limit 80 keeps 77 characters plus "...", while a limit of 1 to 3 cuts without the
		// marker.
		if (limit != 0)
		{
			// limit the size of the buf
			if ((buf.length() > limit) && (limit > 0))
			{
				if (limit > 3)
				{
					buf.setLength(limit - 3);
					buf.append("...");
				}
				else
				{
					buf.setLength(limit);
				}
			}

			bp.setContent(buf.toString());
		}

		rProduct = bp;

		return rProduct;
	}
}
