package org.mitre.pam.aggregator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.ProductShell;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.productVisitor.AsHTMLIndex;
import org.mitre.pam.store.FileRef;

/*
* Module that writes an HTML index page for the incoming Product
* and passes a reference to that page.
* 
*/
public class PassAsHTMLIndex extends NoSchedBase
{

	/*
	 * if True copy support files, otherwise leave them alone
	 */
	protected static final String COPY_SUPPORT = "copySupportFiles";

	/*
	 * if True server file remotely
	 */
	protected static final String SERVE_REMOTE = "serveRemotely";

	/*
	 * current file name of the index page
	 */
	protected static final String INDEX_PAGE_NAME = "fileNameOfIndexPage";

	/**
	 * name of the support directory holding the index page templates
	 */
	protected static final String DEFAULTPATH = "putProductToDirectory";

	/**
	 * ctor for PassAsHTMLIndex
	 */
	public PassAsHTMLIndex()
	{
		setDescription("Builds an HTML index page of its products, does not forward the files");
		setProperty(SERVE_REMOTE, "true");
		setProperty(COPY_SUPPORT, "false");
		setProperty(INDEX_PAGE_NAME, "");

		metaStringInfo(INDEX_PAGE_NAME, "",
			"file name to use for the index page");
		metaBooleanInfo(SERVE_REMOTE, true,
			"serve files remotely?");
		metaBooleanInfo(COPY_SUPPORT, false,
			"copy templates required for index page");
	}

	/*
	* internal method to copy required files for ref from templates directory
	*/
	protected void copyTemplates(VectorProduct container, File targetDir)
		throws IOException
	{

		// A missing support directory, or a plain file in its place, copies nothing, so the
		// container holds only the index page.
		File sourceDir = ExecGlobal.getSupportDir(DEFAULTPATH);
		if ((!sourceDir.exists()) || (!sourceDir.isDirectory()))
			return;

		// these should be copied
		String [] fileList = sourceDir.list();

		// copy each file over get a ref to it, and register it
		for (int i = 0; i < fileList.length;++i)
		{
			File source = new File(sourceDir, fileList[i]);
			File target =  new File(targetDir, fileList[i]);

			// copy to target
			FileRef.copyFile(source, target);

			// register the file with product
			BasicProduct bp = new BasicProduct(fileList[i], "index support file");

			// Each entry keeps its source file name and the modification time of the copy.
			FileRef ref = new FileRef(target, target.lastModified(), fileList[i]);

			bp.setContent(ref);
			container.addElement(bp);
		}
	}

	/**
	* Writes the index page into the working directory and returns a
	* product referring to it, plus the support files if they are copied.
	*/
	protected Product buildProduct(Product jugglersProduct)
	{
		if (jugglersProduct == null)
			return null;

		// target dir
		File path = getWorkingDir();

		boolean copySupport = getBooleanProperty(COPY_SUPPORT, false);

		// When support files are copied the template URL is null, so the page uses the local
		// copies. Otherwise it points at the peer's support-directory URL.
		AsHTMLIndex htmlIndex =
			new AsHTMLIndex(getBooleanProperty(SERVE_REMOTE, true),
					path, copySupport?null:ExecGlobal.getPeerProtocolHostAndPort()+
						ExecGlobal.getSupportDirURLRoot() + "/"+DEFAULTPATH, reporter);

		// default BG
		htmlIndex.setBackground("ringbinder.jpg");

		// pick up the target file
		File file = null;
		String indexName = getStringProperty(INDEX_PAGE_NAME, "");

		// A configured name is rewritten for every product. An empty name uses a name from
		// FileRef.getNewFileId.
		if (indexName.length() > 0)
			file = new File(path, indexName);
		else
			file = new File(path, FileRef.getNewFileId("index", "html"));

		// output the file
		BufferedOutputStream os = null;

		try
		{
			// do the output
			os = new BufferedOutputStream(new FileOutputStream(file));
			htmlIndex.visit(jugglersProduct);
			htmlIndex.writeResults(new PrintStream(os));
			// Close before the file is referenced so it is fully written. Clearing os keeps the
			// finally block from closing it again.
			os.close();
			os = null;

			// product referring to the written index page
			BasicProduct fileProduct = new BasicProduct(getId(), getDescription());

			// The reference takes the input product's modification time and is always labelled
			// "index.html", whatever the file's real name.
			fileProduct.setContent(
				new FileRef(file, jugglersProduct.getModificationDate().getTime(),
						"index.html"));

			if (copySupport)
			{
				// make a product
				VectorProduct prod = new VectorProduct(getId(),
						getDescription());

				//root node gets put here
				prod.addRootElement(fileProduct);
				copyTemplates(prod, path);

				return prod;
			}

			// mark what I do as root
			((ProductShell) fileProduct).setProperty("root", "root");

			return fileProduct;
		}
		catch (Exception ex)
		{
			// Any failure is reported and the method returns null.
			reportException(ex);
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ioe)
				{
                }
			}
		}

		return null;
	}
}
