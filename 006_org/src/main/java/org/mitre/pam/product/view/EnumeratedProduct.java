/*
 * Abstract base for products whose content is an Enumeration of child products. Subclasses supply
 * the storage through the abstract element methods and getContent. getRoot, toString, storeContent
 * and getRelatedPDIFItems each call getContent and walk or pass on what it returns. loadContent
 * ignores its input, and storeContent only asserts that no child is null.
 */
package org.mitre.pam.product.view;

import java.util.Enumeration;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pdif.eventParser.PDIFWriter;

public abstract class EnumeratedProduct extends ProductShell implements ContainerProduct {

	public EnumeratedProduct(String id, String description) {
		super(id, description);
	}

	protected EnumeratedProduct() {}

	protected void loadContent(String attribute, String value) {}

	protected void storeContent(PDIFWriter pdifOut) {

		// getContent must return an Enumeration here, or the cast throws ClassCastException.
		Enumeration e = (Enumeration)getContent();
		if (!e.hasMoreElements()) return;
		// only checks that no element is null, nothing is written
		while (e.hasMoreElements()) {
			ProductShell prod = (ProductShell)e.nextElement();
			assert_(prod != null, "EnumeratedProduct.storeContent found null in " + 
				getUid() + " " + getId());
		}
	}

	public Product getRoot() {
		Product prod;
		Enumeration e = (Enumeration)getContent();
		while (e.hasMoreElements()) {
			prod = (Product)e.nextElement();
			// A child counts as root if it has any non-null "root" property. The first such child
			// is returned, and null if there is none.
			if (prod.getProperty("root") != null) {
				return prod;
			}
		}
		return null;
	}

	public Enumeration getRelatedPDIFItems() {
		return (Enumeration)getContent();
	}

	public String toString() {
		StringBuffer out = new StringBuffer(1000);

		out.append("\n(");
		out.append(getId());
		out.append(" ");
		out.append(super.toString());
		// Each child's own toString is appended in order, so container children produce nested
		// parentheses.
		Enumeration e = (Enumeration)getContent();
		while (e.hasMoreElements()) {
			Product p = (Product)e.nextElement();
			out.append(p.toString());
		}
		out.append(")");
		return out.toString();
	}

	public boolean canContainProducts() {
		return true;
	}

	public abstract boolean containsElement(Product p);
	public abstract Product elementAt(int i);
	public abstract void addElement(Product obj);
	public abstract void addElement(String id, Product prod);
	public abstract void removeElement(Product obj);
	public abstract void addRootElement(Product obj);
	public abstract int size();
	public abstract boolean prune();
	public abstract boolean isEmpty();
}
