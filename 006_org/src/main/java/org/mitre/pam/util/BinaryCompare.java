package org.mitre.pam.util;

/**
 * Sort comparator object for sorting Java Vectors.
 */
public interface BinaryCompare {
    public boolean isBefore(Object first, Object second);
    }
