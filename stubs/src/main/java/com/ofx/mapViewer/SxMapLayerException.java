package com.ofx.mapViewer;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt).
 */
public class SxMapLayerException extends Exception
{
    public SxMapLayerException(String message)
    {
        super(message);
    }
}
