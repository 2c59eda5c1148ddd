package org.mitre.pam.getter;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.DictionaryProduct;

public class DictProdFilter implements ProductFilter {
	
	Reporter reporter;
	
	/** Instantiate a DictProdFilter that can validate {@link DictionaryProduct}s
	 * 
	 * @param reporter A live {@link Reporter} to write to
	 */
	public DictProdFilter (Reporter reporter) {
		this.reporter = reporter;
	}
	
	/** Implementation of the filter method for a {@link ProductFilter}
	 * 
	 */
	public boolean filter(ContainerProduct parent, Product productToTest) {
		if (parent==null || productToTest == null) {
			return true;
		}
		
		if (productToTest instanceof DictionaryProduct) {
			DictionaryProduct dProd = (DictionaryProduct) productToTest;
			if (!dProd.isValid()) {
				reporter.warning("Received invalid DictionaryProduct, associated dictionary is unavailable.");
				parent.removeElement( productToTest);
			}
		}
		//always accept; invalid DictionaryProducts were removed from the parent above
		return true;
	}
}
