package com.ofx.mapViewer;

import java.awt.Graphics;

import com.ofx.geometry.SxDoublePoint;
import com.ofx.geometry.SxGeometryInterface;
import com.ofx.repository.SxSpatialObject;
import com.ofx.repository.SxSymbology;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): draws a layer's objects; the viewer sets each object's geometry, then asks for it to be
 * displayed at the view's scale (plane units a pixel) and translation (the plane point at the
 * top left).
 */
public interface SxRendererInterface
{
    void setGeometry(SxGeometryInterface g);

    void display(Graphics g, int x, int y, double heading, SxSymbology symDef);

    void display(Graphics g, double scale, SxDoublePoint translation, SxSymbology symDef,
                 SxSpatialObject layerKey, SxMapLayerInterface layer);

    void display(Graphics g, double scale, SxDoublePoint translation, SxSymbology symDef,
                 SxSpatialObject layerKey, SxMapLayerInterface layer, SxProjection dbProjection,
                 SxProjection mapProjection);

    void release();
}
