/*
 * Packs the whole incoming product into one zip file in the working directory and returns a single
 * product whose content is a FileRef to that zip. AsZipFile is handed both the zip path and a
 * companion .ps path that share one fresh id root.
 */
package org.mitre.pam.aggregator;

import java.io.File;
import java.io.IOException;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.productVisitor.AsZipFile;
import org.mitre.pam.store.FileRef;

public class WrapAsZip extends NoSchedBase {
	public static final String WRAP_PREFIX = "wrp";
	public static final String WRAP_SUFFIX = "zip";
	public WrapAsZip() {
		setDescription("Converts product into a single zip file");
	}
	protected Product buildProduct(Product jugglersProduct) {
		if (jugglersProduct==null)
			return null;
		String zipNameRoot = FileRef.getNewFileId("wrp");
		File zipFile = new File(getWorkingDir(),new StringBuffer(zipNameRoot).append('.').append("zip").toString());
		File psFile = new File(getWorkingDir(),new StringBuffer(zipNameRoot).append(".ps").toString());
		AsZipFile zipit = new AsZipFile(zipFile, psFile, reporter);
		zipit.visit(jugglersProduct);
		File resultingZip;
		try {
			resultingZip = zipit.getZipFile();
		} catch (IOException e) {
			reporter.reportException(e);
			return null;
		}
		// When no zip was produced, the zip path is deleted, an assertion failure is reported and
		// null is returned.
		if (resultingZip!=null) {
			FileRef fr = new FileRef(resultingZip, resultingZip.lastModified(),resultingZip.getName());
			BasicProduct bp = new BasicProduct(getId(),getDescription());
			bp.setContent(fr);
			return bp;
		}
		else {
			zipFile.delete();
			reporter.assert_(false,"Unable to create zip file",null,null,null);
		}
		return null;
	}
}
