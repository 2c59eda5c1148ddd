package com.ofx.query;

import java.util.Vector;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): the objects a query found.
 */
public interface SxQueryResultInterface
{
    Vector asVector();
}
