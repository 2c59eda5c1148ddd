package org.mitre.pam.product.view;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pdif.eventParser.BadPDIFException;
import org.mitre.pdif.eventParser.PDIFItem;
import org.mitre.pdif.eventParser.PDIFOutManager;
import org.mitre.pdif.eventParser.PDIFWriter;
import org.mitre.pdif.eventParser.ParseEvent3;

/**
 * Keeps products queued for PDIF output by uid, and products read back from PDIF by their node id.
 */
public class ProductStore {
	final static String PDIF_PRODUCT_ROOT="productRoot";

	public Hashtable needOutput=new Hashtable(100); // all products needing output
	public Hashtable loaded=new Hashtable(100);  // loadING and then loaded from PDIF
	private String productRoot=null;  // string from PDIF file of the root


	private Product theRootProduct;

	static Random rand = new Random(System.currentTimeMillis());

	// simply add part to hash table for later output
	private void addForOutput(PDIFItem p) {
		// The first item queued under a uid wins; later items with the same uid are ignored.
		if (!needOutput.containsKey(p.getUid())) {
			needOutput.put(p.getUid(), p);
		}
	}

	// the product must also be a PDIFItem
	public void addToStore(Product p) {
		// Throws ClassCastException if the product is not also a PDIFItem.
		addForOutput((PDIFItem)p);
	}

	// schedule everything for output, then write it all out
	public void store(PrintWriter out) throws IOException {
		PDIFOutManager pdifOutManager=new PDIFOutManager(needOutput);
		PDIFWriter pdifOut = new PDIFWriter(out,"CDA","pam");

		// write root product if set
		if(productRoot != null) {
			pdifOut.writeHeaderAttribute(PDIF_PRODUCT_ROOT,productRoot);
		}

		// output products
		PDIFItem part;
		// Writing a part can queue its related items, so passes repeat until the manager reports
		// nothing left to output.
		while (pdifOutManager.hasNeedOutputParts()) {
			for (Enumeration nor = pdifOutManager.getNeedsOutputEnumeration();
					 nor.hasMoreElements();) {
				part = (PDIFItem)nor.nextElement();
				// The part is marked as output before its related items are queued.
				pdifOutManager.addPartAlreadyOutput(part.getUid(),this);
				part.storeParts(pdifOut);
				pdifOutManager.addPartHasRelation(part);
				for (Enumeration e = part.getRelatedPDIFItems();
						 e != null && e.hasMoreElements();) {
					// This reuses part, so after this loop part holds the last related item, not
					// the one just written.
					part = (PDIFItem)e.nextElement();
					pdifOutManager.addNeedsOutput(part);
				}
			}
		}

		// output relations
		if (pdifOutManager.hasRelations()) {
			for (Enumeration nor = pdifOutManager.getRelationEnumeration();
					 nor.hasMoreElements();) {
				part = (PDIFItem)nor.nextElement();
				part.storeRelations(pdifOut);
			}
		}

		pdifOut.close();
	}

	/**
	 * Returns null for an id that was not loaded.
	 */
	public Product getProduct(String key) {
		return (Product)loaded.get(key);
	}

