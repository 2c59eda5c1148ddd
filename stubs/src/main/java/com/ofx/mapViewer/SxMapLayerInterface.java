package com.ofx.mapViewer;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a layer of the map.
 */
public interface SxMapLayerInterface
{
    String getName();
}
