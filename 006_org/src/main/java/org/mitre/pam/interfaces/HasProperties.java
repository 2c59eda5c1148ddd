package org.mitre.pam.interfaces;

import java.util.Enumeration;

import org.mitre.pdif.eventParser.ValueList;

/** Defines a convenience interface for access to properties.*/
public interface HasProperties {
    
    public String getProperty(String propertyName);

    public void setProperty(String propertyName, String value);

    public void removeProperty(String propertyName);
	
    /** Removes the property and its remote copies*/
    public void removePropertyAndRemoteCopies(String propertyName);
	
    /**
     *  Return all of the values of a property.
     */
    public ValueList getPropertyValues(String key);
    
    public void setPropertyValues(String key, ValueList v);

	public Enumeration getProperties ();

	public boolean getBooleanProperty(String propertyName, boolean defaultValue);

	public String getStringProperty(String propertyName, String defaultValue);

	public int getIntegerProperty(String propertyName, int defaultValue);

	public long getLongProperty(String propertyName, long defaultValue);

	public double getDoubleProperty(String propertyName, double defaultValue);

	public void setProperty(String key, boolean bool);

	public void setProperty (String key, int num);

	public void setProperty (String key, double num);

	public void setProperty(String key, long num);

	public boolean isProperty(String propertyName);

        /** Which level of dimensions is supported?
        * @param s same definition as a constant passed into getProperty
        */
	public int getCurrentDimension(String s);
	
	/** Copies a property from another object under a given name.
	 * 
	 * @param propertyName
	 * @param fromObject
	 * @param sourcePropertyName
	 * 
	 */
	public void copyPropertyFromAs (String propertyName, HasProperties fromObject, String sourcePropertyName);
	
	/** Returns the value of the property as an Object.
	* @see getPropertyValues(String)
	*/
	public Object getPropertyAsObject (String propertyName);
}
