/*
 * Holds a set of NodeData keyed by agent, drawn from a shared table of all nodes. growAroundR
 * collects the connected group of a node by following sources, except from PIM agents, and sinks,
 * except from DIM agents. inputNodesOn and outputNodesOn turn an agent's neighbours into member
 * nodes, and quietly skip neighbours that are not members, which nodeForAgent reports by throwing
 * NoSuchAgentException.
 */
package org.mitre.pam.monitor.watcher;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.PIM;

class Island {

    /**
     * One shared instance is thrown for every miss, so it carries no per-call stack trace.
     */
    private static final NoSuchAgentException NSE= new NoSuchAgentException();
    /**
     * allNodes maps every agent to its NodeData; items maps only this island's members.
     */
    Hashtable allNodes;
    Hashtable items;
    public final static String DEBUG_NAME = "watcher";

    Island(Hashtable allNodes) {
        this.allNodes = allNodes;
        items = new Hashtable(16);
    }
    
    final Enumeration nodeEnumeration() {
        return items.elements();
    }

    final boolean contains(ConnectedAgent agent) {
        return items.containsKey(agent);
    }
    
    final boolean contains(NodeData node) {
        return items.containsKey(node.agent);
    }

    final void growAroundR(ConnectedAgent agent) {
        NodeData node = (NodeData)allNodes.get(agent);
        growAroundR(node);
    }

    final void growAroundR(NodeData node) {
        // grow according to connections and don't repeat
        ConnectedAgent agent = node.agent;
        // The node is added before the recursion, so the contains checks stop cycles from
        // revisiting it.
        items.put(node.agent,  node);
        if(!(agent instanceof PIM)) {
            for (Enumeration e = agent.getSourceList().elements();
                e.hasMoreElements();) {
                ConnectedAgent source = (ConnectedAgent) e.nextElement();
                // The lookup is done through allNodes, so a neighbour that is not yet a member is
                // still found and added.
                if (!contains(source)) {
                    growAroundR(source);
                }
            }
        }
        if(!(agent instanceof DIM) ){
            for (Enumeration e = agent.getSinkList().elements(); e.hasMoreElements();) {
                ConnectedAgent sink = (ConnectedAgent) e.nextElement();
                if (!contains(sink)) {
                    growAroundR(sink);
                }
            }
        }
        return;
    }

    final int size() {
        return items.size();
    }

    protected Enumeration inputNodesOn(NodeData node) {
        return inputNodesOn(node.agent);
    }

    protected Enumeration inputNodesOn(ConnectedAgent agent) {
        // A PIM agent yields an empty enumeration, and sources outside the island are left out.
        Vector list = new Vector(5);
        if (!(agent instanceof PIM)) {
            for (Enumeration e = agent.getSourceList().elements();
                e.hasMoreElements(); ) {
                ConnectedAgent source = (ConnectedAgent) e.nextElement();
                try {
                    list.addElement(nodeForAgent(source));
                }
                catch (NoSuchAgentException ex) {}
            }
        }
        return list.elements();
    }

    protected Enumeration outputNodesOn(NodeData node) {
        return outputNodesOn(node.agent);
    }

    protected Enumeration outputNodesOn(ConnectedAgent agent) {
        // A DIM agent yields an empty enumeration, and sinks outside the island are left out.
        Vector list = new Vector(5);
        if (!(agent instanceof DIM)) {
            for (Enumeration e = agent.getSinkList().elements();
                e.hasMoreElements(); ) {
                ConnectedAgent sink = (ConnectedAgent) e.nextElement();
                try {
                    list.addElement(nodeForAgent(sink));
                }
                catch (NoSuchAgentException ex) {}
            }
        }
        return list.elements();
    }

        protected NodeData nodeForAgent(ConnectedAgent agent) throws NoSuchAgentException {
           // Only this island's items are searched, not allNodes.
           NodeData node = (NodeData) items.get(agent);
           if(node != null)
               return node;
           throw NSE;
        }

}
