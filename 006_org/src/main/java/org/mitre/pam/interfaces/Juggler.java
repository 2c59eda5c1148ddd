package org.mitre.pam.interfaces;

/** A schedulable {@link Handler}.
 *
 */
public interface Juggler extends Schedulable, Handler {

    /** This is an attribute for your Juggler module you can use 
     * to communicate with someone who could register a bug.
     */
    public final static String CREATOR_EMAIL = "creatorEmailAddress";
        
    /**Use this in the Juggler to tell what your topic is.
     */
    public final static String TOPIC = "product_topic";
}