	// load product_refs from a PDIF file
	// note that we need to connect the product_refs if this is a traversable
	//  the root must be in the file as an attribute, else there will be no root
	public void load(Reader in) {
		int type;
		Product root=null;

		try {
			ParseEvent3 pEvent=new ParseEvent3(in);
			try {
				while (true) {

					// Reading stops at end of input or at the first BadPDIFException; products
					// loaded before the error stay in loaded.
					type=pEvent.next();

					/*************************************************************/
					// end of input
					if (type==19) {
						break;
					}

					/*************************************************************/
					// header attribute
					if (type==26 && pEvent.attribute.name.equals(PDIF_PRODUCT_ROOT)) {
						// this should be a product_ref's uid
						productRoot=pEvent.attribute.getValue();
						// Header attributes other than the product root are ignored.
						continue;
					}



					/*************************************************************/
					/*
					 * A node is instantiated from its kind, which is a class name.
					 *              <product kind="symbol.Product"...>...</product>
					 * would end up as
					 * ProductShell currentProduct=(ProductShell)Class.forName("symbol.Product")
					 * The node's attributes are then read in by
					 * currentProduct.PDIFSerialIn(pEvent);
					 * then we just store the currentProduct object into memory via the hashtable.
					 * Key is the id of the product we just created, from the PDIF.
					 */
					if (type==20) {
						try {
							// The class is loaded without being initialized and is checked against
							// ProductShell before any instance is made. A kind naming some other
							// class is rejected without running its constructor.
							Class kindClass=Class.forName(pEvent.node.kind,false,ProductStore.class.getClassLoader());
							if (!ProductShell.class.isAssignableFrom(kindClass)) {
								throw new ClassCastException(pEvent.node.kind);
							}
							ProductShell currentProduct=(ProductShell)kindClass.newInstance();
							currentProduct.PDIFSerialIn(pEvent);
							// A later node with the same id replaces the earlier one.
							loaded.put(pEvent.node.id,currentProduct);
							continue;
						} catch(ClassCastException e) {
							reportException(e);
							// Any of these failures aborts the whole load through the outer catch.
							throw new BadPDIFException( "exception while trying to load node product id="+pEvent.node.id);
						} catch(ClassNotFoundException e) {
							reportException(e);
							throw new BadPDIFException( "exception while trying to load node product id="+pEvent.node.id);
						} catch(InstantiationException e) {
							reportException(e);
							throw new BadPDIFException( "exception while trying to load node product id="+pEvent.node.id);
						} catch(IllegalAccessException e) {
							reportException(e);
							throw new BadPDIFException( "exception while trying to load node product id="+pEvent.node.id);
						}
					}


					/*
					 * Connectors in PDIF, we are connecting up the traversable product_refs
					 * note that we can handle more than one container product_ref to same item
					 */
					if (type==23) {
						ContainerProduct  p = null;
						Product to = null;
						String role=null;
						String fromId=null;
						String toId=null;

						// which is the "from", which is the "to", which is "to_role"
						if (pEvent.connectorEnds[0].role.equals("from")) {
							// If end 0 is not "from", end 1 is taken to be the "from" end. The
							// role always comes from the other end.
							fromId=pEvent.connectorEnds[0].id;
							toId=pEvent.connectorEnds[1].id;
							role=pEvent.connectorEnds[1].role;
						} else {
							fromId=pEvent.connectorEnds[1].id;
							toId=pEvent.connectorEnds[0].id;
							role=pEvent.connectorEnds[0].role;
						}
						try {
							// A "from" end that is not a ContainerProduct raises
							// ClassCastException and aborts the load.
							p=(ContainerProduct)loaded.get(fromId);
							to=(Product)loaded.get(toId);
							assert_(to!=null,
											"ProductStore null item, in load from "+fromId+" to "+toId);
							assert_(role!=null,
											"ProductStore null role, in load from "+fromId+" to "+toId);
							if (p==null || to==null) {
								throw new BadPDIFException( "trying to connect container "+fromId+" to "+toId);
							}
							p.addElement(role,to);
						} catch (ClassCastException e) {
							reportException(e);
							throw new BadPDIFException( "trying to connect container "+fromId+" to "+toId);
						}
					}

				}
			} catch (BadPDIFException e) {
				reportException(e);
			}
			// This runs even after a failed parse. The root is null if its id was never loaded. If
			// the file has no root attribute, the root is left unchanged.
			if (productRoot!=null) {
				theRootProduct=(Product)loaded.get(productRoot);
			}
		} catch (IOException e) {
			reportException(e);
		}

	}

	// return the current root product. If no root is set, this will return null
	public Product getRootProduct() {
		return theRootProduct;
	}

	// set the uid of the root product written by store
	public void setRootProduct(Product product) {
		// Records only the uid for store. getRootProduct is not changed by this call.
		productRoot = product.getUid();
	}

	// internal utilities
	private void reportException(Throwable e) {
		ExecGlobal.getExec().getExecAsAgent().getReporter().reportException(e);
	}
	private void assert_(boolean cond, String msg) {
		ExecGlobal.getExec().getExecAsAgent().getReporter().assert_(cond, msg, null, null, null);
	}
}
