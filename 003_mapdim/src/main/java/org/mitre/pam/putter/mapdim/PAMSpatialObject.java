package org.mitre.pam.putter.mapdim;

import com.ofx.geometry.SxGeometryInterface;
import com.ofx.repository.SxClass;
import com.ofx.repository.SxSpatialObject;

import org.mitre.pam.interfaces.Product;

/**
 * PAMSpatialObject extends 
 * 		com.ofx.repository.SxSpatialObject 
 * with additional information carried for pam translation information
 */
public class PAMSpatialObject extends SxSpatialObject
{
    /**
     * Friend-or-foe codes are stored in friendFoe for the renderer.
     */
    public static final int FRIEND_FOE_UNKNOWN = 0;
    public static final int FRIEND_FOE_FRIEND = 1;
    public static final int FRIEND_FOE_FOE = 2;
    /**
     * These names are used as SxClass names by SxClassLayer, getSxClass and the double-click
     * queries. Each map layer is named by appending "Layer".
     */
    public static final String LAYER_AIR = "pam_Air";
    public static final String LAYER_GROUND= "pam_Ground";
    public static final String LAYER_SURFACE = "pam_Surface";
    public static final String LAYER_SUBSURFACE = "pam_Subsurface";
    public static final String LAYER_SPACE = "pam_Space";
    /**
     * spatialObjProd is the product from which the spatialObject was created.
     */
    public Product spatialObjProd = null;
    /**
     * MapDIM sets these fields directly after construction. layer is always one of the LAYER_
     * constants.
     */
    public String layer = null;
    public double lat = 0.0;
    public double lon = 0.0;
    /**
     * Course is in radians and is meaningful only when hasCourse is true. MapDIM leaves it at
     * Double.MAX_VALUE otherwise.
     */
    public double course = 0.0;
    public boolean hasCourse = false;
    public int friendFoe = FRIEND_FOE_UNKNOWN;

    /**
     * Creates a new instance of PAMSpatialObject
     * @param classDef The name of the SxClass for this spatialObj;
     * @param identifier Identifier.
     */
    public PAMSpatialObject(String classDef, String identifier)
    {
        super(classDef, identifier);
    }

    /**
     * Creates a new instance of PAMSpatialObject
     * @param classDef The SxClass object for this spatialObj;
     */
    public PAMSpatialObject(SxClass classDef)
    {
        super(classDef);
    }

    /**
     * Creates a new instance of PAMSpatialObject
     * @param classDef The SxClass object for this spatialObj;
     * @param identifier Identifier.
     * @param geometry    geometry for the spatialObject.
     */
    public PAMSpatialObject(SxClass classDef,
            String identifier,
            SxGeometryInterface geometry)
    {
        super(classDef, identifier, geometry);
    }

    /**
     * Creates a new instance of PAMSpatialObject
     * @param classDef The SxClass object for this spatialObj;
     * @param identifier Identifier.
     */
    public PAMSpatialObject(SxClass classDef, String identifier)
    {
        // This is the constructor MapDIM uses. The geometry is set afterwards.
        super(classDef, identifier);
    }
}
