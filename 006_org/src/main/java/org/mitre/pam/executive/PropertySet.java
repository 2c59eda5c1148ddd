package org.mitre.pam.executive;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.MementoEvent;
import org.mitre.pam.interfaces.MementoListener;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.AttributeKey;
import org.mitre.pam.util.SortedHash;
import org.mitre.pdif.eventParser.ValueList;

/**
 * A set of name/value pairs and associated methods. Values are single
 * strings or value lists. The set may include the record UID.
 */
public class PropertySet
    implements Memento, Serializable
{
    /**
     * Transient, like parentKind, parentId and dictionary: only list is serialized, so after
     * deserialization these are null until setParentInfo, useDictionary or addMementoListener is
     * called again.
     */
    private transient Vector listeners;
    private transient String parentKind;
    private transient String parentId;

    private SortedHash list = new SortedHash();
    private transient IDictionary dictionary;

    /** a distinctive value for deleted values */
    public static final String DELETED = "*1*~DELETED~*2*-*@kJd*";
    /**
     * Shared instance returned by getPropertyValues for any empty-string value, so callers get the
     * same list object each time.
     */
    private static final ValueList emptyStringValueList
            = new ValueList("");
    protected static final ValueList DELETED_VALUE_LIST =
        new ValueList(DELETED);
    /**
     * Seeded from the clock, so generated uids differ between runs and are not reproducible.
     */
    static Random rand = new Random(System.currentTimeMillis());
    private static Reporter reporter;

    protected Hashtable addOn;

    private PropertySet(){}

    /**
     * Creates a new property set.
     *
     * @param parentKind the kind value for the property set parent entity
     * @param parentId the identifier value for the property set parent entity
     * @param reporter responsible for fatal error reports
     */
    public PropertySet(String parentKind, String parentId,
            Reporter reporter)
    {
        // reporter is static, so each new set replaces the reporter used by every PropertySet
        // instance.
        this.reporter = reporter;
        setParentInfo(parentKind, parentId);
    }

    /**
     * Rejects null or empty kind or id, then recomputes the uid from them; a uid forced earlier by
     * setUid is overwritten if it differs.
     */
    public final void setParentInfo(String parentKind, String parentId)
    {
        if (parentKind == null || parentId == null
            || parentKind.length() == 0 || parentId.length() == 0)
        {
            throw new IllegalArgumentException(
                new StringBuffer("kind=")
                    .append(parentKind).append(", id=")
                    .append(parentId).toString()
            );
        }
        this.parentKind = parentKind;
        this.parentId = parentId;
        deriveUidFromParent();
    }

    /**
     * Returns the associated parent kind value
     */
    public final String getParentKind(){return parentKind;}

    /**
     * Returns the associated parent id value
     */
    public final String getParentId(){return parentId;}

    /**
     * Uses the specified dictionary. Fails if a different dictionary
     * is already in use.
     *
     * @param dictionary the new dictionary
     */
    public void useDictionary(IDictionary dictionary)
    {
        // Passing the dictionary already in use is a no-op.
        if (dictionary == this.dictionary){return;}
        if (this.dictionary != null)
        {
            throw new RuntimeException(
                new StringBuffer("Attempt to replace dictionary \"")
                    .append(this.dictionary.getDictionaryName())
                    .append("\" with dictionary \"")
                    .append(dictionary.getDictionaryName())
                    .append("\"").toString()
            );
        }
        // The hash adopts the dictionary before the field is set, so if that call throws, this set
        // keeps no dictionary.
        list.useDictionary(dictionary);
        this.dictionary = dictionary;
    }

    /**
     * Verifies derived uid matches objects internal uid or adds
     * a new one if no internal uid exists.
     */
    private void deriveUidFromParent()
    {
        String suggestedUid = makeId(parentKind, parentId);
        String existingUid = getUid();
        // Only writes when the value changes, so repeating setParentInfo with the same kind and id
        // fires no event.
        if (existingUid == null || !existingUid.equals(suggestedUid))
        {
            setUid(suggestedUid);
        }
    }

    /**
     * Generates a uid independent of any ids associated with connected
     * entities. It is not guaranteed unique.
     * @return the generated uid
     */
    public static String generateUid()
    {
        long id = rand.nextLong();
        // Negated so the text normally has no sign. Long.MIN_VALUE negates to itself and keeps its
        // minus sign; zero gives "0".
        return Long.toString(id > 0?id:-id);
    }

    /**
     * Sets the associated record's uid attribute value.
     * Ordinarily, the uid is derived from the parent kind and id.
     * However, such derived uids are not guaranteed to be unique.
     * This method forces a given uid.
     * @param uid the new uid
     * @see #getUid
     */
    public void setUid(String uid)
    {
        list.put("mementoUid", uid);
        // Old value is passed as null, so listeners get an event even if the uid is unchanged.
        firePropertyChange("mementoUid", null, uid);
    }

    /**
     * Returns the associated record's uid attribute value
     * @return the uid
     * @see #setUid
     */
    public String getUid()
    {
        return getProperty("mementoUid");
    }

    /**
     * Adds the specified property, overwriting any prior property with the
     * same name.
     * @param property the property name
     * @param value the property value
     * @see #removeProperty
     * @see #getProperty
     * @see #removePropertyAndRemoteCopies
     * @see #setPropertyValues
     * @see #getPropertyValues
     */
    public void setProperty(String property, String value)
    {
        if (value == null || property == null)
        {
            String errs = new StringBuffer("offensive (property, value) = (")
                    .append(property)
                    .append(", ").append(value).append(")").toString();
            String memUid = getProperty("mementoUid");
            if (memUid != null)
            {
                errs = new StringBuffer(errs)
                    .append("\n related mementoUid = ").append(memUid)
                    .toString();
            }
            throw new IllegalArgumentException(errs);
        }
        // Identity comparison: only an interned "mementoUid", such as a literal, is routed to
        // setUid; any other instance with that text is stored as an ordinary property.
        if (property == "mementoUid")
        {
            setUid(value);
        }
        else
        {
            // Without listeners the old value is not looked up, since no event will be fired.
            if (!hasListeners())
            {
                // Keys are interned before storing, keeping them identical to literals used in
                // identity checks such as the one above.
                list.put(property.intern(), value);
            }
            else
            {
                Object oldValue = list.get(property);
                list.put(property.intern(), value);
                firePropertyChange(property, oldValue, value);
            }
        }
    }

    /**
     * Returns the property value associated with the specified property name,
     * or null if absent or deleted.
     */
    private Object internGet(String property)
    {
        Object prop = list.get(property);
        // Deleted markers hold the DELETED text, stored by removePropertyAndRemoteCopies; they are
        // compared by value, so they read as absent even after deserialization.
        if (prop == null || DELETED.equals(prop))
        {
            return null;
        }
        return prop;
    }

    public Object getPropertyAsObject(String property)
    {
        return internGet(property);
    }

    /**
     * Returns the property value associated with the specified property name.
     * @param property the property name
     * @return the property value
     * @see #setProperty
     */
    public String getProperty(String property)
    {
        Object prop = internGet(property);
        return prop == null?null:prop.toString();
    }

    /**
     * Adds the multi-valued property, overwriting any prior property with the
     * same name. Values are retrieved in the order specified.
     * @param property the property name
     * @param value property values, in order
     * @see #getPropertyValues
     * @see #setProperty
     * @see #getProperty
     * @see #removeProperty
     * @see #removePropertyAndRemoteCopies
     */
    public void setPropertyValues(String property, ValueList value)
    {
        // Unlike setProperty, this fires an event even when no listener exists; firePropertyChange
        // returns early in that case.
        if (value == null || property == null){throw new IllegalArgumentException();}

        Object oldValue = list.get(property);
        if (property == "mementoUid")
        {
            // A multi-valued uid is reported and not stored.
            reporter.assert_(false, "Illegal attempt to add multivalued uid",
                null, null, null);
        }
        else
        {
            // A one-element list is stored as a plain String, so getProperty returns it directly
            // and getCurrentDimension reports 1. The element must be a String or the cast fails.
            // An empty list is stored as a ValueList with dimension 0.
            if (value.size() == 1)
            {
                String sval = (String)value.elementAt(0);
                list.put(property.intern(), sval);
                firePropertyChange(property, oldValue, sval);
            }
            else
            {
                list.put(property.intern(), value);
                firePropertyChange(property, oldValue, value);
            }
        }
    }

    /**
     * Returns the property values associated with the specified property
     * name. On return, values are retrieved in the same order they
     * were specified in a prior call to setPropertyValues().
     * @param property the property name
     * @return the property values
     * @see #setPropertyValues
     */
    public ValueList getPropertyValues(String property)
    {
        // Reads the raw entry, so a deleted property returns DELETED_VALUE_LIST here, unlike
        // getProperty, which returns null.
        Object val = list.get(property);
        if (val == null)
        {
            return ValueList.EMPTY_VALUE_LIST;
        }
        if (DELETED.equals(val))
        {
            return DELETED_VALUE_LIST;
        }
        else if (val instanceof ValueList)
        {
            // The stored list object itself is returned, not a copy.
            return (ValueList)val;
        }
        else if (val instanceof String)
        {
            String sval = (String)val;
            // An empty string yields the shared empty-string list; any other string yields a new
            // one-element list on each call.
            if (sval.length() > 0)
            {
                return new ValueList(sval);
            }
            else
            {
                return emptyStringValueList;
            }
        }
        else
        {
            // Any value other than a String or ValueList is reported, and an empty list is
            // returned.
            reporter.assert_(false,
                "Request for ", property.toString(), " resulted in illegal value type - ",
                val.toString()
            );
            return ValueList.EMPTY_VALUE_LIST;
        }
    }

    /**
     * Returns the current dimension of the specified property
     * @param property the property name
     * @return the current dimension
     */
    public int getCurrentDimension(String property)
    {
        Object val = list.get(property);
        if (val == null)
        {
            return 0;
        }
        // Deleted markers count as dimension 0; any String, even an empty one, counts as 1.
        if (DELETED.equals(val))
        {
            return 0;
        }
        else if (val instanceof String)
        {
            return 1;
        }
        else if (val instanceof ValueList)
        {
            return ((ValueList)val).size();
        }
        else
        {
            reporter.assert_(false,
                "Request for ", property.toString(), " resulted in illegal value type - ",
                val.toString()
            );
            return 0;
        }
    }

    /**
     * Copies the specified property value from the specified object, with the
     * new specified name
     * @param fromName the existing property name
     * @param fromOther the object containing the existing property
     * @param newName the new property name
     */
    public void copyPropertyFromAs
        (String fromName, HasProperties fromOther, String newName)
    {
        // Dimension 0 or 1 is copied as a single string, more as a value list; an absent or
        // deleted source removes the copy.
        if (fromOther.getCurrentDimension(fromName) > 1)
        {
            setPropertyValues(newName, fromOther.getPropertyValues(fromName));
        }
        else
        {
            String value = fromOther.getProperty(fromName);
            if (value == null){removeProperty(newName);}
            else{setProperty(newName, value);}
        }

    }

    /**
     * Returns a property enumeration.
     * @see #removeProperty
     * @see #removePropertyAndRemoteCopies
     */
    public Enumeration getProperties()
    {
        return new PSEnumerator(); // filters out "DELETED" values
    }

    /**
     * Removes the specified property, if present.
     * @param property the property name
     * @see #getProperty
     * @see #setProperty
     */
    public void removeProperty(String property)
    {
        // Removes the entry outright, leaving no marker. If the property was absent, listeners
        // still get an event with both old and new values null.
        firePropertyChange(property, list.remove(property), null);
    }

    /**
     * Removes the specified property, if present ... maintaining a dummy entry
     * to indicate deletion.
     * @param property the property name
     * @see #getProperty
     * @see #setProperty
     * @see #getProperties
     * @see #removeProperty
     */
    public void removePropertyAndRemoteCopies(String property)
    {
        // Keeps the key with the DELETED marker: getProperty and isProperty treat it as absent,
        // but size, keys and containsKey still count it, and getPropertyValues returns
        // DELETED_VALUE_LIST.
        Object oldValue = list.put(property.intern(), DELETED);
        firePropertyChange(property, oldValue, null);
    }

      /**
       * Builds a short uid from kind and id. For example, kind "Track" (under 6 chars, kept whole)
       * and id "abcdefghijkl" (12 chars, skip 2) sample a, c, e, g, i, then add j, k, l, giving
       * "Trackacegijkl". Kind chars are never lowercased; ids under 6 chars are appended
       * unchanged.
       */
      private String makeId(String kind, String id)
      {
        StringBuffer str = new StringBuffer(20);
        // append the whole kind if shorter than 6 chars,
        // otherwise its chars 0, 2, 4 and 5
        if (kind.length() < 6){str.append(kind);}
        else
        {
          str.append(kind.charAt(0));
          str.append(kind.charAt(2));
          str.append(kind.charAt(4));
          str.append(kind.charAt(5));
        }
        int idLength = id.length();
        // A 6-char id has skip 1, so every char is taken once: three in the first loop, three in
        // the second.
        if (idLength >= 6)
        {
          // sample every skip-th char before the last 3, then append the last 3;
          // non-alphanumeric chars become 'x'
          int skip = idLength / 6;
          if (skip < 1){skip = 1;}
          for (int i = 0; i < idLength - 3; i += skip)
          {
            char c = id.charAt(i);
            c = Character.toLowerCase(c);
            if (Character.isLetterOrDigit(c)){str.append(c);}
            else{str.append('x');}
          }
          for (int i = idLength - 3; i < idLength; ++i)
          {
            char c = id.charAt(i);
            c = Character.toLowerCase(c);
            if (Character.isLetterOrDigit(c)){str.append(c);}
            else{str.append('x');}
          }
        }
        else{str.append(id);}
        return str.toString();
      }

       private void firePropertyChange
        (String propertyName, Object oldValue, Object newValue)
      {
        Vector targets;
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners during dispatch without affecting this round.
        synchronized(this)
        {
            if (!hasListeners())
            {
              return;
            }
            targets = (Vector)listeners.clone();
        }
        // A change to an equal value is suppressed; a null old value always fires.
        if (oldValue != null && oldValue.equals(newValue)){return;}
        MementoEvent evt = new MementoEvent
            (this, propertyName, oldValue, newValue);
        for (int i = 0; i < targets.size(); i++)
        {
            MementoListener target = (MementoListener)targets.elementAt(i);
            target.propertyChange(evt);
        }
      }

     /**
     * Adds the specified listener
     * @param listener the new listener
     * @see #removeMementoListener
     */
    public synchronized void addMementoListener(MementoListener listener)
    {
        if (listeners == null)
        {
            // The vector is never reset to null, so once a listener is added hasListeners stays
            // true even after all are removed.
            listeners = new Vector();
        }
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
    }

    /**
     * Removes the specified Listener
     * @param listener the listener to remove
     * @see #addMementoListener
     */
    public synchronized void removeMementoListener(MementoListener listener)
    {
        if (listeners == null) {
            return;
        }
        listeners.removeElement(listener);
    }

//---------------------------------------------------
// The following methods are used to get and set keys that correspond to
// Boolean, Integer, Long, and Double attributes.
//---------------------------------------------------

    /**
     * Returns a boolean property value associated with the specified
     * property name
     * @param property the property name
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public boolean getBooleanProperty(String property, boolean defaultValue)
    {
        // Any string other than "true" (case ignored) reads as false; other value types, such as a
        // ValueList, return the default.
        boolean result = defaultValue;
        Object prop = internGet(property);
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof Boolean)
        {
            result = ((Boolean)prop).booleanValue();
        }
        else if (prop instanceof String)
        {
            result = prop.toString().equalsIgnoreCase("true");
        }
        return result;
    }

    /**
     * Returns a String property value associated with the specified key
     * @param property the property name
     * @param defaultValue the default value to return if the attribute not found
     * @return the property value
     * @see #setProperty
     */
    public String getStringProperty(String property, String defaultValue)
    {
        Object prop = internGet(property);
        return prop == null?defaultValue:prop.toString();
    }

    /**
     * Returns an indication as to whether an attribute with the specified
     * name is present in the set.
     */
    public boolean isProperty(String propertyName)
    {
        return internGet(propertyName) != null;
    }

    /**
     * Returns an int property value associated with the specified key
     * @param property the property name
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public int getIntegerProperty(String property, int defaultValue)
    {
        Object prop = internGet(property);
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof java.lang.Number)
        {
            // Numbers are narrowed by intValue, so a fractional value is truncated; strings that
            // fail to parse return the default.
            return ((Number)prop).intValue();
        }
        try
        {
            return Integer.parseInt(prop.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Returns a long property value associated with the specified key
     * @param property the property name
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public long getLongProperty(String property, long defaultValue)
    {
        Object prop = internGet(property);
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof java.lang.Number)
        {
            return ((Number)prop).longValue();
        }
        try
        {
            return Long.parseLong(prop.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Returns a double property value associated with the specified key
     * @param property the property name
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public double getDoubleProperty(String property, double defaultValue)
    {
        Object prop = internGet(property);
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof java.lang.Number)
        {
            return ((Number)prop).doubleValue();
        }
        try
        {
            // Double.valueOf also accepts forms such as "1e3" and "NaN".
            return Double.valueOf(prop.toString()).doubleValue();
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Uses the specified String object to store the specified boolean property
     * value.
     * @param property the property name
     * @see #getProperty
     */
    public void setProperty(String property, boolean value)
    {
        // Stored as "true" or "false", so the boolean getters read it back.
        setProperty(property, value?"true":"false");
    }

    // used to store int property values
    public void setProperty(String property, int value)
    {
        // Numeric values are stored as decimal text and parsed back by the numeric getters.
        setProperty(property, Integer.toString(value));
    }

    // used to store double property values
    public void setProperty(String property, double value)
    {
        setProperty(property, Double.toString(value));
    }

    // used to store long property values
    public void setProperty(String property, long value)
    {
        setProperty(property, Long.toString(value));
    }

    // convenience methods
    /**
     * Returns the # of attributes in the set
     * @return the attribute set size
     */
    public int size(){return list.size();}

    /**
     * Returns an enumeration for the attribute set
     * @return the enumeration
     * @see #containsKey
     */
    public Enumeration keys(){return list.keys();}

    /**
     * Returns an indication as to whether the attribute set contains
     * the specified key
     * @param key the attribute key
     * @return a bit indication key-presence (true) or not (false)
     * @see #keys
     */
    public boolean containsKey(Object key){return list.get(key) != null;}

    /**
     * True once a listener vector exists, even if it is empty.
     */
    protected final boolean hasListeners(){return listeners != null;}

    // AttributeKey interface:

    public void removeProperty(AttributeKey propertyKey){removeProperty(propertyKey.toString());}

    public void removePropertyAndRemoteCopies(AttributeKey propertyKey)
    {
        removePropertyAndRemoteCopies(propertyKey.toString());
    }

    public ValueList getPropertyValues(AttributeKey propertyKey)
    {
        return getPropertyValues(propertyKey.toString());
    }

    public void setPropertyValues(AttributeKey propertyKey, ValueList values)
    {
        setPropertyValues(propertyKey.toString(), values);
    }

    /**
     * Returns a property value for the specified key
     * @param propertyKey the property key
     * @param defaultValue the default value to return if the attribute not found
     * @return the property value
     * @see #setProperty
     */
    public Boolean getProperty(AttributeKey propertyKey, Boolean defaultValue)
    {
        Boolean result = defaultValue;
        Object prop = internGet(propertyKey.toString());
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof Boolean)
        {
            result = (Boolean)prop;
        }
        else if (prop instanceof String)
        {
            // Only "true" (case ignored) maps to TRUE.
            result = prop.toString().equalsIgnoreCase("true")?Boolean.TRUE:Boolean.FALSE;
        }
        return result;
    }

    /**
     * Returns a string property value for the specified key
     * @param propertyKey the property key
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public String getProperty(AttributeKey propertyKey, String defaultValue)
    {
        Object prop = internGet(propertyKey.toString());
        return prop == null?defaultValue:prop.toString();
    }

    /**
     * Returns an int property value for the specified key
     * @param propertyKey the property key
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public Integer getProperty(AttributeKey propertyKey, Integer defaultValue)
    {
        Object prop = internGet(propertyKey.toString());
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof Integer)
        {
            return (Integer)prop;
        }
        else if (prop instanceof java.lang.Number)
        {
            return new Integer(((Number)prop).intValue());
        }
        try
        {
            return new Integer(prop.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Returns a long property value for the specified key
     * @param propertyKey the property key
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public Long getProperty(AttributeKey propertyKey, Long defaultValue)
    {
        Object prop = internGet(propertyKey.toString());
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof Long)
        {
            return (Long)prop;
        }
        else if (prop instanceof java.lang.Number)
        {
            return new Long(((Number)prop).longValue());
        }
        try
        {
            return new Long(prop.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Returns a double property value for the specified key
     * @param propertyKey the property key
     * @param defaultValue the default value to return if the key not found
     * @return the property value
     * @see #setProperty
     */
    public Double getProperty(AttributeKey propertyKey, Double defaultValue)
    {
        Object prop = internGet(propertyKey.toString());
        if (prop == null)
        {
            return defaultValue;
        }
        else if (prop instanceof Double)
        {
            return (Double)prop;
        }
        else if (prop instanceof java.lang.Number)
        {
            return new Double(((Number)prop).doubleValue());
        }
        try
        {
            return new Double(prop.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Sets a String property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, String value)
    {
        setProperty(propertyKey.toString(), value);
    }

    /**
     * Sets a Boolean property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, Boolean value)
    {
        // value must not be null; unboxing it would throw NullPointerException.
        setProperty(propertyKey.toString(), value.booleanValue());
    }

    /**
     * Sets an Integer property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, Integer value)
    {
        setProperty(propertyKey.toString(), value.intValue());
    }


    /**
     * Sets a Double property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, Double value)
    {
        setProperty(propertyKey.toString(), value.doubleValue());
    }

    /**
     * Sets a Long property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, Long value)
    {
        setProperty(propertyKey.toString(), value.longValue());
    }

    /**
     * Sets a primitive boolean property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, boolean value)
    {
        // Delegates to the String-keyed overload chosen by the static type of value, which stores
        // text.
        setProperty(propertyKey.toString(), value);
    }

    /**
     * Sets a primitive integer property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, int value)
    {
        setProperty(propertyKey.toString(), value);
    }

    /**
     * Sets a primitive double property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, double value)
    {
        setProperty(propertyKey.toString(), value);
    }

    /**
     * Sets a primitive long property value for the specified key
     * @param propertyKey the property key
     * @param value the property value
     * @see #getProperty
     */
    public void setProperty(AttributeKey propertyKey, long value)
    {
        setProperty(propertyKey.toString(), value);
    }

    public boolean isProperty(AttributeKey propertyKey)
    {
        return isProperty(propertyKey.toString());
    }

    /**
     * Enumerates the property names, skipping deleted entries.
     */
    class PSEnumerator implements Enumeration
    {
        /**
         * Look-ahead enumerator: next holds the next live property name, and null means the end.
         */
        Enumeration e;
        Object next;

        /**
         * Advances once up front so hasMoreElements is correct before the first nextElement.
         */
        PSEnumerator(){e = list.keys();advance();}

        public boolean hasMoreElements(){return next != null;}

        public Object nextElement()
        {
            Object ret = next;
            advance();
            return ret;
        }

        private void advance()
        {
            do
            {
                if (e.hasMoreElements())
                {
                    next = e.nextElement();
                }
                else
                {
                    next = null;
                }
            }
            while (next != null && PropertySet.this.internGet((String)next) == null);
        }
    }

    /**
     * @return Returns the list.
     */
    final SortedHash getSortedHash(){return list;}

}
