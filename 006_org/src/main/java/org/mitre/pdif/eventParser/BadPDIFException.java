package org.mitre.pdif.eventParser;

/**
 * Bad PDIF parsing exception.
 */
public class BadPDIFException extends Exception
{
    /**
     * Only a message is kept; PDIFDate puts the rejected input text in it.
     */
    public BadPDIFException(String s)
    {
        super(s);
    }
}
