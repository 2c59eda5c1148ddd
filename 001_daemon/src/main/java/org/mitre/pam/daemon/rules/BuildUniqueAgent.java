package org.mitre.pam.daemon.rules;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.IntegrityException;

public class BuildUniqueAgent implements Userfunction {
    /* Builds a uniquely named agent of some specified kind.  There are 2
     * ways this can be called...one with 2 args and one with 3 args.  The
     * first case uses the kind itself as the name prefix.
     * The second version puts a more specific prefix in front of the kind.
     */
    protected ExecToEditor exec;
    protected Reporter reporter;
    public BuildUniqueAgent(Reporter reporter, ExecToEditor exec) {
        this.exec = exec;
        this.reporter = reporter;
    }
    public String name() {return "buildUniqueAgent";}

    /**
     * Tries prefix1, prefix2 and so on until no active agent has that name. For example, with
     * Probe1 and Probe2 taken, prefix Probe gives Probe3.
     */
    protected String getUniqueAgentName(String prefix) {
        int c = 1;
        String name;
        Agent agent;

        do {
            name = prefix + Integer.toString(c++);
            agent = ((ExecToMonitor) exec).getActiveAgent(name);
        } while (agent != null);

        return name;
    }

    protected Agent buildUniqueAgent(String kind, String prefix) throws IntegrityException {
        String name = getUniqueAgentName(prefix);
        // New agents get the shared default attributes, which have enabled set to false.
        exec.declareNode(kind, name, EditAgent.getDefaultAttributes());
        // check if this worked . . . 
        Agent agent = ((ExecToMonitor) exec).getActiveAgent(name);
        // Creation is confirmed by looking the name up again. Failure surfaces as
        // IntegrityException.
        if (agent == null)
            throw new IntegrityException("Unable to create agent " + name);
        return agent;
    }

    public Value call(ValueVector params, Context c) throws ReteException {
        if (params.size() < 2) {
            reporter.warning("Bad call to " + name());
            return Funcall.FALSE();
        }
        String kind = params.get(1).stringValue();

        // A null or empty kind returns FALSE without a warning.
        if (kind == null || kind.length() == 0)
            return Funcall.FALSE();

        String prefix = kind; 
        // Only with exactly three arguments is the prefix used. Kind Probe with prefix net gives
        // names like netProbe1. An empty prefix falls back to the kind.
        if (params.size() == 3) {
            prefix = params.get(2).stringValue();
            if (prefix == null || prefix.length() <= 0)
                prefix = kind;
            else prefix = prefix + kind;
        }

        try {
            Agent newAgent = buildUniqueAgent(kind, prefix);
            // the new agent's id, returned as an atom
            return new Value(((Identifiable) newAgent).getId(), 1);
        } catch (IntegrityException ex) {
            // The failure is reported and FALSE returned, so the rule continues instead of raising
            // a Jess error.
            reporter.reportException(ex);
            return Funcall.FALSE();
        }
    }
}
