/*
 * Walks a product tree from the product given to visit and collects each product whose getContent
 * returns a URL into a fresh Vector, read back through getURLProductList. Only Enumeration content
 * is descended; unlike the file and dictionary visitors, Vector content is not searched.
 */
package org.mitre.pam.productVisitor;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;

public class AsFlatURLList implements ProductVisitor {
	Vector list;
	public void visit(Product product) {
		list=new Vector(50);
		process(product,list);
	}

	public Enumeration getURLProductList() {
		return list.elements();
	}

	private void process(Object product,Vector list) {
		// Non-Product elements of an enumeration are skipped.
		if (product==null) { return; }
		if(product instanceof Product) {
			process((Product)product,list);
		}
	}

	private void process(Product product,Vector list) {
		Enumeration enumeration;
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
		if( content instanceof URL ) {
			// The product holding the URL is added, not the URL itself.
			list.addElement(product);
			return;
		}
	}
}
