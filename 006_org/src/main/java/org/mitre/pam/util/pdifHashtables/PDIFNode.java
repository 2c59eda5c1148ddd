/*
 * A named, typed graph node that keeps a list of PDIFConn connections and passes every property
 * read and write on to a wrapped HasProperties object. Writes through setProperty,
 * setPropertyValues and removePropertyAndRemoteCopies, and also rename, set the changed flag.
 * Callers read that flag with isChanged and clear it with setChanged. Name and type are kept
 * interned so that other code can compare them by reference.
 */
package org.mitre.pam.util.pdifHashtables;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pdif.eventParser.ValueList;

public class PDIFNode implements HasProperties, Cloneable
{
  Object peer;
  protected String name;
  protected String type;
  protected boolean changed;

  protected HasProperties	attributes;

  /**
   * putConn appends without checking for duplicates, and removeConn drops only the first equal
   * entry, as Vector does.
   */
  protected Vector connections = new Vector(5);

  /**
   * Name and type are interned here as in the setters, which reference
   * comparisons in PDIFConn depend on.
   */
  public PDIFNode(String type, String name, HasProperties attributes)
  {
    this.attributes = attributes;

    this.name = (name == null) ? null : name.intern();
    this.type = (type == null) ? null : type.intern();
  }

  public void removeConn(PDIFConn conn) {
    connections.removeElement(conn);
  }

  public void putConn(PDIFConn value) {
    connections.addElement(value);
  }

  public Enumeration connections() {
    return connections.elements();
  }

  /**
   * Copies each key of otherNode under the same key straight into the wrapped attributes, not
   * through this node's setProperty, and leaves connections alone.
   */
  public void copyAttributesNotConnections(PDIFNode otherNode) {
    Enumeration keys = otherNode.attributes.getProperties();
    String key;
    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      attributes.copyPropertyFromAs(key, otherNode, key);
    }
  }

  public void setChanged(boolean f) {
    changed = f;
  }

  public boolean isChanged() {
    return changed;
  }

  /**
   * Unlike rename, this does not mark the node changed.
   */
  public void setName(String name) {
    this.name = name.intern();
  }

  public void rename(String name) {
    this.name = name.intern();
    changed = true;
  }

  public String getName()
  {
    return name;
  }

  public void setType(String type) {
    this.type = type.intern();
  }

  public void setPeer(Object peer) {
    this.peer = peer;
  }

  public Object getPeer() {
    return peer;
  }

  public String getType()
  {
    return type;
  }

  public HasProperties getAttributes()
  {
    return attributes;
  }

  public String getProperty(String propertyName) 
  {
    return attributes.getProperty(propertyName);
  }

  public Object getPropertyAsObject(String propertyName) 
  {
    return attributes.getPropertyAsObject(propertyName);
  }

  public int getCurrentDimension(String propertyName) 
  {
    return attributes.getCurrentDimension(propertyName);
  }

  public void copyPropertyFromAs(String fromName, HasProperties fromOther, String newName) 
  {
    // Values with more than one dimension are copied as a whole ValueList, which always marks a
    // change. A single value goes through setProperty and marks a change only if it differs.
    if (fromOther.getCurrentDimension(fromName) > 1)
      setPropertyValues(newName, fromOther.getPropertyValues(fromName));
    else
      setProperty(newName, fromOther.getProperty(fromName ));
  }

  /**
   * The write is skipped when the stored value already equals the new one, so changed keeps its
   * old value. For example, setting "a" to "1" twice marks the node only the first time.
   */
  public void setProperty(String propertyName, String value) 
  {
    String currentValue = attributes.getProperty(propertyName);
    if (currentValue == null || !currentValue.equals(value))
    {
      changed = true;
      attributes.setProperty(propertyName, value);
    }
  }

  /**
   * Unlike removePropertyAndRemoteCopies, this leaves the changed flag untouched.
   */
  public void removeProperty(String property) {
    attributes.removeProperty(property);
  }


  /** Stores the primitive value as its String form.
   *
   * @param property The name of the property to set.
   * @param value Boolean value to set under that name (as String "true" or "false") .
   */
  public void setProperty(String property, boolean value) {
    setProperty(property, value ? "true" : "false");
  }
  /**
   * Numbers use each type's standard toString, so an int 3 is stored as "3" and a double 3 as
   * "3.0". As with the String form, a change is marked only when the text differs.
   */
  public void setProperty(String property, int value) {
    setProperty(property, Integer.toString(value));
  }

  public void setProperty(String property, double value) {
    setProperty(property, Double.toString(value));
  }

  public void setProperty(String property, long value) {
    setProperty(property, Long.toString(value));
  }

  public void removePropertyAndRemoteCopies(String property) {
    changed = true;
    attributes.removePropertyAndRemoteCopies(property);
  }

  public ValueList getPropertyValues(String propertyName) 
  {
    return attributes.getPropertyValues(propertyName);
  }

  /**
   * Always marks the node changed, even when the values match those already stored.
   */
  public void setPropertyValues(String propertyName, ValueList values) 
  {
    changed = true;
    attributes.setPropertyValues(propertyName, values);
  }

  public Enumeration getProperties()
  {
    return attributes.getProperties();
  }

  public boolean getBooleanProperty(String property, boolean defaultValue)
  {
    return attributes.getBooleanProperty(property, defaultValue);
  }

  public String getStringProperty(String property, String defaultValue)
  {
    return attributes.getStringProperty(property, defaultValue);
  }

  public boolean isProperty(String propertyName)
  {
    return attributes.isProperty(propertyName);
  }

  public int getIntegerProperty(String property, int defaultValue)
  {
    return attributes.getIntegerProperty(property, defaultValue);
  }

  public long getLongProperty(String property, long defaultValue)
  {
    return attributes.getLongProperty(property, defaultValue);
  }

  public double getDoubleProperty(String property, double defaultValue)
  {
    return attributes.getDoubleProperty(property, defaultValue);
  }
}
