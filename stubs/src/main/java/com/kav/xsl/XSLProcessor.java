package com.kav.xsl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Stand-in for the XSL:P processor (outside code that no registry serves): a thin layer over the
 * JDK's javax.xml.transform, which does the transformation.
 */
public class XSLProcessor
{
    /** Transforms the XML document by the stylesheet into out. */
    public void process(InputStream xml, InputStream xsl, PrintWriter out) throws IOException
    {
        try
        {
            TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
                .transform(new StreamSource(xml), new StreamResult(out));
        }
        catch (TransformerException e)
        {
            throw new IOException("XSL: " + e.getMessageAndLocation(), e);
        }
    }
}
