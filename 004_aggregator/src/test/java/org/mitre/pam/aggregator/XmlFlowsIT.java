/*
 * Integration tests for the XML plug-in's modules in one executive: XML file output, XSL
 * transformation and script processing. Each is run with its shipped default, with a file the test
 * writes, and with a broken one. Setup writes the stylesheets, scripts and inputs, builds one flow
 * per case and starts the executive once. The tests then read each flow's output folder or the
 * log, and a broken case must leave no output folder.
 */
package org.mitre.pam.aggregator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

/**
 * The PAMXML plug-in's modules in flows of one executive: XML files, XSL transformations and
 * ECMAScript, with the shipped defaults and with files of the test's own.
 */
class XmlFlowsIT
{
    static PamRun pam;
    /**
     * Final step that renders products as a local HTML index, so filtered products end up as
     * files.
     */
    static final String HTML = "passAsHTMLIndex (serveRemotely false)";

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("xmlflows");
        // Prints "IDS:" then, for each id property, a space and its value, so one product gives
        // "IDS:" followed by its ids.
        File myXsl = pam.write("mine.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/\">IDS:<xsl:for-each select=\"//Property[@name='id']\"> <xsl:value-of select=\"Value\"/></xsl:for-each>"
            + "</xsl:template></xsl:stylesheet>");
        // Left unclosed, so loading it fails and the flow delivers nothing.
        File badXsl = pam.write("bad.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template>");
        // For content "quiet" this sets shout to "QUIET", which the filter in the myes flow
        // requires.
        File myScript = pam.write("mine.es", "product.setProperty(\"shout\", String(product.getContent()).toUpperCase());\nreturn product;");
        File badScript = pam.write("bad.es", "throw new Error(\"script says no\");");

        pam.write("in/dirxsl/a.txt", "first");
        pam.write("in/dirxsl/b.txt", "second");

        Flows f = new Flows();
        f.flow("xml", "getPIM1 (content \"hello xml\")", "forwardAsXMLFile (xmlOutputFileName product.xml)");
        f.flow("xsl", "getPIM1 (content \"hello table\")", "processViaXSL (targetXSLOutputName table.html)");
        f.flow("dirxsl", "getDirectory (sourceDirectory in/dirxsl)", "processViaXSL (targetXSLOutputName dir.html)");
        f.flow("myxsl", "getPIMComplex", "processViaXSL (XSLFile " + myXsl.getPath() + ") (targetXSLOutputName ids.txt)");
        f.flow("badxsl", "getPIM1 (content x)", "processViaXSL (XSLFile " + badXsl.getPath() + ")");
        // The filter passes only products whose processedBy attribute is step0_es, so out/es shows
        // the shipped script ran.
        f.flow("es", "getPIM1 (content sampled)", "processViaECMAScript", "passIfProductAttributesMatch (productAttribute_processedBy step0_es)", HTML);
        f.flow("myes", "getPIM1 (content quiet)", "processViaECMAScript (scriptFile " + myScript.getPath() + ")",
            "passIfProductAttributesMatch (productAttribute_shout QUIET)", HTML);
        f.flow("bades", "getPIM1 (content x)", "processViaECMAScript (scriptFile " + badScript.getPath() + ")", HTML);
        pam.config("(PIMThreadCount 4) (DIMThreadCount 4)", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
    }

    @Test
    void pluginLoads() throws Exception
    {
        pam.awaitLog("loading PAMXML (1.0.2)", 30);
        // An absent load error means the plug-in's types were registered.
        assertTrue(!pam.log().contains("Can't load processViaXSL"));
    }

    @Test
    void forwardAsXMLFileWritesTheProductAsXML() throws Exception
    {
        String xml = pam.read("out/xml/product.xml");
        assertTrue(xml.startsWith("<?xml") && xml.contains("<StringValue>hello xml</StringValue>"), xml);
    }

    @Test
    void processViaXSLWithTheShippedAndAnOwnStylesheetAndABadOne() throws Exception
    {
        String table = pam.read("out/xsl/table.html");
        // The shipped stylesheet renders properties as table rows; src_xsl is the product id made
        // for the xsl flow.
        assertTrue(table.contains("<td>id</td><td>src_xsl</td>") && table.contains("hello table"), table);
        // a container: a table of each of its files
        pam.awaitText("out/dirxsl/dir.html", "<td>id</td><td>a.txt</td>", 60);
        assertTrue(pam.read("out/dirxsl/dir.html").contains("<td>id</td><td>b.txt</td>"));
        assertTrue(pam.read("out/myxsl/ids.txt").contains("IDS:src_myxsl OutputString Product #1"));
        // The failing stylesheet is reported with an "XSL: " log line, and its flow writes no
        // folder.
        pam.awaitLog("XSL: ", 60);
        assertTrue(!pam.file("out/badxsl").exists());
    }

    @Test
    void processViaECMAScriptWithTheSampleAnOwnScriptAndOneThatThrows() throws Exception
    {
        assertTrue(pam.first("out/es").contains("sampled"));
        assertTrue(pam.first("out/myes").contains("quiet"));
        // The script's error message reaches the log, and its product is not delivered.
        pam.awaitLog("script says no", 60);
        assertTrue(!pam.file("out/bades").exists());
    }
}
