package com.ofx.geometry;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a rectangle of the plane given by two opposite corners.
 */
public class SxRectangle implements SxGeometryInterface
{
    private final SxDoublePoint a, b;

    public SxRectangle(SxDoublePoint a, SxDoublePoint b)
    {
        this.a = a;
        this.b = b;
    }

    public boolean contains(SxDoublePoint p)
    {
        return p.x >= Math.min(a.x, b.x) && p.x <= Math.max(a.x, b.x) && p.y >= Math.min(a.y, b.y) && p.y <= Math.max(a.y, b.y);
    }
}
