/*
 * Narrows the general accounting exporter contract so that fetching additional export template
 * information for a buyer ID returns a CompletableFuture, which callers can join or chain.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.mustache;

import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExporterService;

import java.util.concurrent.CompletableFuture;

public interface IExportAccountingServiceMustache
    extends IAccountingExporterService
{

  @Override
  CompletableFuture<AExportTemplateInformation> getAdditionnalInformation(
      String pBuyerID);
}
