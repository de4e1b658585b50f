<?xml version="1.0" encoding="UTF-8"?>
<!-- Path of the XML data file written for the exported documents (read from their raw <Invoices>
     XML), named after the first one. An empty result exports no XML. Set "folder" to the
     destination folder. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:param name="folder" select="'export'"/>
	<xsl:template match="/">
		<xsl:if test="Invoices/Invoice">
			<xsl:value-of select="concat($folder, '/', Invoices/Invoice[1]/@Id, '.xml')"/>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
