/*
 * Stores and retrieves accounting import templates for one host context, encrypting them before
 * they are stored and decrypting them on most reads. Saving encrypts the template and persists it,
 * marks it as the one in use when it is flagged default, notifies the capture actor, and writes an
 * audit log. Saving together with buyer IDs also generates and assigns a default export template
 * when none exists. Deletion clears buyer references and logs every ID it is given.
 */
package com.drarotro.easycapture.core.services.accounting.aimport;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.accounting.aimport.AccountingScheduledImportChangedCommand;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;

public class AccountingImportTemplateService implements IAccountingImportTemplateService {
    /**
     * Passing this value to deleteTemplate selects every stored import template.
     */
    public static String ID_ALL = "ID_ALL";

    private final AccountTemplateImportDAO accountTemplateImportDAO;
    private final AccountingTemplateExportDAO accountingTemplateExportDAO;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;
    private final ActorRef<OBCommand> captureActorManager;
    /**
     * Same key setting that the import service uses to decrypt templates before running them.
     */
    private final OBCrypto crypto;
    private final BuyerDAO buyerDAO;
    private final HostContext hostContext;

    @Inject
    public AccountingImportTemplateService(AccountTemplateImportDAOFactory pAccountTemplateImportDAOFactory, AccountingTemplateExportDAOFactory pAccountingTemplateExportDAOFactory,
                                           BuyerDAOFactory pBuyerDAOFactory, ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory messagesI18nFactory, ActorRef<OBCommand> captureActorManager,
                                           @Assisted HostContext hostContext) {
        accountTemplateImportDAO = pAccountTemplateImportDAOFactory.create(hostContext);
        accountingTemplateExportDAO = pAccountingTemplateExportDAOFactory.create(hostContext);
        buyerDAO = pBuyerDAOFactory.create(hostContext);
        logService = pLogServiceFactory.create(hostContext);
        messagesI18n = messagesI18nFactory.create(hostContext);
        this.captureActorManager = captureActorManager;
        this.hostContext = hostContext;
        crypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_IMPORT);
    }

    @Override
    public void saveAndCheckImportTemplate(AccountsTemplateImport template, String[] buyerID, OBUser user) {
        AccountingExportTemplate defaultExportTemplate = accountingTemplateExportDAO.getDefault();
        AccountingExportTemplate exportTemplate = null;
        // A default export template is generated only when none exists yet; it is saved as the
        // default and encrypted with the export templates' key, so the export side can read it.
        if (defaultExportTemplate == null) {
            exportTemplate = template.generateAssociatedExportTemplate();
            if (exportTemplate != null) {
                exportTemplate.setTemplateDefault(true);
                exportTemplate.crypt(OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_EXPORT));
                accountingTemplateExportDAO.save(exportTemplate);
            }
        }
        // The import template is saved before the buyers are updated, since the save may give it
        // the ID they receive. The generated export template is assigned only when one was created
        // in this call.
        save(template, user);
        buyerDAO.updateAccountingImportTemplate(template.getIdString(), buyerID);
        if (exportTemplate != null) {
            buyerDAO.updateAccountingExportTemplate(exportTemplate.getIdString(), buyerID);
        }
    }

    @Override
    public void save(AccountsTemplateImport template, OBUser user) {
        // Encryption comes before the DAO save, so the stored record holds encrypted values.
        template.crypt(crypto);
        accountTemplateImportDAO.save(template);
        if (template.getTemplateDefault()) {
            // The ID is read after the save, so a newly stored default template is passed with the
            // ID the save gave it.
            accountTemplateImportDAO.changeTemplateUsed(template.getIdString());
        }
        // The actor is notified for each saved template that has an ID, whether or not it is
        // scheduled; startScheduledRunner notifies only scheduled ones.
        if (template.getIdString() != null) {
            captureActorManager.tell(new AccountingScheduledImportChangedCommand(hostContext, template.getIdString()));
        }

        logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.update.import.accounts"),
                Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, template.getIdString(), user.getLogin()));
    }

    @Override
    public AccountsTemplateImport getDefaultImportTemplates() {
        // Returns null when there is no default; a template that is found comes back decrypted.
        AccountsTemplateImport accountsTemplateImport = accountTemplateImportDAO.getDefault();
        if (accountsTemplateImport != null) {
            accountsTemplateImport.unCrypt(crypto);
        }
        return accountsTemplateImport;
    }

    @Override
    public AccountsTemplateImport getImportTemplateById(String id) {
        AccountsTemplateImport accountsTemplateImport = accountTemplateImportDAO.getByID(id);
        if (accountsTemplateImport != null) {
            accountsTemplateImport.unCrypt(crypto);
        }
        return accountsTemplateImport;
    }

    @Override
    public Iterable<AccountsTemplateImport> getAll() {
        List<AccountsTemplateImport> accountsTemplateImports = new ArrayList<>();
        // Each template is decrypted while being copied into a new list, so an empty DAO result
        // gives an empty list.
        accountTemplateImportDAO.getAll().iterator().forEachRemaining(i -> {
            i.unCrypt(crypto);
            accountsTemplateImports.add(i);
        });
        return accountsTemplateImports;
    }

    @Override
    public <T extends AccountsTemplateImport> Iterable<T> getByType(Class<T> type) {
        Iterable<T> allTemplates = accountTemplateImportDAO.getByType(type);
        List<T> allTemplatesList = new ArrayList<>();
        // A null result from the DAO gives an empty list instead of null.
        if (allTemplates != null) {
            allTemplatesList = Lists.newArrayList(allTemplates);
            allTemplatesList.forEach(t -> t.unCrypt(crypto));
        }
        return allTemplatesList;
    }

    @Override
    public void startScheduledRunner() {
        // Unlike getAll, this iterates the DAO directly, so templates are not decrypted; only
        // those whose isScheduled() is true are sent to the actor.
        accountTemplateImportDAO.getAll().forEach(t -> {
            if (t.isScheduled()) {
                captureActorManager.tell(new AccountingScheduledImportChangedCommand(hostContext, t.getIdString()));
            }
        });
    }

    @Override
    public void deleteTemplate(String pId, OBUser pUser) {
        // With ID_ALL, the IDs come from getAll(), which decrypts each template only for its ID to
        // be read; any other value is treated as a single ID. For example, ID_ALL with three
        // stored templates deletes three and writes three log entries.
        List<String> templateIDs = ID_ALL.equals(pId) ? Streams.stream(getAll()).map(OBRecordableObject::getIdString).toList() : Collections.singletonList(pId);
        for (String templateID : templateIDs) {
            // IDs are not checked first, so every ID in the list, even an unknown one, produces a
            // delete call, a buyer cleanup and a log entry.
            accountTemplateImportDAO.delete(templateID);
            buyerDAO.deleteAccountingImportTemplate(templateID);
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.import.template"),
                    Log.ACTION.DELETE, Log.TOPIC.TEMPLATES, templateID, pUser.getLogin()));
        }
    }
}
