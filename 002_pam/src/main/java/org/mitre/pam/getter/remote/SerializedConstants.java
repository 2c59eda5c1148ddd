package org.mitre.pam.getter.remote;

/**
 * Constants associated with the Serializing of products
 * from 1 iPAM to another.
 *
 */
public interface SerializedConstants {
   /** Default port for the ServerSocket for SerializedProduct */
   public static final int DEFAULT_PORT = 19099;
   
} /* interface SerializedConstants */
