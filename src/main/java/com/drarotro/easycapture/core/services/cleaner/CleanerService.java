/*
 * Wipes whole categories of configuration objects for one host context, chosen by a list of kinds.
 * The constructor builds one service per category from its factory and the host context. cleanAll
 * then checks the list for each kind and calls the matching service's bulk delete.
 */
package com.drarotro.easycapture.core.services.cleaner;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.ILedgerTypeService;
import com.drarotro.easycapture.core.services.accounting.ILedgerTypeServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.AccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateService;
import com.drarotro.easycapture.core.services.accounting.aimport.IAccountingImportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.AccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.ThirdPartTypeService;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;

import java.util.List;

public class CleanerService implements ICleanerService {


    /**
     * Each of the five service fields is created once from the host context in the constructor and
     * reused by every cleanAll call.
     */
    IAccountingImportTemplateService accountingImportTemplateService;

    IAccountingExportTemplateService accountingExportTemplateService;

    ILedgerTypeService ledgerTypeService;

    IThirdPartTypeService thirdPartTypeService;

    IDocumentTypeService documentTypeService;


    @Inject
    public CleanerService(IAccountingImportTemplateServiceFactory accountingImportTemplateServiceFactory,
                          IAccountingExportTemplateServiceFactory accountingExportTemplateServiceFactory,
                          ILedgerTypeServiceFactory ledgerTypeServiceFactory,
                          IThirdPartTypeServiceFactory thirdPartTypeServiceFactory,
                          IDocumentTypeServiceFactory documentTypeServiceFactory, @Assisted HostContext hostContext) {
        accountingExportTemplateService = accountingExportTemplateServiceFactory.create(hostContext);
        accountingImportTemplateService = accountingImportTemplateServiceFactory.create(hostContext);
        ledgerTypeService = ledgerTypeServiceFactory.create(hostContext);
        thirdPartTypeService = thirdPartTypeServiceFactory.create(hostContext);
        documentTypeService = documentTypeServiceFactory.create(hostContext);
    }


    /**
     * Returns false only when the list is null; any other list, even an empty one, returns true
     * once every requested deletion has returned. Kinds run in a fixed order whatever the list's
     * order: DOCTYPE, THIRDPART_TYPE, LEDGER_TYPE, ACCOUNTING_IMPORT, then ACCOUNTING_EXPORT. A
     * kind listed twice is still cleaned once, because only contains is checked. If a delete call
     * throws OBAlreadyProcessingException, the exception propagates and the kinds after it in that
     * order are left untouched.
     */
    @Override
    public boolean cleanAll(List<CleanObj> pObjectToClean,
                         OBUser pUser,
                         String pSessionID) throws OBAlreadyProcessingException {

        if (pObjectToClean == null) {
            return false;
        }

        if (pObjectToClean.contains(CleanObj.DOCTYPE)) {
            // Document types and THIRDPART types are removed with the ID_ALL marker and also
            // receive the session ID. The template services below take only the user.
            documentTypeService.sendDelete(DocumentTypeService.ID_ALL, pUser, pSessionID);
        }

        if (pObjectToClean.contains(CleanObj.THIRDPART_TYPE)){
            thirdPartTypeService.sendDelete(ThirdPartTypeService.ID_ALL, pUser, pSessionID);
        }

        if (pObjectToClean.contains(CleanObj.LEDGER_TYPE)) {
            // Ledger types have no all-marker here, so every existing ledger type is fetched and
            // its id is passed as a hex string. With no ledger types, the delete receives an empty
            // list.
            ledgerTypeService.delete(Streams.stream(ledgerTypeService.getAll())
                                           .map(l -> l.getId().toHexString())
                                           .toList(),
                                     pUser);
        }

        if (pObjectToClean.contains(CleanObj.ACCOUNTING_IMPORT)) {
            accountingImportTemplateService.deleteTemplate(AccountingImportTemplateService.ID_ALL, pUser);
        }

        if (pObjectToClean.contains(CleanObj.ACCOUNTING_EXPORT)) {
            accountingExportTemplateService.deleteTemplate(AccountingExportTemplateService.ID_ALL, pUser);
        }

        return true;
    }
}
