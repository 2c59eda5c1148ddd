package org.mitre.pam.getter;

import java.util.Enumeration;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.DictionaryProduct;
import org.mitre.pam.product.view.HashtableProduct;
import org.mitre.pam.product.view.VectorProduct;

/** Base PIM that drops invalid DictionaryProducts before pushing
 * products to all of its clients.  
 * If the product is a ContainerProduct with a
 * single element then that element is pushed.  	
 */
public abstract class DictionaryBasePIM extends PIMShell1 {
	
	public DictionaryBasePIM () {
		super ();
	}

	public void processObject(Object object ) {
		if (object==null) {
			return;
		}
		
		if (object instanceof IDictionary) {
			//ignore dictionaries which might be in the stream 
		} else if ( object instanceof DictionaryProduct) {
			DictionaryProduct dProd = (DictionaryProduct) object;
			if (dProd.isValid()) {
				pushProductToAllClients( (Product)object );
			} else {
				warning("Received invalid DictionaryProduct, associated dictionary is unavailable.");
			}
		} else if (object instanceof ContainerProduct) {
			//prune out invalid dictionary products
			((Product)object).apply(new DictProdFilter(reporter));
			//prune is used after applying the filter
			if (object != null && ((ContainerProduct)object).prune() ) {
				//one element groups/streams get pushed directly
				if (((ContainerProduct)object).size()==1 ) {
					if (object instanceof VectorProduct) {
						pushProductToAllClients(((VectorProduct)object).elementAt(0));
					} else if (object instanceof HashtableProduct) {
						Enumeration enumer = ((Enumeration)((HashtableProduct)object).getContent());
						pushProductToAllClients((Product) enumer.nextElement());
					} else {
						warning("Received unknown type of container product.");
					}
				} else {
		        //the container has multiple elements and should be pushed as a group
		        	pushProductToAllClients((Product)object);
				}
			}
		} else if (object instanceof Product) {
			pushProductToAllClients((Product)object);
		}
	}
}
