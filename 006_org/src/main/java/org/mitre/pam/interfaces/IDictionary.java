package org.mitre.pam.interfaces;

import java.util.Enumeration;

import org.mitre.pam.util.AttributeKey;

/** Dictionaries define PDIF syntax used to create {@link Memento}s and {@link Product}s.
 *
 */
public interface IDictionary {

    /** @return the name of the dictionary*/
    String getDictionaryName();

    /** Look up the data type of a property.
     * @param propertyName
     * @return the Class of the property
     */
    Class getDataType(String propertyName);

    /** Look up the data type of a property by key.*/
    Class getDataType(AttributeKey k);

    /** Defines a property for the dictionary.*/
    void defineProperty(AttributeKey k, Class type);

    /** Defines a property for the dictionary.
     * @see AttributeKey*/
    void defineProperty(String property, Class type);

    /** @returns the names of the defined properties.*/
    Enumeration getNames();

    /**Is this dictionary empty?
    */ 
    boolean isEmpty();

    /** This is a quick check to see if the property has been defined in dictionary properties.

     * @param name
     */
    public boolean propertyExists (String name);
    
    /** Make a non-cached key for use in the contained {@link IDictionary}*/
    AttributeKey makeAttributeKey(String propertyName, Class expectedClass);
}
