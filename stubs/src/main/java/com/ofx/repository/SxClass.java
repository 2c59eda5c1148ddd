package com.ofx.repository;

import java.util.Hashtable;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a class of map objects, one per name, with its symbology and label specification.
 */
public class SxClass
{
    private static final Hashtable classes = new Hashtable();
    private final String name;
    private final SxSymbology symbology = new SxSymbology();
    private final SxSymbology labelSpec = new SxSymbology();

    private SxClass(String name)
    {
        this.name = name;
    }

    /** The class of the name, made on first use. */
    public static synchronized SxClass retrieve(String name) throws SxRepositoryException
    {
        if (name == null) throw new SxRepositoryException("no class name");
        SxClass c = (SxClass) classes.get(name);
        if (c == null) classes.put(name, c = new SxClass(name));
        return c;
    }

    public String getName()
    {
        return name;
    }

    public SxSymbology getSymbology()
    {
        return symbology;
    }

    public SxSymbology getLabelSpec()
    {
        return labelSpec;
    }
}
