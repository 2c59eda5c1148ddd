/*
 * Reverses WrapAsZip. It flattens the incoming product into its file products and keeps those
 * whose file name starts with the wrap prefix and ends in .zip. Each kept file is expanded through
 * AsZipFile into a product in the working directory. A file whose expansion throws or yields null
 * is reported and skipped.
 */
package org.mitre.pam.aggregator;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.productVisitor.AsFlatFileList;
import org.mitre.pam.productVisitor.AsZipFile;
import org.mitre.pam.store.FileRef;

public class UnwrapFromZip extends NoSchedBase {
	private static final String DEBUG_KEY = "UnwrapFromZip";

	public UnwrapFromZip() {
		setDescription("Expand a from zip file from another iPAM into product");
	}
	
	protected Product buildProduct(Product jugglersProduct) {
		if (jugglersProduct==null)
			return null;
		AsFlatFileList asf = new AsFlatFileList();
		asf.visit(jugglersProduct);
		Enumeration list = asf.getFileProductList();
		VectorProduct results = new VectorProduct(getId(),getDescription());
		Product lastProduct = null;
		if (!list.hasMoreElements())
			reporter.debugMsg("no files in input ",null,null,null,DEBUG_KEY);
		while (list.hasMoreElements()) {
			File zipFile = candidateFileContent((Product)list.nextElement());
			reporter.debugMsg("looking at file ",zipFile==null ? null : zipFile.getName(),null,null,DEBUG_KEY);
			if (zipFile==null)
				continue;
			String fileName = zipFile.getName();
			// candidateFileContent guarantees a .zip ending, so the last "zip" is the extension;
			// for wrp123.zip the store name becomes wrp123.ps, matching the .ps name WrapAsZip
			// pairs with each zip.
			int ind = fileName.lastIndexOf("zip");
			String prodStoreName = new StringBuffer(fileName.substring(0,ind)).append("ps").toString();
			Product p = null;
			try {
				p = AsZipFile.buildProduct(getWorkingDir(),zipFile,prodStoreName,reporter);
			} catch (IOException e) {
				reporter.reportException(e);
			}
			reporter.assert_(p!=null,"UnwrapFromZip expanded to null product",null,null,null);
			if (p==null)
				continue;
			lastProduct = p;
			results.addElement(p);
		}
		// Zero expansions yield null, one yields that product unwrapped, and several are returned
		// together in the VectorProduct.
		if (results.size()==0)
			return null;
		else if (results.size()==1)
			return lastProduct; // the usual case
		else
			return results;
	}

	/**
	 * If the content of this product is a wrapped zip file, return that file.
	 * Otherwise return null
	 */
	private File candidateFileContent(Product p) {
		if (p==null)
			return null;
		Object content = p.getContent();
		// Only content held as a FileRef is considered; strings, URLs and any other content are
		// ignored.
		if (!(content instanceof FileRef))
			return null;
		FileRef fref = (FileRef) content;
		File zipFile = fref.getFile();
		String fileName = zipFile.getName();
		if (fileName.startsWith(WrapAsZip.WRAP_PREFIX) &&
			fileName.endsWith(".zip"))
			return zipFile;
		else
			return null;
	}
}
