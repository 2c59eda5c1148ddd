package com.ofx.mapViewer;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a layer drawn by its renderer.
 */
public class SxMapLayer implements SxMapLayerInterface
{
    String name;
    SxRendererInterface renderer;

    public void setRenderer(SxRendererInterface renderer)
    {
        this.renderer = renderer;
    }

    public String getName()
    {
        return name;
    }
}
