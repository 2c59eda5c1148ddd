package com.ofx.mapViewer;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): a map projection; the stand-in's plane is unprojected longitude and latitude.
 */
public class SxProjection
{
}
