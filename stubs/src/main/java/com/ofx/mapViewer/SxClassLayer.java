package com.ofx.mapViewer;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): the layer of the objects of one class.
 */
public class SxClassLayer extends SxMapLayer
{
    final String className;

    public SxClassLayer(String className)
    {
        this.className = className;
    }
}
