package com.ofx.geometry;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a geometry of the map's plane.
 */
public interface SxGeometryInterface
{
}
