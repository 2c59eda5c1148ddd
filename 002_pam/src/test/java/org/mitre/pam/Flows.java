package org.mitre.pam;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a config of many flows for one executive: each a chain of nodes "kind id (props)",
 * wired source to sink, with ids made unique by the flow's name.
 */
public class Flows
{
    private final List<String> nodes = new ArrayList<>();
    private final List<String> connectors = new ArrayList<>();

    /** Adds a node; returns its "kind id" for wiring. */
    public String node(String kind, String id, String props)
    {
        nodes.add("(" + kind + " " + id + " " + props + ")");
        return kind + " " + id;
    }

    public void wire(String from, String to)
    {
        String[] f = from.split(" "), t = to.split(" ");
        connectors.add("(" + f[0] + ".from " + f[1] + " (" + t[0] + ".to " + t[1] + "))");
    }

    /**
     * A flow: the source, a scheduled PassThru that pulls it every few seconds (unless the first
     * step has a schedule of its own), the given "kind props" steps, then, unless the last step is a
     * putter, a putDirectory into out/NAME. Returns the last step's node.
     */
    public String flow(String name, String source, String... steps)
    {
        String prev = node(source.split(" ", 2)[0], "src_" + name, source.contains(" ") ? source.split(" ", 2)[1] : "");
        if (steps.length == 0 || !steps[0].contains("(schedule"))
        {
            String pull = node("PassThru", "pull_" + name, "(schedule periodic) (period 3)");
            wire(prev, pull);
            prev = pull;
        }
        for (int i = 0; i < steps.length; i++)
        {
            String[] s = steps[i].split(" ", 2);
            String n = node(s[0], "step" + i + "_" + name, s.length > 1 ? s[1] : "");
            wire(prev, n);
            prev = n;
        }
        if (!prev.startsWith("put"))
            wire(prev, node("putDirectory", "put_" + name, "(localTargetDirectory out/" + name + ")"));
        return prev;
    }

    public String nodes()
    {
        return String.join("\n", nodes);
    }

    public String connectors()
    {
        return String.join("\n", connectors);
    }
}
