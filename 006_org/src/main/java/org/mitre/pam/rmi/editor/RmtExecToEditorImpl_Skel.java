/*
 * Serves incoming calls to an RmtExecToEditorImpl object under the Java RMI skeleton protocol. The
 * RMI runtime passes dispatch the target object, the open call, an operation number and an
 * interface hash. dispatch checks the hash, reads that method's arguments from the call's input
 * stream, releases the stream, invokes the method on the server object, and then opens the result
 * stream, writing the return value there if the method has one. getOperations exposes the
 * signature table, whose index order matches the case numbers in dispatch. The only shared state
 * is the two static constants, operations and interfaceHash; no per-call data is kept between
 * calls.
 */
package org.mitre.pam.rmi.editor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Hashtable;

/**
 * The class has no instance fields, so one instance can serve any number of calls. The only
 * requirement on the remote object passed in is that it is an RmtExecToEditorImpl.
 */
public final class RmtExecToEditorImpl_Skel
    implements Skeleton
{

    /**
     * Does nothing, because all the data the skeleton needs lives in static constants.
     */
    public RmtExecToEditorImpl_Skel()
    {
    }

    /**
     * Returns the signature table in the same order as the operation numbers accepted by dispatch,
     * so index i names the method that case i invokes.
     */
    public Operation[] getOperations()
    {
        try
        {
            // Cloning gives the caller its own array, so reordering or overwriting entries cannot
            // change the shared static table that dispatch's numbering relies on. The clone is
            // shallow: the Operation objects themselves are still shared.
            return (Operation[])operations.clone();
        }
        catch(Throwable t)
        {
            // rethrow always throws and never returns a value. Writing it as the operand of throw
            // lets the method end here without a return statement and lets any Throwable leave
            // without a throws clause.
            throw rethrow(t);
        }
    }

    public void dispatch(Remote obj, RemoteCall theCall, int op, long hash)
        throws Exception
    {
        // The hash identifies the full remote method set. A caller built against a different set
        // could use operation numbers that point at other methods, so the call is refused before
        // anything is read from the stream.
        if(hash != (long)interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        // A remote object of any other type fails here with a ClassCastException, before any
        // argument is read.
        RmtExecToEditorImpl server = (RmtExecToEditorImpl)obj;
        // op selects both the method and the wire layout of its arguments. For example, op 5 reads
        // one String and writes back a Hashtable, matching operations[5], "java.util.Hashtable
        // getActiveAgent(java.lang.String)".
        switch(op)
        {
        // The two Strings are read in the order the caller wrote them, so the first object on the
        // stream becomes connectAgents' first argument. Swapping the reads would swap the
        // arguments without raising any error.
        case 0: // 'connectAgents(java.lang.String, java.lang.String)'
            String $param_String_1;
            String $param_String_2;
            try
            {
                ObjectInput in = theCall.getInputStream();
                // A stream object that is not a String fails this cast with a ClassCastException.
                // That exception is not one of the two caught below, so it leaves dispatch as it
                // is, after the finally block has released the input stream.
                $param_String_1 = (String)in.readObject();
                $param_String_2 = (String)in.readObject();
            }
            catch(IOException e)
            {
                // Stream failures while decoding are reported as UnmarshalException, which keeps a
                // bad argument stream distinct from an exception thrown by the server method
                // itself.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                // Raised when a serialized argument names a class that cannot be loaded on this
                // side. It is wrapped the same way as I/O failures.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // The finally block releases the input stream whether decoding succeeds or fails.
                // The release comes before the server method runs and before the result stream is
                // requested, because the call's input must be finished before its output begins.
                theCall.releaseInputStream();
            }
            // Any exception thrown by the server method propagates out of dispatch unchanged. In
            // that case no result stream is opened here.
            server.connectAgents($param_String_1, $param_String_2);
            try
            {
                // Passing true marks a normal return. Nothing is written after it because
                // connectAgents is void, so the caller gets only a completion with no value.
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                // Failure to open the result stream is reported as MarshalException, which sets it
                // apart from argument decoding failures.
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // The Hashtable is taken as a raw type. Its keys and values are not checked here and go to
        // declareAgent exactly as they were deserialized.
        case 1: // 'declareAgent(java.util.Hashtable)'
            Hashtable $param_Hashtable_3;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_Hashtable_3 = (Hashtable)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            // Runs only after the input stream has been released. If decoding failed, control
            // never reaches this line, so declareAgent is never called with partial arguments.
            server.declareAgent($param_Hashtable_3);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Takes a single String argument and returns nothing, so the only result traffic is the
        // normal-return marker.
        case 2: // 'deleteAgent(java.lang.String)'
            String $param_String_4;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_4 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.deleteAgent($param_String_4);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Takes two Strings in stream order: the first read becomes the first argument and the
        // second read becomes the second.
        case 3: // 'deleteGroup(java.lang.String, java.lang.String)'
            String $param_String_5;
            String $param_String_6;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_5 = (String)in.readObject();
                $param_String_6 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.deleteGroup($param_String_5, $param_String_6);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Uses the same two-String layout as connectAgents. The operation number alone tells the
        // two methods apart, because their argument streams look identical.
        case 4: // 'disconnectAgents(java.lang.String, java.lang.String)'
            String $param_String_7;
            String $param_String_8;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_7 = (String)in.readObject();
                $param_String_8 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.disconnectAgents($param_String_7, $param_String_8);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // The first case that returns a value. The Hashtable is written with writeObject after the
        // normal-return marker, and a null result is sent as a null reference.
        case 5: // 'getActiveAgent(java.lang.String)'
            String $param_String_9;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_9 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Hashtable $result = server.getActiveAgent($param_String_9);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                // writeObject serializes the whole table and everything it refers to, so every
                // value stored in it must be serializable. Otherwise this line throws an
                // IOException, which is reported as MarshalException.
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // This overload takes no arguments. There is nothing to read, so the input stream is
        // released at once, with no try block around it. Overloads share a name but get separate
        // numbers: 6 takes no arguments and 7 takes two Strings.
        case 6: // 'getActiveAgentIDs()[]'
            theCall.releaseInputStream();
            String $result_String_array_1[] = server.getActiveAgentIDs();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                // The String array goes out as one serialized object, keeping its length and any
                // null elements.
                out.writeObject($result_String_array_1);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // This overload reads two Strings before calling the server method. A caller that sent the
        // no-argument form would use op 6 instead, so the layouts never mix.
        case 7: // 'getActiveAgentIDs(java.lang.String, java.lang.String)[]'
            String $param_String_10;
            String $param_String_11;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_10 = (String)in.readObject();
                $param_String_11 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            String $result_String_array_2[] = server.getActiveAgentIDs($param_String_10, $param_String_11);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_String_array_2);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // No arguments, so the stream is released straight away. The result is an array of
        // Hashtables, serialized together with every table it holds.
        case 8: // 'getActiveAgents()[]'
            theCall.releaseInputStream();
            Hashtable $result_Hashtable_array_4[] = server.getActiveAgents();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_Hashtable_array_4);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Mirrors op 7's two-String layout but returns Hashtables instead of IDs.
        case 9: // 'getActiveAgents(java.lang.String, java.lang.String)[]'
            String $param_String_12;
            String $param_String_13;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_12 = (String)in.readObject();
                $param_String_13 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Hashtable $result_Hashtable_array_5[] = server.getActiveAgents($param_String_12, $param_String_13);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_Hashtable_array_5);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Reads one String and writes back a String array. The result uses the same writeObject
        // path as the other array returns.
        case 10: // 'getAgentSinkIDs(java.lang.String)[]'
            String $param_String_14;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_14 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            String $result_String_array_6[] = server.getAgentSinkIDs($param_String_14);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_String_array_6);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Same wire layout as op 10. Only the server method that runs is different.
        case 11: // 'getAgentSourceIDs(java.lang.String)[]'
            String $param_String_15;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_15 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            String $result_String_array_7[] = server.getAgentSourceIDs($param_String_15);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_String_array_7);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Reads one String and returns a single Hashtable, as op 5 does, through a different
        // server method.
        case 12: // 'getAvailableAgent(java.lang.String)'
            String $param_String_16;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_16 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            Hashtable $result_Hashtable_8 = server.getAvailableAgent($param_String_16);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_Hashtable_8);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // No arguments. The input stream is released before the server call, as in the other
        // argument-free cases.
        case 13: // 'getAvailableAgentIDs()[]'
            theCall.releaseInputStream();
            String $result_String_array_9[] = server.getAvailableAgentIDs();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_String_array_9);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // No arguments. The returned Hashtable array is serialized as a single object.
        case 14: // 'getAvailableAgents()[]'
            theCall.releaseInputStream();
            Hashtable $result_Hashtable_array_10[] = server.getAvailableAgents();
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeObject($result_Hashtable_array_10);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // The int travels as four raw bytes via readInt, not as a serialized object. No class has
        // to be resolved, so there is no ClassNotFoundException handler in this case.
        case 15: // 'getBuildNumber(int)'
            int $param_int_17;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_int_17 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            int $result_int_11 = server.getBuildNumber($param_int_17);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                // The int result is likewise written as raw bytes. The caller must read it with
                // the matching primitive read, not readObject.
                out.writeInt($result_int_11);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Reads a String and returns a primitive boolean, written with writeBoolean rather than as
        // a Boolean object.
        case 16: // 'isActiveAgent(java.lang.String)'
            String $param_String_18;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_18 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result_boolean_12 = server.isActiveAgent($param_String_18);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result_boolean_12);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Same layout as op 16: one String in, one raw boolean out.
        case 17: // 'isAvailableAgent(java.lang.String)'
            String $param_String_19;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_19 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            boolean $result_boolean_13 = server.isAvailableAgent($param_String_19);
            try
            {
                ObjectOutput out = theCall.getResultStream(true);
                out.writeBoolean($result_boolean_13);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Two Strings in, in stream order, and nothing written back but the normal-return marker.
        case 18: // 'removeAgentAttribute(java.lang.String, java.lang.String)'
            String $param_String_20;
            String $param_String_21;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_20 = (String)in.readObject();
                $param_String_21 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.removeAgentAttribute($param_String_20, $param_String_21);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // The third argument is read without a cast, so any deserializable object is accepted and
        // passed on as is, including null.
        case 19: // 'setAgentAttributeValue(java.lang.String, java.lang.String, java.lang.Object)'
            String $param_String_22;
            String $param_String_23;
            Object $param_Object_24;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_22 = (String)in.readObject();
                $param_String_23 = (String)in.readObject();
                $param_Object_24 = in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.setAgentAttributeValue($param_String_22, $param_String_23, $param_Object_24);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // The array is read as an object first and the boolean as a raw primitive after it. Object
        // and primitive data share one stream, so reading them in another order would misread the
        // bytes.
        case 20: // 'setAgentsEnabled(java.lang.String[], boolean)'
            String $param_arrayOf_String_25[];
            boolean $param_boolean_26;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_arrayOf_String_25 = (String[])in.readObject();
                // readBoolean consumes a single byte. It throws an IOException if the stream ends
                // first, and that becomes an UnmarshalException.
                $param_boolean_26 = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.setAgentsEnabled($param_arrayOf_String_25, $param_boolean_26);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Two Strings followed by a raw boolean, read in the order the caller wrote them.
        case 21: // 'setGroupEnabled(java.lang.String, java.lang.String, boolean)'
            String $param_String_27;
            String $param_String_28;
            boolean $param_boolean_29;
            try
            {
                ObjectInput in = theCall.getInputStream();
                $param_String_27 = (String)in.readObject();
                $param_String_28 = (String)in.readObject();
                $param_boolean_29 = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                theCall.releaseInputStream();
            }
            server.setGroupEnabled($param_String_27, $param_String_28, $param_boolean_29);
            try
            {
                theCall.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Any op outside 0 to 21 reaches this branch. Nothing has been read from the stream at
        // this point and no server method is called.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Holds 22 entries, one per case in dispatch, and position i must describe case i. Inserting,
     * removing or reordering an entry without renumbering the cases to match would make
     * getOperations report the wrong method for a number.
     */
    private static final Operation operations[] = {
        new Operation("void connectAgents(java.lang.String, java.lang.String)"), new Operation("void declareAgent(java.util.Hashtable)"), new Operation("void deleteAgent(java.lang.String)"), new Operation("void deleteGroup(java.lang.String, java.lang.String)"), new Operation("void disconnectAgents(java.lang.String, java.lang.String)"), new Operation("java.util.Hashtable getActiveAgent(java.lang.String)"), new Operation("java.lang.String getActiveAgentIDs()[]"), new Operation("java.lang.String getActiveAgentIDs(java.lang.String, java.lang.String)[]"), new Operation("java.util.Hashtable getActiveAgents()[]"), new Operation("java.util.Hashtable getActiveAgents(java.lang.String, java.lang.String)[]"), 
        new Operation("java.lang.String getAgentSinkIDs(java.lang.String)[]"), new Operation("java.lang.String getAgentSourceIDs(java.lang.String)[]"), new Operation("java.util.Hashtable getAvailableAgent(java.lang.String)"), new Operation("java.lang.String getAvailableAgentIDs()[]"), new Operation("java.util.Hashtable getAvailableAgents()[]"), new Operation("int getBuildNumber(int)"), new Operation("boolean isActiveAgent(java.lang.String)"), new Operation("boolean isAvailableAgent(java.lang.String)"), new Operation("void removeAgentAttribute(java.lang.String, java.lang.String)"), new Operation("void setAgentAttributeValue(java.lang.String, java.lang.String, java.lang.Object)"), 
        new Operation("void setAgentsEnabled(java.lang.String[], boolean)"), new Operation("void setGroupEnabled(java.lang.String, java.lang.String, boolean)")
    };
    /**
     * Compared with the hash the caller sends on each call in dispatch. A caller built for a
     * different method set must carry a different value, or its calls would be decoded with the
     * wrong layouts.
     */
    private static final long interfaceHash = -3319029689922007262L;

    // Throws the given throwable unchecked, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        // T is erased, so this cast is never checked at run time and t is thrown as whatever type
        // it really has. At the call site in getOperations, T is inferred as RuntimeException,
        // which lets a checked exception pass through undeclared.
        throw (T)t;
    }
}
