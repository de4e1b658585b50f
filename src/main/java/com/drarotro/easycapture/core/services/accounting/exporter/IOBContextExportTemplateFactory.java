/*
 * Generic factory contract that builds an exporter service of type T from a HostContext and a
 * template of type I; the implementing type fixes both T and I.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;

public interface IOBContextExportTemplateFactory<T extends IAccountingExporterService, I extends AccountingExportTemplate> {

    T create(HostContext pHostContext, I accountingExportTemplate);

}
