package org.mitre.pam.interfaces;

/** These are commonly used String used to set and get values from products.  
*/

public interface BasicProductAttributes {
    
    public static final String ALTITUDE = "altitude";
    public static final String BEARING = "bearing";
    /** Value is one of the CATEGORY_ values */
    public static final String CATEGORY = "category";
    public static final String COURSE = "course";
    public static final String EMERGENCY_TYPE = "emergencyType";
    /** Value is one of the EXISTENCE_TYPE_ values*/
    public static final String EXISTENCE_TYPE = "existenceType";
    public static final String FIX_BEARING_DESCRIPTOR = "fixBearingDescriptor";
    /** Value is one of the FRIEND_OR_FOE_ values*/
    public static final String FRIEND_OR_FOE = "friendOrFoe";
    /** Value is one of the FRIEND_OR_FOE_AMPLIFICATION_ values*/
    public static final String FRIEND_OR_FOE_AMPLIFICATION = "friendOrFoeAmplification";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public final static String POINT_AMPLIFICATION = "pointAmpification";
    /** Point type*/
    public final static String POINT_TYPE = "pointType";
    /** ID of the source.
    */
    public final static String FROM = "from";
    public final static String SOURCE_TRACK_IDENTIFIER = FROM;
    /** Type of data source*/
    public final static String SOURCE_TYPE = "sourceType";
    public final static String SPEED = "speed";
    public final static String TIME = "time";
    public final static String TRACK_IDENTIFIER = "streamId";
    public final static String TRACK_QUALITY = "streamQuality";
    /** The WGS-84 X coordinate.*/
    public static final String X_POSITION_WGS84 = "xPositionWGS84";
    /** The WGS-84 X velocity.*/
    public static final String X_VELOCITY_WGS84 = "xVelocityWGS84";
    /** The WGS-84 Y coordinate.*/
    public static final String Y_POSITION_WGS84 = "yPositionWGS84";
    /** The WGS-84 Y velocity.*/
    public static final String Y_VELOCITY_WGS84 = "yVelocityWGS84";
    /** The WGS-84 Z coordinate.*/
    public static final String Z_POSITION_WGS84 = "zPositionWGS84";
    /** The WGS-84 Z velocity.*/
    public static final String Z_VELOCITY_WGS84 = "zVelocityWGS84";
    
    /*values*/
    
    /**Track is an acoustic track.*/
    public final static String CATEGORY_ACOUSTIC = "acoustic";
    /** Track is an aerial track.*/
    public final static String CATEGORY_AIR = "air";
    public final static String CATEGORY_EMERGENCY_POINT = "emergencyPoint";
    public final static String CATEGORY_EW = "eW";
    /** Track is a land point.*/
    public final static String CATEGORY_LAND_POINT = "landPoint";
    /** Track is a land track.*/
    public final static String CATEGORY_LAND_TRACK = "landTrack";
    public final static String CATEGORY_POINT = "point";
    public final static String CATEGORY_POINTER = "pointer";
    /** Track is a space track.*/
    public final static String CATEGORY_SPACE = "space";
    /** Track is a sea surface track.*/
    public final static String CATEGORY_SURFACE = "surface";
    /** Track is a subsurface track.*/
    public final static String CATEGORY_SUBSURFACE = "subsurface";
    /** Track is of unknown category.*/
    public final static String CATEGORY_UNKNOWN = "unknown";

    

    
    
    public final static String EXISTENCE_TYPE_DROP = "drop";
    public final static String EXISTENCE_TYPE_EXERCISE = "exercise";
    public final static String EXISTENCE_TYPE_EXERCISE_AND_SIMULATION = "exerciseAndSimulation";
    public final static String EXISTENCE_TYPE_REAL = "real";
    public final static String EXISTENCE_TYPE_SIMULATION = "simulation";
    
    public final static String FRIEND_OR_FOE_AMPLIFICATION_ASSUMED = "assumed";
    public final static String FRIEND_OR_FOE_AMPLIFICATION_GENERAL = "general";
    public final static String FRIEND_OR_FOE_AMPLIFICATION_PENDING = "pending";
    
    public final static String FRIEND_OR_FOE_FOE = "foe";
    public final static String FRIEND_OR_FOE_FRIEND = "friend";
    public final static String FRIEND_OR_FOE_NEUTRAL = "neutral";
    public final static String FRIEND_OR_FOE_UNKNOWN = "unknown";
    /** Link 16 tracks*/
    public final static String SOURCE_TYPE_LINK_16 = "link16";

}
