package com.ofx.repository;

import com.ofx.geometry.SxGeometryInterface;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): an object of a class, with an identifier, a geometry and a label.
 */
public class SxSpatialObject
{
    private final SxClass sxClass;
    private final String identifier;
    private SxGeometryInterface geometry;
    private String label;

    public SxSpatialObject(String className, String identifier)
    {
        this(classNamed(className), identifier, null);
    }

    public SxSpatialObject(SxClass sxClass)
    {
        this(sxClass, null, null);
    }

    public SxSpatialObject(SxClass sxClass, String identifier)
    {
        this(sxClass, identifier, null);
    }

    public SxSpatialObject(SxClass sxClass, String identifier, SxGeometryInterface geometry)
    {
        this.sxClass = sxClass;
        this.identifier = identifier;
        this.geometry = geometry;
    }

    private static SxClass classNamed(String name)
    {
        try
        {
            return SxClass.retrieve(name);
        }
        catch (SxRepositoryException e)
        {
            return null;
        }
    }

    public SxClass getSxClass() { return sxClass; }
    public String getIdentifier() { return identifier; }
    public SxGeometryInterface getGeometry() { return geometry; }
    public void setGeometry(SxGeometryInterface geometry) { this.geometry = geometry; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
