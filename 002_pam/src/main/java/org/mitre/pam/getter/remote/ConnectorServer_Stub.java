/*
 * Client-side proxy for ConnectorInterface: notify writes the URL into a new call for operation 0,
 * sends it through the remote reference and reads back the int status that the server returns.
 */
package org.mitre.pam.getter.remote;

public final class ConnectorServer_Stub extends java.rmi.server.RemoteStub implements ConnectorInterface, java.rmi.Remote {
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("int notify(java.net.URL)")
	};
	
	private static final long interfaceHash = 2421976878299433273L;
	
	public ConnectorServer_Stub() {
		super();
	}
	public ConnectorServer_Stub(java.rmi.server.RemoteRef ref) {
		super(ref);
	}
	
	public int notify(java.net.URL stream) throws java.rmi.RemoteException {
		// Operation index 0 and this hash must match the dispatcher's table, or the server rejects
		// the call.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		try {
			java.io.ObjectOutput out = call.getOutputStream();
			out.writeObject(stream);
		} catch (java.io.IOException ex) {
			throw new java.rmi.MarshalException("Error marshaling arguments", ex);
		}
		try {
			ref.invoke(call);
		} catch( java.rmi.RemoteException ex) {
			throw ex;
		} catch( Exception ex){
			throw new java.rmi.UnexpectedException("Unexpected exception", ex);
		}
		try {
			java.io.ObjectInput in = call.getInputStream();
			int result = in.readInt();
			return result;
		} catch (java.io.IOException ex) {
			throw new java.rmi.UnmarshalException("Error unmarshaling return", ex);
		} catch (Exception ex) {
			throw new java.rmi.UnexpectedException("Unexpected exception", ex);
		} finally {
			// Runs whether reading the result succeeds or fails, so each call is always ended.
			ref.done(call);
		}
	}
}
