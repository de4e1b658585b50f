/*
 * Declares the script variant of the accounting exporter service and redeclares its buyer-specific
 * lookup of additional export information.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.script;

import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExporterService;

import java.util.concurrent.CompletableFuture;

public interface IExportAccountingServiceScript extends IAccountingExporterService
{
    /**
     * The result arrives asynchronously, so callers must wait on or chain the returned future.
     */
    @Override
    CompletableFuture<AExportTemplateInformation> getAdditionnalInformation(String pBuyerID);
}
