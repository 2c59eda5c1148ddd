/*
 * Holds incoming products until they are approved. Each input gets a fresh approveId on itself and
 * on every nested product, then is appended to the waiting list. buildProduct returns null, so
 * nothing passes downstream from it. Approved units live in a separate list that
 * setApprovedProduct replaces and pushes to all clients. Both lists are saved and restored
 * together as a two-element persistent product.
 */
package org.mitre.pam.aggregator.approve;

import java.util.Enumeration;

import org.mitre.pam.aggregator.ChanSchedBase;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;

public class Approve extends ChanSchedBase {
	static final String APPROVE_ID_TAG = "approveId";
	static final String AUTHORIZATION = "authUserColonPassword";
	
	VectorProduct approvedProduct; // units approved for forwarding
	VectorProduct unapprovedProduct; // units waiting for approval
	
	public Approve() {
		super();
		setDescription("Requires approval before forwarding");
		// Default credentials are the wildcard pair *:*, stored both as the current value and as
		// the metadata default.
		setProperty(AUTHORIZATION,"*:*");
		unapprovedProduct = new VectorProduct("unapproved", "");
		approvedProduct = new VectorProduct("approved", "");
		metaStringInfo(AUTHORIZATION,"*:*",
			"\"Name:password\" to be used to access and administer the approved products");
	}
	public synchronized Product getProduct() {
		if (approvedProduct==null)
			return null;
		if (approvedProduct.size()==0)
			return null;
		Product theProduct;
		// A single approved unit is returned by itself rather than wrapped; attributes from the
		// memento are copied onto whatever is returned.
		if (approvedProduct.size()==1) {
			theProduct = (Product) approvedProduct.elementAt(0);
		} else {
			theProduct = approvedProduct;
		}
		copyAttributesToProduct(getMemento(),theProduct);
		return theProduct;
	}
	void setApprovedProduct(VectorProduct p) {
		approvedProduct = p;		
		copyAttributesToProduct(getMemento(),p);
		newContent();
	}
	VectorProduct getApprovedProduct() {
		return approvedProduct; 
	}
	public VectorProduct getWaitingProduct() {
		return unapprovedProduct;
	}
	void setWaitingProduct(VectorProduct p) {
		unapprovedProduct = p;
	}
	private void newContent() {
		pushProductToAllClients(getProduct());
	}
	private void addToWaitList(Product inputProduct) {
		if (inputProduct == null) return;
		assignApproveIds(inputProduct);
		unapprovedProduct.addElement(inputProduct);
	}
	protected Product buildProduct(Product p) {
		addToWaitList(p);
		return null;
	}
	public void setPersistentProduct(Product p) {
		if (p==null || !(p instanceof VectorProduct))
			reporter.assert_(false,"Approve.setPersistentProduct restored with unrecognized product type=",p,null,null);
		VectorProduct vp = (VectorProduct) p;
		// Element order must match getPersistentProduct: index 0 is the waiting list, index 1 the
		// approved list.
		unapprovedProduct = (VectorProduct) vp.elementAt(0);
		approvedProduct = (VectorProduct) vp.elementAt(1);
	}
	public Product getPersistentProduct() {
		VectorProduct vp = new VectorProduct("persistent","");
		vp.addElement(unapprovedProduct);
		vp.addElement(approvedProduct);
		return vp;
	}
	/**
	 * Assign a new approveId to this product and to every product it contains.
	 */
	private void assignApproveIds(Product p) {
		((HasProperties) p).setProperty(APPROVE_ID_TAG,FileRef.getNewFileId("apprv"));
		if (p instanceof ContainerProduct) {
			// Recursion reaches every level of nesting, so each leaf carries its own id as well.
			for (Enumeration content = (Enumeration) p.getContent();content.hasMoreElements();) {
				Product subProduct = (Product) content.nextElement();
				assignApproveIds(subProduct);
			}
		}
	}
}
