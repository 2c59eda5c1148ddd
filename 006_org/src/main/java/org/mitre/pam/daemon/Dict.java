package org.mitre.pam.daemon;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.PropertyMetaData;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pam.util.AttributeKey;

/**
 * A memo agent that maps property names to indexes and data types.
 *
 */
public final class Dict extends Memo implements IDictionary, Serializable {
    private static final String BOOLEAN = "B";
    private static final String INTEGER = "I";
    public static final String LONG = "L";
    public static final String FLOAT = "F";
    public static final String DOUBLE = "D";
    public static final String STRING = "S";
    public static final String PAM_ALIAS = "dictionary";
    public static final String USED_INDEX_COUNT = "usedIndexCount";
    public static final String TYPE_OF_NAME_PREFIX = "TYPE$_";
    public static final String INDEX_OF_NAME_PREFIX = "IND$_";

    /**
     * -1 means no index has been handed out. Otherwise this is the highest index used, mirrored in
     * the memento under usedIndexCount.
     */
    private int uIndexCount = -1;

    /**
     * Throws {@link IllegalArgumentException} if a name is given; otherwise
     * behaves like {@link #Dict()}.
     */
    public Dict(String dummy) {
        // The constructor accepts only null; any name given here is rejected.
        if (dummy != null) {
            throw new IllegalArgumentException(
                    "Need non-null dictionary name in constructor");
        }
        clearUsedIndexCount();
    }

    private synchronized void clearUsedIndexCount() {
        uIndexCount = -1;
        getMemento().setProperty(USED_INDEX_COUNT, uIndexCount);
        // Marks the dictionary as non-persistent whenever the count is reset.
        getMemento().setProperty("meta_persistentAgent", false);
    }

    private synchronized void incrementUsedIndexCount() {
        // Incremented before the new index is read. Starting from -1, the first three names get
        // indexes 0, 1 and 2, leaving the count at 2.
        uIndexCount++;
        getMemento().setProperty(USED_INDEX_COUNT, uIndexCount);
    }

    /**
     * Calls {@link Memo#Memo() Memo()}
     */
    public Dict() {
        super();
        clearUsedIndexCount();
    }

    /**
     * Returns our name (same as our ID).
     *
     * @return My name
     */
    public String getDictionaryName() {
        return this.getId();
    }

    /**
     * Return the index (number) associated with that property in the dictionary.
     *
     * @param propertyName The property (name)
     * @return The index associated with the property
     * @see #setProperty
     */
    public int getIndexByName(String propertyName) {
        return getIndexInternal(propertyName, null);
    }

    /**
     * If the property name exists, return the associated index (number).<br>
     * Otherwise create a new index for this property with the given type.<br>If the type was declared,
     * assert that the description matches what we already have.  Return an index (number) for this property.
     *
     * @param propertyName Property (name)
     * @param type         Type code, or null if the type is not declared.
     * @return The property's index.
     */
    private int getIndexInternal(String propertyName, String type) {
        if (propertyName == null) {
            throw new IllegalArgumentException("propertyName cannot be null");
        }
        // For example, the name "color" is stored as "IND$_color", with its index as the value.
        String indexString = INDEX_OF_NAME_PREFIX + propertyName;
        int index = getIntegerProperty(indexString, -1);
        // A new name always gets the next index. Its type is recorded only if the type was
        // declared in code.
        if (index == -1) {
            incrementUsedIndexCount();
            index = getUsedIndexCount();
            getMemento().setProperty(indexString, index);
            if (type != null) {
                getMemento().setProperty(TYPE_OF_NAME_PREFIX + propertyName,
                                         type);
            }
        } else {//the property already exists - verify the type if it was declared programmatic, skip if PAM Markup
            if (type != null) {  //type only has a known value if declared in code, not via PAM
                String typeString = TYPE_OF_NAME_PREFIX + propertyName;
                String existingType = getProperty(typeString);
                // The name exists, for example from markup, but has no type yet, so the declared
                // type is stored.
                if (existingType == null) {
                    getMemento().setProperty(typeString, type);
                } else if (!existingType.equals(type)) {
                    // On a conflict the stored type wins; the request only raises an assertion.
                    assert_(false, "The requested property type '" + type +
                                       "' for property '" + propertyName,
                            "' conflicts with the existing type of '",
                            existingType, "', the type was not changed");
                } //else ...it is a match already so there is no need for action!
            }
        }
        return index;
    }

