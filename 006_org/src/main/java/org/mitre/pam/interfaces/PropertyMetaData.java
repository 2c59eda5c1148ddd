package org.mitre.pam.interfaces;

/**
 * This interface is intended to encapsulate all of the information needed
 * to store and retrieve multi-valued properties from the KeyedProperty store.
 */
public interface PropertyMetaData
{
    // several common data types are so common that they deserve shortcuts
    public static Class BOOLEAN       = java.lang.Boolean.TYPE;
    /**
     * These are the primitive classes, not the wrappers: Integer.TYPE is int.class, which is not
     * equal to Integer.class. A getDataType() compared against INTEGER therefore matches only
     * properties declared with the primitive type. BOOLEAN, declared just above, follows the same
     * rule.
     */
    public static Class INTEGER       = java.lang.Integer.TYPE;
    public static Class LONG          = java.lang.Long.TYPE;
    public static Class FLOAT         = java.lang.Float.TYPE;
    public static Class DOUBLE        = java.lang.Double.TYPE;
    /**
     * String has no primitive form, so this is String.class itself. A comparison with
     * getDataType() works the same way as for the wrapper-free constants above.
     */
    public static Class STRING        = "".getClass();

    /**
     * Returns the name of the KeyedProperty this object contains metadata for.
     *
     * @return the property name
     */

    public String getName();


    /**
     * Indicates whether the KeyedProperty corresponding to this object is multi-valued
     *
     * @return true if multi-valued, false otherwise
     */
    public boolean isMultivalued();


    /**
     * Returns the Class of the data stored in the KeyedProperty this object
     * contains metadata for.
     *
     * @return the data Class
     */
    public Class getDataType();


    /**
     * Returns an array of default values for the KeyedProperty this object
     * contains metadata for, or null if no default value exists.
     *
     * @return the default values
     */
    public Object[] getDefaultValues();


    /**
     * Returns the default value for the KeyedProperty this object contains
     * metadata for, or null if no default value exists.  If this property
     * is multi-valued, and more than one default value is available, this
     * method will return the first one returned by getDefaultValues.
     *
     * @return the default value
     */
    public Object getDefaultValue();


    /**
     * Returns an array representing the range of all possible values for the
     * KeyedProperty this object contains metadata for.  For multi-valued
     * properties, the array indicates the possible values for a single value
     * held by the property.
     *
     * @return the range of possible property values, or null if there are no
     *         constraints on value range
     */
    public Object[] getRange();


    /**
     * Returns an array of objects indicating the enumerated values
     * that the KeyedProperty this object contains metadata for is
     * allowed to have.  It will only return the actual enumerated values, not
     * any enumerated labels.  For multi-valued properties, this method indicates
     * allowable values for a single value held by the property.
     * <br><br>
     * If this property does not have an enumerated range,
     * this method returns null.
     *
     * @return the allowed values for this property, or null if property
     *         does not have enumerated range of allowable values
     */
    public Object[] getEnumeratedRange();


    /**
     * Returns a short string describing the property
     *
     * @return a short string describing the property.
     */
    public String getShortHelpString();


    /**
     * Returns true if the value represented by this property should
     * be hidden when the property values are displayed to the user
     * or logged in some other manner, such as passwords, keys,
     * etc.
     */
    public boolean isPassword();


    /**
     * Indicates whether the KeyedProperty corresponding to this object has an
     * enumerated range or has a notional range (e.g. integers from 1-10).
     * <br><br>
     * Even if the property does not have an enumerated range, getRange may not
     * return null.
     *
     * @return true if the property has an enumerated range, false otherwise
     */
    public boolean hasEnumeratedRange();
}
