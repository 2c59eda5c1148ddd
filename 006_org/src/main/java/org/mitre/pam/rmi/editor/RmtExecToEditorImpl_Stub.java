/*
 * Client-side proxy that turns calls on the editor, monitor and callback interfaces into remote
 * calls through the inherited RemoteRef. Every method follows the same sequence: it opens a call
 * with ref.newCall, passing its own index into the operations table and the interfaceHash, then
 * writes its arguments to the call's output stream in parameter order. It then runs ref.invoke,
 * reads any return value from the input stream, and finally releases the call with ref.done. The
 * remote side decodes a call by that index and hash, so the table order, the indices passed to
 * newCall and the order of the writes must stay in step. Failures are sorted the same way
 * everywhere: write errors become MarshalException and read errors become UnmarshalException.
 * Runtime exceptions, RemoteException and any declared IntegrityException pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package org.mitre.pam.rmi.editor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;

import org.mitre.pam.store.IntegrityException;

/**
 * Being final and implementing all four interfaces, one instance can be cast to whichever of them
 * a caller holds, and each method maps to a single entry in operations.
 */
public final class RmtExecToEditorImpl_Stub extends RemoteStub implements RemoteExecToEditor, RemoteExecToMonitor, RemoteExecCallbacks, Remote {

	/**
	 * Leaves the inherited ref unset; RemoteObject's readObject fills it in when a stub is
	 * deserialized, and a stub built here and used directly has no reference to send through.
	 */
	public RmtExecToEditorImpl_Stub()
	{

	}

	/**
	 * Every method below sends through this reference, so it fixes which remote object receives
	 * the calls.
	 */
	public RmtExecToEditorImpl_Stub(RemoteRef ref)
	{
		super(ref);
	}