    /**
     * Define strictly in code,  this method calls {@link #defineProperty(String, Class)}
     * See also {@link #getDataType(String) getDataType}
     *
     * @param property Key
     * @param type     Java Class type
     * @see org.mitre.pam.util.AttributeKey
     */
    public void defineProperty(AttributeKey property, Class type) {
        defineProperty(property.toString(), type);
    }

    /**
     * Define strictly in code: registers the property with the type code matching the given class;
     * unknown classes are treated as String.
     * See also {@link #getDataType(String) getDataType}
     *
     * @param property Property name
     * @param type     Java Class type
     */
    public void defineProperty(String property, Class type) {
        // Unknown classes end up as STRING after the assertion below.
        String internalType = STRING;
        if (type == PropertyMetaData.STRING) {
            internalType = STRING;
        } else if (type == PropertyMetaData.BOOLEAN) {
            internalType = BOOLEAN;
        } else if (type == PropertyMetaData.LONG) {
            internalType = LONG;
        } else if (type == PropertyMetaData.INTEGER) {
            internalType = INTEGER;
        } else if (type == PropertyMetaData.FLOAT) {
            internalType = FLOAT;
        } else if (type == PropertyMetaData.DOUBLE) {
            internalType = DOUBLE;
        } else {
            reporter.assert_(false, "unknown type ", type, "treating as String",
                             null);
        }
        // An existing name keeps its index; only its type is checked or filled in.
        getIndexInternal(property, internalType);
    }

    /**
     * Return all the currently defined names
     *
     * @return Enumeration of all the names - strings
     */
    public java.util.Enumeration getNames() {
        // The memento size is an upper bound, since only the IND$_ entries are names.
        Vector v = new Vector(getMemento().size());
        Enumeration e = getProperties();
        while (e.hasMoreElements()) {
            String item = (String) e.nextElement();
            if (item.startsWith(INDEX_OF_NAME_PREFIX)) {
                // "IND$_color" yields "color".
                v.addElement(item.substring(INDEX_OF_NAME_PREFIX.length()));
            }
        }
        return v.elements();
    }

    /**
     * isEmpty method simply indicates if we've got anything in the dictionary or not.
     *
     * @return true/false
     */
    public boolean isEmpty() {
        // Empty means no index was ever handed out. A dictionary holding a single name has a count
        // of 0.
        return getUsedIndexCount() == -1;
    }

    /**
     * Returns the highest index handed out so far.
     *
     * @return Highest used index, or -1 if none
     */
    public int getUsedIndexCount() {
        return uIndexCount;
    }

    /**
     * Returns the data type of what is stored in map
     *
     * @param property The property name
     * @return The data type
     */
    public Class getDataType(String property) {
        String type = getProperty(TYPE_OF_NAME_PREFIX + property);
        // Names registered without a declared type, for example from markup, have no type.
        if (type == null) {
            return null;
        }
        // Only the first character of the stored code is compared.
        char t = type.charAt(0);
        if (t == STRING.charAt(0)) {
            return PropertyMetaData.STRING;
        } else if (t == BOOLEAN.charAt(0)) {
            return PropertyMetaData.BOOLEAN;
        } else if (t == LONG.charAt(0)) {
            return PropertyMetaData.LONG;
        } else if (t == INTEGER.charAt(0)) {
            return PropertyMetaData.INTEGER;
        } else if (t == FLOAT.charAt(0)) {
            return PropertyMetaData.FLOAT;
        } else if (t == DOUBLE.charAt(0)) {
            return PropertyMetaData.DOUBLE;
        } else {
            reporter.assert_(false, "unknown type ", type, "treating as String",
                             null);
            // Unknown codes fall back to String after the assertion.
            return PropertyMetaData.STRING;
        }
    }

