<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/Facilities">
    <html><body><ul>
      <xsl:for-each select="Facility"><li><xsl:value-of select="Name"/> (<xsl:value-of select="State"/>)</li></xsl:for-each>
    </ul></body></html>
  </xsl:template>
</xsl:stylesheet>
