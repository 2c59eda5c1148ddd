package org.mitre.pam.util;

import java.util.Enumeration;

import org.mitre.pam.interfaces.PropertyMetaData;
import org.mitre.pdif.eventParser.ValueList;

/***
 * meta data describing a property.
 *
 * Metadata includes property name, data type, default value and
 * default value list, enumerated values, help text and a password flag.
 */

public class MetaData implements PropertyMetaData {

    String              name;
    Object[]            defaultValues;
    Object              defaultValue;
    String[]            enumeratedRange;
    String              helpText = "";
    boolean             isPass;
    Enumeration         parseEnumeration;
    String              peekToken;
    String              lastToken;
    boolean             multivalued;
    Class               dataType;

    /**
     * Shared fallback for properties with no description: a String type whose default is the empty
     * string.
     */
    public static final MetaData UNSPECIFIED_STRING_META_DATA =
                                                 new MetaData(1);

    private MetaData(int ignore) {
        // this if for creating the unspecified one
        this.name = "genericString";
        this.defaultValue = "";
        this.dataType = STRING;
    }

    public MetaData(String name, ValueList vList) {

        if (name == null || name.length() == 0)
            throw new IllegalArgumentException(
                                 "null or empty name in constructor");
        this.name = name;
        parseValueList(vList);
    }

    /**
     * Reads a flat token stream of keywords, each followed by its values. For example "type int
     * default 5" sets an Integer default of 5, and "enumValues 2 a b" sets a range of a and b.
     * Unknown keywords are skipped, but any values after them are then read as keywords.
     */
    private void parseValueList(ValueList vList) {
        String token;

        try {

            parseEnumeration = vList.elements();

            while (moreTokens()) {
                token = nextToken();

                if (token.equals("type")) {
                    String type = nextToken();

                    // isPwd carries one extra token after the type, which is consumed and ignored.
                    if (type.equals("isPwd")) {
                        isPass = true;
                        dataType = STRING;
                        nextToken();  // skip orig string

                    } else if (type.equals("bool")) {
                        dataType = BOOLEAN;
                    } else if (type.equals("doub")) {
                        dataType = DOUBLE;
                    } else if (type.equals("int")) {
                        dataType = INTEGER;
                    } else if (type.equals("long")) {
                        dataType = LONG;
                    } else if (type.equals("str")) {
                        dataType = STRING;
                    } else if (type.equals("enum")) {
                        dataType = STRING;
                    } else {
                        throw new RuntimeException(
                                        " unexpected type: " + type);
                    }

                } else if (token.equals("multi")) {
                        // "multi" takes no value token.
                        multivalued = true;
                } else if (token.equals("shortHelp")) {

                    helpText = nextToken();

                } else if (token.equals("default")) {

                    // note, no verify to see that it is in range
                    if (dataType == INTEGER)
                        defaultValue = Integer.valueOf(nextToken());
                    else if (dataType == LONG)
                        defaultValue = Long.valueOf(nextToken());
                    else if (dataType == DOUBLE)
                        defaultValue = Double.valueOf(nextToken());
                    else if (dataType == STRING)
                        defaultValue = nextToken();
                    else if (dataType == BOOLEAN)
                        defaultValue = new Boolean(
                                    nextToken().charAt(0) == 't');
                    else {
                        token = nextToken();
                        throw new RuntimeException(
                              " unexpected default value type ");
                    }

                } else if (token.equals("defs")) {

                    // The count comes first and exactly that many values are then read, all parsed
                    // by the current type.
                    int n = Integer.parseInt(nextToken());
                    Object[] list = new Object[n];

                    for (int i = 0; i < n; i++) {
                        Object v = null;

                        // note, no verify to see that it is in range
                        if (dataType == INTEGER)
                            v = Integer.valueOf(nextToken());
                        else if (dataType == LONG)
                            v = Long.valueOf(nextToken());
                        else if (dataType == DOUBLE)
                            v = Double.valueOf(nextToken());
                        else if (dataType == STRING)
                            v = nextToken();
                        else if (dataType == BOOLEAN)
                            v = new Boolean(
                                            nextToken().charAt(0) == 't');
                        else {
                            v = nextToken();
                            throw new RuntimeException(
                                    " unexpected multi values type ");
                        }

                        list[i] = v;
                    }

                    defaultValues = list;

                } else if (token.equals("enumValues")) {

                    int n = Integer.parseInt(nextToken());
                    String[] list = new String[n];

                    for (int i = 0; i < n; i++)
                        list[i] = nextToken();

                    enumeratedRange = list;

                }
                // should we complain if it isn't recognized?
            }
        } catch (Exception e) {
            // Any parse error stops parsing and leaves the fields set so far; the constructor
            // still returns normally, and lastToken helps find the bad entry.
            e.printStackTrace();
            System.err.println("last token for property " + name +
                                            " was: " + lastToken);
        }
        // Released once parsing is done, so the metadata does not hold onto the parse stream.
        parseEnumeration = null;
        peekToken = null;
    }

    private boolean moreTokens() {
        if (peekToken != null)
            return true;

        return parseEnumeration.hasMoreElements();
    }

    /**
     * A token saved by peek() is returned before reading further from the stream.
     */
    private String nextToken() {
        if (peekToken != null) {
            lastToken = peekToken;
            peekToken = null;
        }
        else
            lastToken = (String) parseEnumeration.nextElement();

        return lastToken;
    }

    private String peek() {
        if (peekToken != null)
            return peekToken;

        peekToken = (String) parseEnumeration.nextElement();
        return peekToken;
    }

    public String getName() {
        return name;
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public Class getDataType() {
        return dataType;
    }

    /**
     * get the default values.
     * @return the default values, possibly null.
     */
    public Object[] getDefaultValues() {
        return defaultValues;
    }

    /**
     * get the default value.
     * @return the default value, possibly null.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * The range of allowed values; values are unconstrained here.
     * @return always null.
     */
    public Object[] getRange() {
        return null;
    }

    /***
     * if there is a list of values that are acceptable, get them
     * @return a list of ordered enumerated values, null if there
     * are no constraints.
     */

    public Object[] getEnumeratedRange() {
        return enumeratedRange;
    }

    /**
     * a description of what this metadata is for.
     * @return a string for gui help completions, non null
     * but possibly zero-length.
     */
    public String getShortHelpString() {
        return helpText;
    }

    public boolean isPassword() {
        return isPass;
    }

    /***
     * tells whether there is a list of values that are acceptable.
     * @return true if there is an enumerated range
     */
    public boolean hasEnumeratedRange() {
        // False when the metadata had no enumValues entry, in which case getEnumeratedRange()
        // returns null.
        return enumeratedRange != null;
    }
}