	public void connectAgents(String sourceID, String sinkID)
		throws RemoteException, IntegrityException
	{
		try{
			// Index 0 selects the connectAgents descriptor in operations, and the hash is sent
			// with the call so the receiving side can check both stubs agree on the interface.
			RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				// Both IDs are written as objects, source first and then sink; swapping these
				// writes would swap the endpoints on the remote side.
				out.writeObject(sourceID);
				out.writeObject(sinkID);
			}catch(IOException ioe){
				// A MarshalException is itself a RemoteException, so the catch further down passes
				// it on unchanged rather than wrapping it.
				throw new MarshalException("error marshalling arguments", ioe);
			}
			// Sends the call and waits; if the remote method throws, invoke rethrows that
			// exception here, which is how an IntegrityException from the remote side reaches the
			// catch clauses below.
			ref.invoke(call);
			// For a void method nothing is read back, so the call is released as soon as invoke
			// returns normally.
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The table goes as a single object, so every key and value in it must be serializable; a
	 * NotSerializableException is an IOException and surfaces as a MarshalException.
	 */
	public void declareAgent(Hashtable info)
		throws RemoteException, IntegrityException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(info);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same one-string shape as the other ID-only calls; only the operation index 2 tells the
	 * remote side this is a delete.
	 */
	public void deleteAgent(String agentID)
		throws RemoteException, IntegrityException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Agent ID then name, in that order, match the parameter list in descriptor 3.
	 */
	public void deleteGroup(String agentID, String name)
		throws RemoteException, IntegrityException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
				out.writeObject(name);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Mirrors connectAgents with index 4; the argument order is the same, source then sink.
	 */
	public void disconnectAgents(String sourceID, String sinkID)
		throws RemoteException, IntegrityException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(sourceID);
				out.writeObject(sinkID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Unlike the void calls, the result is read inside a try whose finally runs ref.done, so the
	 * call is released both after a successful read and after an unmarshalling failure.
	 */
	public Hashtable getActiveAgent(String agentID)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				// A ClassNotFoundException here means the returned object's class could not be
				// loaded locally; it becomes an UnmarshalException, which the outer
				// RemoteException catch then rethrows as is.
				return (Hashtable) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * With no arguments, no output stream is opened, and invoke follows newCall directly.
	 */
	public String[] getActiveAgentIDs()
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (String[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * This overload differs from the no-argument version only by index 7 instead of 6, which is
	 * how the remote side tells the two apart.
	 */
	public String[] getActiveAgentIDs(String attributeName, String attributeValue)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(attributeName);
				out.writeObject(attributeValue);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (String[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Index 8, no arguments; the reply is read as one serialized array and cast to Hashtable[].
	 */
	public Hashtable[] getActiveAgents()
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (Hashtable[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Attribute name and value are written in that order under index 9, matching the filtered
	 * getActiveAgentIDs call.
	 */
	public Hashtable[] getActiveAgents(String attributeName, String attributeValue)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(attributeName);
				out.writeObject(attributeValue);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (Hashtable[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Index 10 asks for sink IDs and index 11 for source IDs; both send one agent ID and read back
	 * a String array.
	 */
	public String[] getAgentSinkIDs(String agentID)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (String[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public String[] getAgentSourceIDs(String agentID)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (String[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same request and reply shape as getActiveAgent, distinguished only by index 12.
	 */
	public Hashtable getAvailableAgent(String agentID)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (Hashtable) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Index 13, no arguments, reading back a String array.
	 */
	public String[] getAvailableAgentIDs()
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (String[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Index 14, no arguments, reading back a Hashtable array.
	 */
	public Hashtable[] getAvailableAgents()
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return (Hashtable[]) in.readObject();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}catch(ClassNotFoundException cnfe){
				throw new UnmarshalException("error unmarshalling return", cnfe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The int goes out with writeInt and comes back with readInt, so no object is deserialized and
	 * no ClassNotFoundException can arise; only IOException is mapped to UnmarshalException.
	 */
	public int getBuildNumber(int buildType)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeInt(buildType);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return in.readInt();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reply is a primitive read with readBoolean, so the only read failure handled is
	 * IOException.
	 */
	public boolean isActiveAgent(String agentID)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same shape as isActiveAgent but with index 17.
	 */
	public boolean isAvailableAgent(String agentID)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			try{
				ObjectInput in = call.getInputStream();
				return in.readBoolean();
			}catch(IOException ioe){
				throw new UnmarshalException("error unmarshalling return", ioe);
			}finally{
				ref.done(call);
			}
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Agent ID then attribute name; IntegrityException is declared here and passes through to the
	 * caller.
	 */
	public void removeAgentAttribute(String agentID, String name)
		throws RemoteException, IntegrityException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
				out.writeObject(name);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The value is written as an Object, so it must be serializable; this method does not declare
	 * IntegrityException, so if the remote side throws one it reaches the last catch and arrives
	 * wrapped in UnexpectedException.
	 */
	public void setAgentAttributeValue(String agentID, String name, Object value)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
				out.writeObject(name);
				out.writeObject(value);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The array is written as one object and the flag as a primitive after it, so the remote side
	 * must read them in the same order.
	 */
	public void setAgentsEnabled(String[] agentIDs, boolean enabled)
		throws RemoteException, IntegrityException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentIDs);
				out.writeBoolean(enabled);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(IntegrityException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Two strings then a primitive boolean under index 21; like setAgentAttributeValue it declares
	 * only RemoteException.
	 */
	public void setGroupEnabled(String agentID, String name, boolean enabled)
		throws RemoteException
	{
		try{
			RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
			try{
				ObjectOutput out = call.getOutputStream();
				out.writeObject(agentID);
				out.writeObject(name);
				out.writeBoolean(enabled);
			}catch(IOException ioe){
				throw new MarshalException("error marshalling arguments", ioe);
			}
			ref.invoke(call);
			ref.done(call);
		}catch(RuntimeException e){
			throw e;
		}catch(RemoteException e){
			throw e;
		}catch(Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sent with every call alongside the operation index; the receiving side must hold the same
	 * value, so changing it, or changing the operation set, breaks compatibility with the remote
	 * object.
	 */
	private static final long interfaceHash = -3319029689922007262L;

	// Operation descriptors, indexed by the operation number passed to newCall.
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("void connectAgents(java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("void declareAgent(java.util.Hashtable)"),
		new java.rmi.server.Operation("void deleteAgent(java.lang.String)"),
		new java.rmi.server.Operation("void deleteGroup(java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("void disconnectAgents(java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("java.util.Hashtable getActiveAgent(java.lang.String)"),
		new java.rmi.server.Operation("java.lang.String getActiveAgentIDs()[]"),
		new java.rmi.server.Operation("java.lang.String getActiveAgentIDs(java.lang.String, java.lang.String)[]"),
		new java.rmi.server.Operation("java.util.Hashtable getActiveAgents()[]"),
		new java.rmi.server.Operation("java.util.Hashtable getActiveAgents(java.lang.String, java.lang.String)[]"),
		new java.rmi.server.Operation("java.lang.String getAgentSinkIDs(java.lang.String)[]"),
		new java.rmi.server.Operation("java.lang.String getAgentSourceIDs(java.lang.String)[]"),
		new java.rmi.server.Operation("java.util.Hashtable getAvailableAgent(java.lang.String)"),
		new java.rmi.server.Operation("java.lang.String getAvailableAgentIDs()[]"),
		new java.rmi.server.Operation("java.util.Hashtable getAvailableAgents()[]"),
		new java.rmi.server.Operation("int getBuildNumber(int)"),
		new java.rmi.server.Operation("boolean isActiveAgent(java.lang.String)"),
		new java.rmi.server.Operation("boolean isAvailableAgent(java.lang.String)"),
		new java.rmi.server.Operation("void removeAgentAttribute(java.lang.String, java.lang.String)"),
		new java.rmi.server.Operation("void setAgentAttributeValue(java.lang.String, java.lang.String, java.lang.Object)"),
		new java.rmi.server.Operation("void setAgentsEnabled(java.lang.String[], boolean)"),
		new java.rmi.server.Operation("void setGroupEnabled(java.lang.String, java.lang.String, boolean)")
	};
}
