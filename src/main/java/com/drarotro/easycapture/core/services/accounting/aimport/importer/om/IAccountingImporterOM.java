/*
 * Gives IAccountingImporter a distinct subtype that adds no methods of its own.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.om;

import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporter;

public interface IAccountingImporterOM extends IAccountingImporter {
}
