/*
 * Marker subtype of IAccountingImporter that declares no members of its own.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporter;

public interface IAccountingImporterCSV extends IAccountingImporter{
	
}
