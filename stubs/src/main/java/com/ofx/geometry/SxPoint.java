package com.ofx.geometry;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a point geometry.
 */
public class SxPoint implements SxGeometryInterface
{
    private final SxDoublePoint location;

    public SxPoint(SxDoublePoint location)
    {
        this.location = location;
    }

    public SxDoublePoint getLocation()
    {
        return location;
    }
}
