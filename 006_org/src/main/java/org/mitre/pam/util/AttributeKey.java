/*
 * Holds a non-empty attribute name as a key; getName and toString both return that same name.
 */
package org.mitre.pam.util;

/** A key naming an attribute.
 */
public final class AttributeKey {
    String name;
    Object referenceObject1;
    int index1;
    boolean extension;


    public AttributeKey(String name) {
        // A null or empty name is rejected here, so every constructed key starts with a usable
        // name.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("attributeName must not be null in the constructor to AttributeKey");
            }
        this.name = name;
    }

    
    public final String getName() {
        return name;
        }

    public final String toString() {
        return name;
        }


    }
