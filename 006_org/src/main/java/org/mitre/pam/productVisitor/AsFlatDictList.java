/*
 * Walks a product tree from the product given to visit and collects, in visiting order, the
 * dictionary of every DictionaryProduct it reaches into a fresh Vector, which getDictList and
 * getDictVector return afterwards. Other products are descended only when getContent returns an
 * Enumeration or a Vector; any other content is ignored.
 */
package org.mitre.pam.productVisitor;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.product.view.DictionaryProduct;

public class AsFlatDictList implements ProductVisitor {
	protected Vector list;

	public void visit(Product product) {
		// Each visit starts a new list, so results of an earlier visit are dropped; before any
		// visit the list is null.
		list=new Vector(50);
		process(product,list);
	}

	public Enumeration getDictList() {
		return list.elements();
	}

	public Vector getDictVector() {
		return list;
	}

	/**
	 * Elements of a content collection arrive as Object; anything that is not a Product is skipped
	 * without notice.
	 */
	private void process(Object product,Vector list) {
		if (product==null) { return; }
		if(product instanceof Product) {
			process((Product)product,list);
		}
	}

	private void process(Product product,Vector list) {
		Enumeration enumeration;
		Vector vector;
		int elements;
		Object content;

		if (product==null) { return; }


		// A DictionaryProduct ends the descent here, so its own content is never searched.
		if(product instanceof DictionaryProduct) {
			list.addElement(((DictionaryProduct)product).getDictionary());
			return;
		}

		// we don't really want to descend the entire product tree,
		// we just want to hit the leaves
		content=product.getContent();
		if( content instanceof Enumeration) {
			enumeration=(Enumeration)content;
			while(enumeration.hasMoreElements()) {
				process(enumeration.nextElement(),list);
			}
			return;
		}
		if( content instanceof Vector) {
			vector=(Vector)content;
			for(elements=0;elements<vector.size();elements++) {
				process(vector.elementAt(elements),list);
			}
			return;
		}
	}
}
