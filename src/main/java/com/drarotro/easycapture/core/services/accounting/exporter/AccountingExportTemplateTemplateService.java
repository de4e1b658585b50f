/*
 * Manages accounting export templates for one host context and runs bundle exports through an
 * exporter service. Templates are stored encrypted with a key read from configuration: save
 * encrypts before writing, and each read path decrypts what it loads before returning it. Saving
 * also links the given buyers to the template and logs the update with the user's login. Exports
 * pick an exporter from the bundle's buyer, while additional information picks one from the
 * template.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletionStage;


import org.bson.types.ObjectId;

public class AccountingExportTemplateTemplateService implements IAccountingExportTemplateService {

    private final AccountingTemplateExportDAO accountingTemplateExportDAO;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;
    private final OBCrypto crypto;
    private final BuyerDAO buyerDAO;
    private final HostContext hostContext;
    private final AccountingExporterServiceFactory accountingExporterServiceFactory;

    /**
     * With Guice assisted injection, the host context is passed in when the service is created and
     * the factories are injected; each DAO and service is then built for that host context.
     */
    @Inject
    public AccountingExportTemplateTemplateService(AccountingTemplateExportDAOFactory pAccountingTemplateExportDAOFactory,
                                                   BuyerDAOFactory pBuyerDAOFactory,
                                                   ILogServiceFactory pLogServiceFactory,
                                                   IMessagesI18nFactory pMessagesI18nFactory,
                                                   AccountingExporterServiceFactory accountingExporterServiceFactory,
                                                   @Assisted HostContext pHostContext) {
        this.hostContext = pHostContext;
        this.accountingTemplateExportDAO = pAccountingTemplateExportDAOFactory.create(pHostContext);
        this.buyerDAO = pBuyerDAOFactory.create(pHostContext);
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
        this.accountingExporterServiceFactory = accountingExporterServiceFactory;
        // The same key must be used for crypt and unCrypt, or stored templates can no longer
        // be read.
        crypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_EXPORT);
    }

    @Override
    public ExportedBundle export(AccountEntryBundle bundle, String pSessionID, int pStartPieceNumber, OBUser user,
                                 IManageExportBundleResult pManageExportBundleResult) {
        // A new bundle gets an id here, and existing ids and creation dates are kept, so exporting
        // the same bundle twice only moves its export date.
        if (bundle.getId() == null){
            bundle.setId(ObjectId.get());
        }
        if (bundle.getDateCreation() == null){
            bundle.setDateCreation(new Date());
        }
        bundle.setDateExport(new Date());

        /* create exporter service */
        IAccountingExporterService exportService = accountingExporterServiceFactory.create(hostContext, bundle.getBuyerID());
        // When the factory finds no exporter for the buyer, the result is NOT_EXPORTED and its
        // other fields are null, so callers must handle that state.
        if (exportService == null) {
            return new ExportedBundle(bundle, AccountEntryBundle.STATE.NOT_EXPORTED, null, null, null, null);
        }

        /* Export it */
        return exportService.export(bundle, pSessionID, pStartPieceNumber, user, pManageExportBundleResult);
    }

    @Override
    public AccountingExportTemplate getDefaultExportTemplate() {
        AccountingExportTemplate templates = accountingTemplateExportDAO.getDefault();
        if (templates != null) {
            templates.unCrypt(crypto);
        }
        return templates;
    }

    @Override
    public void save(AccountingExportTemplate accountingExportTemplate, String[] buyerID, OBUser pUser) {
        if (accountingExportTemplate == null){
            return;
        }
        accountingExportTemplate.crypt(crypto);
        accountingTemplateExportDAO.save(accountingExportTemplate);
        buyerDAO.updateAccountingExportTemplate(accountingExportTemplate.getIdString(), buyerID);
        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.update.export.accounts"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, accountingExportTemplate.getIdString(), pUser.getLogin()));
    }

    @Override
    public Iterable<AccountingExportTemplate> getAll() {
        List<AccountingExportTemplate> accountsTemplateExports = new ArrayList<>();
        accountingTemplateExportDAO.getAll().iterator().forEachRemaining(i -> {
            i.unCrypt(crypto);
            accountsTemplateExports.add(i);
        });
        return accountsTemplateExports;
    }

    @Override
    public AccountingExportTemplate getByID(String pID) {
        if (pID == null || pID.isEmpty()) {
            return null;
        }
        AccountingExportTemplate template = accountingTemplateExportDAO.getByID(pID);
        if (template != null) {
            template.unCrypt(crypto);
        }
        return template;
    }

    @Override
    public <T extends AccountingExportTemplate> Iterable<T> getByType(Class<T> type) {
        Iterable<T> allTemplates = accountingTemplateExportDAO.getByType(type);
        List<T> allTemplatesList = new ArrayList<>();
        if (allTemplates != null) {
            allTemplatesList = Lists.newArrayList(allTemplates);
            allTemplatesList.forEach(t -> t.unCrypt(crypto));
        }
        return allTemplatesList;
    }

    @Override
    public CompletionStage<AExportTemplateInformation> getAdditionnalInformation(String pTemplateID, String pBuyerID) {
        AccountingExportTemplate template = this.getByID(pTemplateID);
        if (template == null) {
            return null;
        }
        IAccountingExporterService serviceExporter = accountingExporterServiceFactory.create(hostContext, template);
        return serviceExporter.getAdditionnalInformation(pBuyerID);
    }
}
