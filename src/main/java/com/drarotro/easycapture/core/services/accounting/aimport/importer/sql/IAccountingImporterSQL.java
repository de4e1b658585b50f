/*
 * Subtypes the general accounting importer interface for SQL, adding no members of its own.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.sql;

import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporter;

public interface IAccountingImporterSQL extends IAccountingImporter {
}
