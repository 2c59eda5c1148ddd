<?xml version="1.0"?>
<!-- The default stylesheet of processViaXSL: a product, as forwardAsXMLFile writes it, as an HTML table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html><body><xsl:apply-templates select="Content|Container"/></body></html>
  </xsl:template>
  <xsl:template match="Content|Container">
    <table border="1">
      <xsl:for-each select="Property">
        <tr><td><xsl:value-of select="@name"/></td><td><xsl:value-of select="Value"/></td></tr>
      </xsl:for-each>
      <xsl:for-each select="StringValue">
        <tr><td colspan="2"><xsl:value-of select="."/></td></tr>
      </xsl:for-each>
      <xsl:for-each select="Content|Container">
        <tr><td colspan="2"><xsl:apply-templates select="."/></td></tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
