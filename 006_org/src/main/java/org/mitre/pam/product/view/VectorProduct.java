package org.mitre.pam.product.view;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pdif.eventParser.PDIFItem;
import org.mitre.pdif.eventParser.PDIFWriter;

/**
 * Container keeping its elements in insertion order. Roles are not kept.
 */
public class VectorProduct extends EnumeratedProduct implements ContainerProduct {

	Vector vector=new Vector(10);

	public VectorProduct(String id,String description) {
		super(id,description);
	}

	protected VectorProduct() {
	}

	public void addElement(Product element) {
		if (element==null) {
			throw new IllegalArgumentException("argument cannot be null");
		}
		vector.addElement(element);
	}
	/**
	 * The role is ignored, so every connector read from PDIF simply appends.
	 */
	public void addElement(String role, Product element) {
		addElement(element);
	}
	public void removeElement(Product element) {
		if (element==null) {
			throw new IllegalArgumentException("argument cannot be null");
		}
		// Vector.removeElement removes only the first equal element.
		vector.removeElement(element);
	}

	public boolean containsElement(Product element) {
		return vector.contains(element);
	}

	public boolean isEmpty() {
		return vector.size()<=0;
	}

	public void addRootElement(Product element) {
		assert_(element!=null, "VectorProduct.addRootElement(null) call");
		// The element is tagged with the "root" property before it is appended.
		element.setProperty("root","root");
		vector.addElement(element);
	}

	// part of EnumeratedProduct
	public Object getContent() {
		// This is an Enumeration over the live vector, which the flat-list visitors rely on to
		// descend.
		return vector.elements();
	}

	// part of EnumeratedProduct
	public void setContent(Vector content) {
		if (content==null) {
			throw new IllegalArgumentException("argument cannot be null");
		}
		// The given Vector is adopted, not copied, so the caller's later changes show here.
		vector = content;
	}

	public double getSizeInBytesAsDouble() {
		// An empty container has size 0.0.
		double size=0.0D;

		Enumeration e=vector.elements();
		while (e.hasMoreElements()) {
			size += ((Product)e.nextElement()).getSizeInBytesAsDouble();
		}
		return size;
	}

	public int size() {
		return vector.size();
	}

	public Product elementAt(int n) { return (Product)vector.elementAt(n); }
	public void setElementAt(Product p,int n) { vector.setElementAt(p,n); }

	// do the serial trick of connecting elements to this Vector
	// might want to cross check the role later or other error checking
	public void storeRelations(PDIFWriter pdifOut) throws IOException {
		Enumeration cv=(Enumeration)getContent();
		PDIFItem toProduct;

		// An empty container writes no relations.
		if(!cv.hasMoreElements()) { return; }
		getUid();

		while(cv.hasMoreElements()) {
			toProduct=(PDIFItem)cv.nextElement();
			// One relation per element in order, with this as "from" and the element as "to". This
			// matches the ends load expects.
			pdifOut.writeRelation(this.getKind(),"from",
									getUid(),
									toProduct.getKind(),"to",
									toProduct.getUid());
		}
	}

	public Product cloneShallow(String newId,String newDescription) {
		VectorProduct clone=new VectorProduct(newId,newDescription);
		cloneTo(clone);
		return clone;
	}

	// clone with references to leaves
	public Product cloneWithFirstLevelReferences(String newId,String newDescription) {
		// The clone shares the same element objects as this container.
		VectorProduct clone=(VectorProduct)cloneShallow(newId,newDescription);
		Enumeration enumeration=vector.elements();
		while(enumeration.hasMoreElements()) {
			clone.addElement((Product)enumeration.nextElement());
		}
		return clone;
	}

	// clone everything down the tree
	public Product cloneDeeper(String newId,String newDescription) {
		VectorProduct clone=(VectorProduct)cloneShallow(newId,newDescription);
		Enumeration enumeration=vector.elements();
		while(enumeration.hasMoreElements()) {
			// Each element is deep-cloned through its own cloneDeeper.
			clone.addElement(((Product)enumeration.nextElement()).cloneDeeper());
		}
		return clone;
	}

	/**
	 * If we are empty, return false.
	 * Otherwise, we evaluate all containers, tossing out anything
	 * that is both a container and evaluated to an empty container.
	 * We return true if we have any cargo left, false otherwise.
	 */
	public boolean prune() {
		if(vector.size()==0) { return false; }
		// Walks backwards so removeElementAt does not shift indices not yet visited. Non-container
		// elements are always kept.
		for(int i=(vector.size()-1); i>=0; i--) {
			Product p=(Product)vector.elementAt(i);
			if(p instanceof ContainerProduct) {
				if(!((ContainerProduct)p).prune()) {
					vector.removeElementAt(i);
				}
			}
		}
		if(vector.size()==0) { return false; }
		return true;
	}

	/**
	 * Depth first traversal, return false as soon as the filter rejects an element
	 * and unwind all the calls.
	 */
	protected boolean mapply(ProductFilter filter) {
		// First every direct child is filtered, last to first, then each child is descended.
		for(int i=(vector.size()-1); i>=0; i--) {
			if(!filter.filter(this,(Product)vector.elementAt(i))) { return false; }
		}
		for(int i=(vector.size()-1); i>=0; i--) {
			// Every element must be a ProductShell, or this cast fails.
			if(!((ProductShell)vector.elementAt(i)).mapply(filter)) { return false; }
		}
		return true;
	}

	/**
	 * Increment usage of all elements.
	 */
	public void incrementUsage(Object user) {
		// Does nothing when there are no product pools.
		if(ProductFactoryImpl.productPools==null) { return; }
		for(int i=(vector.size()-1); i>=0; i--) {
			((Product)vector.elementAt(i)).incrementUsage(user);
		}
	}

	/**
	 * Decrement usage of all elements.
	 */
	public void decrementUsage(Object user) {
		if(ProductFactoryImpl.productPools==null) { return; }
		for(int i=(vector.size()-1); i>=0; i--) {
			((Product)vector.elementAt(i)).decrementUsage(user);
		}
	}

}
