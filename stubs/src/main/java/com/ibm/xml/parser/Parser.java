package com.ibm.xml.parser;

/**
 * Stand-in for the xml4j parser (outside code that no registry serves). The program only looks
 * for this class to know an XML parser is there; the JDK's parser does the parsing (see
 * com.kav.xsl.XSLProcessor).
 */
public class Parser
{
}
