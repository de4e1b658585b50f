package com.drarotro.easycapture.core.services.accounting.aimport.importer.xml;

import com.drarotro.easycapture.core.accounting.template.imports.xml.AccountsTemplateImportXML;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporterFactory;

/**
 * Assisted factory giving an XML importer bound to its host context and XML template.
 */
public interface IAccountingImporterXMLFactory extends IAccountingImporterFactory<IAccountingImporterXML, AccountsTemplateImportXML> {

}
