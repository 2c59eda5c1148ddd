package com.ofx.component;

import java.awt.Label;
import java.awt.Panel;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): the map's tool bar, here only its place above the map.
 */
public class MapToolbar extends Panel
{
    public MapToolbar()
    {
        add(new Label("Map"));
    }
}
