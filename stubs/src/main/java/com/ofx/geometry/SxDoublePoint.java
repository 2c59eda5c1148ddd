package com.ofx.geometry;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a point of the map's plane (x is longitude, y latitude, in degrees).
 */
public class SxDoublePoint
{
    public double x, y;

    public SxDoublePoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }
}
