/*
 * Declares template management for accounting exports: reading templates, the default or a typed
 * subset, saving them for a set of buyers, deleting them, and starting scheduled runs. It also
 * declares starting a bundle export and fetching extra template information asynchronously.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.concurrent.CompletionStage;

public interface IAccountingExportTemplateService {

  /**
   * A null pExportPiece lets the implementation pick the exporter from the bundle's buyer.
   */
  CompletionStage<ExportedBundle> export(AccountEntryBundle bundle,
                            IAccountingExporterService pExportPiece,
                            String pUserAgent,
                            int pLastIDExported,
                            OBUser user,
                            boolean pSynchroWithEndOfScript,
                         IManageExportBundleResult pManageExportBundleResult);

  AccountingExportTemplate getDefaultExportTemplate();

  void save(AccountingExportTemplate accountingExportTemplate, String[] buyerID, OBUser user);

  Iterable<AccountingExportTemplate> getAll();

  AccountingExportTemplate getByID(String templateID);

  <T extends AccountingExportTemplate> Iterable<T> getByType(Class<T> type);

  CompletionStage<AExportTemplateInformation> getAdditionnalInformation(String pTemplateID, String pBuyerID);

  void startScheduledRunner();

  /**
   * AccountingExportTemplateService treats the ID "ID_ALL" as a request to delete every template.
   */
  void deleteTemplate(String templateID, OBUser user);
}
