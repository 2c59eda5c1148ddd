/*
 * Server-side dispatcher for the single remote operation: it checks the caller's interface hash,
 * reads the URL argument, releases the input stream, runs ConnectorServer.notify and writes its
 * int status back to the caller.
 */
package org.mitre.pam.getter.remote;

public final class ConnectorServer_Skel implements java.rmi.server.Skeleton {
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("int notify(java.net.URL)")
	};
	
	private static final long interfaceHash = 2421976878299433273L;
	
	public java.rmi.server.Operation[] getOperations() {
		return operations;
	}
	
	public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
			throws java.rmi.RemoteException, Exception {
		// A different hash means caller and server disagree on the interface, so the call is
		// refused before any argument is read.
		if (hash != interfaceHash)
			throw new java.rmi.server.SkeletonMismatchException("Hash mismatch");
		ConnectorServer server = (ConnectorServer) obj;
		switch (opnum) {
			case 0: {
				java.net.URL stream;
				try {
					java.io.ObjectInput in = theCall.getInputStream();
					stream = (java.net.URL) in.readObject();
				} catch (java.io.IOException ex) {
                                    throw new java.rmi.UnmarshalException(
							"Error unmarshaling arguments", ex);
				} finally {
					// The input must be released before notify runs and writes the result, even
					// when reading fails.
					theCall.releaseInputStream();
				}
				int result = server.notify(stream);
				try {
					java.io.ObjectOutput out = theCall.getResultStream(true);
					out.writeInt(result);
				} catch(java.io.IOException ex) {
					throw new java.rmi.MarshalException("Error marshaling return", ex);
				}
				break;
			}
			default: throw new java.rmi.RemoteException("Method number out of range");
		}
	}
}
