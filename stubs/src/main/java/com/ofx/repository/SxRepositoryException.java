package com.ofx.repository;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt).
 */
public class SxRepositoryException extends Exception
{
    public SxRepositoryException(String message)
    {
        super(message);
    }
}
