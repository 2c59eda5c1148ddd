package com.ofx.repository;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): how a class's symbols or labels are drawn; here only whether they are.
 */
public class SxSymbology
{
    private boolean displayable = true;

    public void setIsDisplayable(boolean displayable)
    {
        this.displayable = displayable;
    }

    public boolean getIsDisplayable()
    {
        return displayable;
    }
}
