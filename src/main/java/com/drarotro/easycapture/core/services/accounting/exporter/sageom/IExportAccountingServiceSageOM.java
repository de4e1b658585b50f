/*
 * Narrows the general accounting exporter contract so that fetching additional export template
 * information for a buyer ID returns a CompletionStage, which callers chain rather than join
 * directly.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.sageom;

import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExporterService;

import java.util.concurrent.CompletionStage;

public interface IExportAccountingServiceSageOM
    extends IAccountingExporterService
{

  @Override
  CompletionStage<AExportTemplateInformation> getAdditionnalInformation(String pBuyerID);
}
