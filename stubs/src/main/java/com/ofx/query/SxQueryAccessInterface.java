package com.ofx.query;

import com.ofx.repository.SxSpatialObject;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): the map's set of objects, that objects are added to.
 */
public interface SxQueryAccessInterface
{
    void add(SxSpatialObject object);
}
