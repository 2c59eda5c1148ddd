/*
 * Walks a product tree from the product given to visit and collects each product whose getContent
 * returns a FileRef, in visiting order, into a fresh Vector read back through getFileProductList
 * or getFileProductVector. Products whose content is an Enumeration or a Vector are descended; all
 * other content is ignored.
 */
package org.mitre.pam.productVisitor;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.store.FileRef;

public class AsFlatFileList implements ProductVisitor {
	protected Vector list;

	public void visit(Product product) {
		// Each visit replaces the list; before the first visit both getters see null.
		list=new Vector(50);
		process(product,list);
	}

	public Enumeration getFileProductList() {
		return list.elements();
	}

	public Vector getFileProductVector() {
		return list;
	}

	/**
	 * Collection elements that are not Products are skipped.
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
		if( content instanceof FileRef ) {
			// The product holding the FileRef is added, not the FileRef itself.
			list.addElement(product);
			return;
		}
	}
}
