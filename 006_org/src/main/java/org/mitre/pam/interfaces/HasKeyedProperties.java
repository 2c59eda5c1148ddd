/*
 * Mirrors the String-keyed property access of HasProperties with AttributeKey-keyed overloads for
 * removal, multi-valued access, typed reads with defaults, and boxed or primitive writes.
 */
package org.mitre.pam.interfaces;

import org.mitre.pam.util.AttributeKey;
import org.mitre.pdif.eventParser.ValueList;

/** Defines a convenience interface for access to properties by {@link AttributeKey}.*/
public interface HasKeyedProperties extends HasProperties {

    public void removeProperty(AttributeKey propertyName);

    /** Removes the property and its remote copies*/
    public void removePropertyAndRemoteCopies(AttributeKey propertyName);

    /** 
     * @return all of the values in the property */
    public ValueList getPropertyValues(AttributeKey propertyName);

    public void setPropertyValues(AttributeKey propertyName, ValueList v);

    /**
     * The static type of the default picks the overload, so getProperty(key, 5) boxes to Integer.
     * A bare null default matches all five overloads and will not compile without a cast.
     */
    public Double getProperty(AttributeKey propertyName, Double defaultValue);

    public Boolean getProperty(AttributeKey propertyName, Boolean defaultValue);

    public String getProperty(AttributeKey propertyName, String defaultValue);

    public Integer getProperty(AttributeKey propertyName, Integer defaultValue);

    public Long getProperty(AttributeKey propertyName, Long defaultValue);

    public void setProperty(AttributeKey propertyName, Long value);

    public void setProperty(AttributeKey propertyName, String value);

    public void setProperty(AttributeKey propertyName, Boolean value);

    public void setProperty(AttributeKey key, Integer num);

    public void setProperty(AttributeKey key, Double num);

    /**
     * With a primitive argument, the primitive setters are chosen over the boxed ones, so
     * setProperty(key, 3) calls the int overload and an Integer variable calls the Integer one.
     */
    public void setProperty(AttributeKey key, long num);

    public void setProperty(AttributeKey key, boolean bool);

    public void setProperty(AttributeKey key, int num);

    public void setProperty(AttributeKey key, double num);

    public boolean isProperty(AttributeKey key);
}
