/*
 * Implements the Jess function editAgent with arguments node name, command and command arguments.
 * It dispatches on the command to change an agent's properties, create or delete a node, activate
 * a daemon, or connect and disconnect outputs through the executive. Every command except
 * createOfType needs an existing active agent of that name. Bad arguments, unknown commands and
 * missing agents raise ReteException, while an IntegrityException from the executive is returned
 * as FALSE. New nodes get the shared default attribute table, which BuildUniqueAgent also uses.
 */
package org.mitre.pam.daemon.rules;

import java.util.Hashtable;
import java.util.Vector;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pdif.eventParser.ValueList;

class EditAgent implements Userfunction {

   private String m_name = "editAgent";
   /**
    * The executive is taken from the global holder when the function object is constructed.
    */
   protected ExecToEditor exec = ExecGlobal.getExec();

   public String name() {return m_name;}

   private String getAsString(Value v) throws ReteException {
      // string-typed values give their raw text
      if ((v.type() & 2) != 0) {
         return v.stringValue();
      }
      // Other values fall back to their printed form, so a number arrives as its text.
      return v.toString();
   }

   private static Hashtable defaultAttributes;

   /**
    * Built on the first call and then returned as the same table every time, so any caller that
    * changes it changes the attributes of all later creations.
    */
   public static Hashtable getDefaultAttributes() {
      if (defaultAttributes == null) {
         defaultAttributes = new Hashtable();
         defaultAttributes.put("enabled", "false");
      }
      return defaultAttributes;
   }
   

   public Value call(ValueVector params, Context c) throws ReteException {
      int size = params.size();
      // Three entries are the minimum: function name, node name and command.
      if (size < 3) throw new ReteException(m_name, 
                                            "there must be at least 2 arguments to editAgent", "");
      String nodeName = params.get(1).stringValue();
      String cmd = params.get(2).stringValue();
      Agent agent = null;
      // createOfType names a node that does not exist yet, so only it skips the lookup; all other
      // commands fail early on an unknown name.
      if (!cmd.equals("createOfType")) {
         agent = ((ExecToMonitor) exec).getActiveAgent(nodeName);
         if (agent == null) 
            throw new ReteException(m_name, "no such existing agent: ", nodeName);
      }

      try {
         if (cmd.equals("removeProperty")) {
            if (size < 4) throw new ReteException(m_name + " removeProperty", "arg 3, <propertyName>, must not be null", "");
            String propName = params.get(3).stringValue();
            ((HasProperties) agent).removeProperty(propName);
         } else if (cmd.equals("setProperty")) {
            if (size < 5) throw new ReteException(m_name + " setProperty", "args 3&4, <propertyName> <value>, must not be null", "");
            String propName = params.get(3).stringValue();
            // Exactly one value sets a plain property, while several become a list; for example,
            // (editAgent a setProperty p x y) has size 6 and stores the list x, y.
            if (size != 5) {
               Vector vector = new Vector(size-3);
               for (int i = 4; i < size; i++) {
                  vector.addElement(getAsString(params.get(i)));
               }
               ((HasProperties) agent).setPropertyValues(propName,new ValueList(vector));
            } else {
               ((HasProperties) agent).setProperty(propName, getAsString(params.get(4)));
            }
         } else if (cmd.equals("createOfType")) {
            if (size < 4) throw new ReteException(m_name + " createOfType", "arg 3, <type>, must not be null", "");
            String type = params.get(3).stringValue();
            exec.declareNode(type,nodeName,getDefaultAttributes());
         } else if (cmd.equals("destroy")) {
            exec.deleteNode(nodeName);
         } else if (cmd.equals("activateASAP")) {
            // Only Daemon agents can be activated; any other type raises an error instead of
            // returning FALSE.
            if (!(agent instanceof Daemon)) 
               throw new ReteException(m_name + " activateASAP", nodeName, 
                                       "is not of a type that can be activated");
            ((Daemon) agent).activateASAP();
         } else if (cmd.equals("connectOutputTo")) {
            if (size < 4) throw new ReteException(m_name + " connectOutputTo", "arg 3, <otherAgentId>, must not be null", "");
            String otherAgent = params.get(3).stringValue();
            exec.connectNodes(nodeName,otherAgent);
         } else if (cmd.equals("disconnectOutputTo")) {
            if (size < 4) throw new ReteException(m_name + " disconnectOutputTo", "arg 3, <otherAgentId>, must not be null", "");
            String otherAgent = params.get(3).stringValue();
            exec.disconnectNodes(nodeName,otherAgent);
         } else {
            // An unknown command raises an error rather than returning FALSE, so Jess reports it
            // to the rule that called it.
            throw new ReteException(m_name, "no such command:", cmd);
         }
      } catch (IntegrityException ie) {
         // Failures reported by the executive, such as a rejected create or connect, become FALSE
         // so rules can test the result.
         return Funcall.FALSE();
      }
      return Funcall.TRUE();
   }

   public String getKind() {
      return "EditAgent";
   }
   
   public String getId() {
      return "EditAgentGenericIdShouldNeverShowUp";
   }
}
