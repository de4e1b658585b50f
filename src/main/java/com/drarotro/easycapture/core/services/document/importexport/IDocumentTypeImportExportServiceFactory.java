/*
 * Binds IOBContextFactory to IDocumentTypeImportExportService under one named interface that
 * declares no members of its own.
 */
package com.drarotro.easycapture.core.services.document.importexport;

import com.drarotro.common.IOBContextFactory;

public interface IDocumentTypeImportExportServiceFactory extends IOBContextFactory<IDocumentTypeImportExportService> {
}
