package com.ofx.component;

import java.awt.BorderLayout;
import java.awt.Panel;

import com.ofx.mapViewer.SxMapViewer;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): the panel that holds the map.
 */
public class MapViewer extends Panel
{
    private final SxMapViewer viewer = new SxMapViewer();

    public MapViewer()
    {
        setLayout(new BorderLayout());
        add(viewer, BorderLayout.CENTER);
    }

    public SxMapViewer getSxMapViewer()
    {
        return viewer;
    }

    /** Redraws the map. */
    public void clear()
    {
        viewer.repaint();
    }
}