    /**
     * Returns the data type of what is stored in map
     *
     * @param property The property key
     * @return The data type
     */
    public Class getDataType(AttributeKey property) {
        return getDataType(property.toString());
    }

    /**
     * Indicates if a property name exists in the dictionary, or not.
     *
     * @param propertyName The property name.
     * @return true/false/
     */
    public boolean propertyExists(String propertyName) {
        return getProperty(INDEX_OF_NAME_PREFIX + propertyName) != null;
    }

    /**
     * Make a dictionary, or return the existing one with that name.
     * If the name is taken by an agent that is not a dictionary, a number is appended.
     *
     * @param exec                    The executive to add the dictionary to.
     * @param requestedDictionaryName The requested dictionary name.
     * @return The Dict, or null if it could not be declared.
     */
    public static synchronized Dict makeDict(ExecToEditor exec, String requestedDictionaryName) {
        // Synchronized, so two callers cannot declare the same dictionary name at once.
        Dict agent = null;
        String dictionaryName = requestedDictionaryName;
        int iter = 1;
        while (true) {
            try {
                // A ClassCastException means the name belongs to an agent that is not a Dict.
                agent = (Dict) exec.getActiveAgent(dictionaryName);
                if (agent != null) {
                    // An existing dictionary is returned as is; nothing is declared.
                    return agent;
                }
            } catch (ClassCastException e) {//non-unique name...try another
                // Retries with a numeric suffix. "props" becomes "props1", then "props2", and so
                // on.
                dictionaryName = requestedDictionaryName + iter++;
                continue; //to while
            }
            try {
                exec.declareNode(PAM_ALIAS, dictionaryName, null);
            } catch (IntegrityException e) {
                exec.getExecAsAgent().getReporter().reportException(e);
                // If declaring fails, the exception is reported and null is returned.
                return null;
            }
            agent = (Dict) exec.getActiveAgent(dictionaryName);
            // The name is a different object only after a suffix was appended above.
            if (dictionaryName != requestedDictionaryName) {
                exec.getExecAsAgent().getReporter()
                    .warning("A request for dictionary '" +
                             requestedDictionaryName + "' was changed to '" +
                             dictionaryName +
                             "' to avoid conflict with an existing agent's name");
            }
            return agent;
        }
    }

    /**
     * Returns whether a dictionary with that name exists; throws if the name
     * belongs to an agent that is not a dictionary.
     */
    public static boolean exists(String dictionaryName) {
        Agent agent = ExecGlobal.getExec().getActiveAgent(dictionaryName);
        if (agent == null) {
            return false;
        }
        if (agent instanceof Dict) {
            return true;
        } //else - agent with the same name but not a dictionary
        // A clash with a non-dictionary agent is an error here, whereas makeDict works around it
        // with a suffix.
        throw new RuntimeException("Dictionary name: " + dictionaryName +
                                   " is already in use by a non dictionary agent");
    }

    /**
     * See {@link org.mitre.pam.executive.Module#setProperty Module#setProperty}<br><br>
     * Index properties register the name, the used index count is ignored.
     */
    public void setProperty(String property, String value) {
        // Index entries re-register the name through getIndexInternal. The given value is ignored,
        // so indexes are handed out in the order the entries arrive.
        if (property.startsWith(INDEX_OF_NAME_PREFIX)) {
            String propertyName = property.substring(INDEX_OF_NAME_PREFIX.length());
            getIndexInternal(propertyName, null); //not new...so cannot have a type
        } else if (!property.equals(USED_INDEX_COUNT)) {
            super.setProperty(property, value);
        }
    }

    /**
     * Defines the property (see {@link #defineProperty(String, Class) defineProperty}) and returns a key for it.
     */
    public AttributeKey makeAttributeKey(String property, Class type) {
        // The property is defined before the key is returned, so the key always refers to a
        // registered name.
        defineProperty(property, type);
        return new AttributeKey(property);
    }

}
