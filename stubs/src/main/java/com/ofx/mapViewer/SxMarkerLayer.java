package com.ofx.mapViewer;

import java.awt.Point;

import com.ofx.geometry.SxDoublePoint;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): the top layer, which converts between the screen and the plane.
 */
public class SxMarkerLayer extends SxMapLayer
{
    private final SxMapViewer viewer;

    SxMarkerLayer(SxMapViewer viewer)
    {
        this.viewer = viewer;
        name = "MARKER";
    }

    public SxDoublePoint convertScreenToMap(Point p)
    {
        double scale = viewer.scale();
        return new SxDoublePoint(SxMapViewer.WEST + p.x * scale, SxMapViewer.NORTH - p.y * scale);
    }

    /** The plane is not projected, so map and data base coordinates are the same. */
    public boolean getMapProjectionEnabled()
    {
        return false;
    }

    public void convertMapToDB(SxDoublePoint p)
    {
    }
}
