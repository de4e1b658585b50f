<?xml version="1.0" encoding="UTF-8"?>
<!-- Path of the PDF written for one document by the folder output (read from the raw <Invoices> XML
     of that document). An empty result exports no PDF. Set "folder" to the destination folder. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:param name="folder" select="'export'"/>
	<xsl:template match="/">
		<xsl:if test="Invoices/Invoice">
			<xsl:value-of select="concat($folder, '/', Invoices/Invoice/@Id, '.pdf')"/>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
