package com.drarotro.easycapture.core.services.accounting.aimport.importer.xml;

import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporter;

/**
 * Marker type for importers reading XML account files.
 */
public interface IAccountingImporterXML extends IAccountingImporter {

}
