package org.mitre.pam.store;

/** a general exception denoting that the configuration is not well-formed.
*/
public class IntegrityException extends Exception
{
    /**
     * Carries only a message. No cause is chained.
     */
    public IntegrityException( String msg )
    {
        super( msg );
    }
}
