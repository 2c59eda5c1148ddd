package org.mitre.pam.putter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.getter.remote.ConnectorInterface;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.AsZipFile;

/** A DIM that transfers a product to a receiving remote Interactive PAM via Java RMI.
  */
public class RemoteConnectorDIM extends DIMShell1 
	{
   /**
    * The product is rendered into this file in the working directory before it is zipped. The name
    * never changes, so each put overwrites the previous product's files.
    */
   static final public String PRODUCT_FILE = "prodStore.txt";
   
   /// "Name" for a string property that specifies the host/rmi service name used by this connector iPAM
   static public String REMOTE_OBJECT_NAME = "connectorObjectName";
   
	/**  Module exemplar.  */
	public RemoteConnectorDIM() {
		setDescription("Connector to a remote iPAM using Java RMI");
		
      // The receiver must bind its connector under this same RMI name, or the lookup in
      // notifyProxy fails with NotBoundException.
      setProperty(REMOTE_OBJECT_NAME, "rmi://rmi.registry.hostname/proxyForPAM");
      metaStringInfo(REMOTE_OBJECT_NAME, "rmi://rmi.registry.hostname/proxyForPAM",
      	"The host/rmi service name used by this connector iPAM (must match whatever is used by the receiver)");
	}

	/** Make Product available to remote iPAM by writing it out in zip file format +
	  * notifying remote RMI server
	  */
	public void putProduct(Product prod) {
		String prodFile = PRODUCT_FILE;
		File prodStoreFile = new File(getWorkingDir(), prodFile);
		File ProdZipFile = new File(getWorkingDir(), "prodStore.zip");
	   
	   // write the prod to disk so we can zip it
      AsZipFile asZip = new AsZipFile(ProdZipFile, prodStoreFile, reporter);
      asZip.visit(prod);
		try {
		   // The zip is taken back from the visitor, not from ProdZipFile. Null means the visitor
		   // wrote no zip, and the remote side is not notified.
		   ProdZipFile = asZip.getZipFile();
	         if (ProdZipFile == null) {
	            log("ConnectorDIM: Product zipfile was not created!");
	            return;
	         }
	         // Only the bare file name is passed. notifyProxy builds the full URL from the
	         // executive's host, port and working-dir root plus this DIM's uid.
	         notifyProxy(ProdZipFile.getName());
		} catch (IOException e) { reportException(e); }
	}

	private void notifyProxy(String filename) {
	   String location = ExecGlobal.getProtocolHostAndPort()+ExecGlobal.getWorkingDirURLRoot() + "/" +
            this.getMemento().getUid();
	   
    	//get ready for creating the URL of the prodStore file
      if (!location.endsWith("/"))
         location += "/";
	   location += filename;
	   
	   String remoteObjName = getStringProperty(REMOTE_OBJECT_NAME, "");
	   
	   Remote remoteObject = null;

	   // Every lookup failure is logged and ends the call. The zip stays on disk, but the remote
	   // side is not told.
	   try {
	      remoteObject = Naming.lookup(remoteObjName);
	   }
	   catch (RemoteException e) {
	      reporter.reportException(e);
	      reporter.log("RemoteConnectorDIM: Unknown RemoteException while looking up remote object!");
	      return;
	   }
	   catch (NotBoundException e) {
         reportException(e);
	      reporter.log("RemoteConnectorDIM:  Not Bound to remote server!");
	      return;
	   }
	   catch (MalformedURLException e) {
	      reporter.reportException(e);
	      reporter.log("RemoteConnectorDIM:  REMOTE_OBJECT_NAME is malformed: " + remoteObjName);
	      return;
	   }
	   catch (Exception e) {
	   	reporter.reportException(e);
	   	return;
	   }
    	
   	try {
         // An object that does not implement ConnectorInterface is only logged. No exception
         // reaches putProduct.
         if (remoteObject instanceof ConnectorInterface) {
            ((ConnectorInterface)remoteObject).notify(new URL(location));
         }
         else {
            log("RemoteConnectorDIM: received an unknown object from " + remoteObjName);
         }
   	}
      catch (RemoteException e) {
         reporter.reportException(e);
         reporter.log("RemoteConnectorDIM: Unknown RemoteException while notifying remote object!");
         return;
      }
      catch (MalformedURLException e) {
      	reporter.reportException(e);
      	reporter.log("RemoteConnectorDIM:  Invalid location: " + location);
      	return;
      }
	}
	
	/** get a working directory associated with an agent (typically a DIM) */
	public File getWorkingDir(Agent agent) {
	   // mkdirs runs on every call and leaves an existing directory as it is.
	   File dir = new File(getWorkingDir(), agent.getMemento().getUid());
	   dir.mkdirs();
	   return dir;
	}

	/** get a URL for an agent specific working directory */
	public String getFullWorkingDirURL(Agent agent) {
	   // Uses the same uid segment as getWorkingDir(Agent), so this URL and the directory name
	   // stay in step.
	   return getFullWorkingDirURL() + "/" + agent.getMemento().getUid();
	}
}
