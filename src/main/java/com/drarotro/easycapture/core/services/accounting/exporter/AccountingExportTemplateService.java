/*
 * Manages accounting export templates and starts bundle exports. Templates are encrypted with the
 * accounting-export crypto setting before being stored and decrypted after each read, so callers
 * of the getters always receive decrypted templates. Saving a template reassigns it to buyers,
 * notifies the capture actor manager and writes an update log. Deleting a template detaches it
 * from buyers and logs the removal. Exports go either to a caller-supplied exporter or to one
 * built by AccountingExporterServiceFactory from the buyer's template.
 */
package com.drarotro.easycapture.core.services.accounting.exporter;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.accounting.export.AccountingScheduledExportChangedCommand;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;


import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;

public class AccountingExportTemplateService
  implements IAccountingExportTemplateService {

  /**
   * Sentinel ID: passing it to deleteTemplate deletes every stored template instead of one.
   */
  public static String ID_ALL = "ID_ALL";

  private final AccountingTemplateExportDAO accountingTemplateExportDAO;
  private final ILogService logService;
  private final IMessagesI18n messagesI18n;
  private final OBCrypto crypto;
  private final BuyerDAO buyerDAO;
  private final HostContext hostContext;
  private final AccountingExporterServiceFactory accountingExporterServiceFactory;
  /**
   * Receives AccountingScheduledExportChangedCommand whenever a template is saved with an ID, and
   * for each scheduled template at startup.
   */
  private final ActorRef<OBCommand> captureActorManager;
  /**
   * Each DAO and service is created for the assisted host context, so one instance only ever
   * touches that host's data.
   */
  @Inject
  public AccountingExportTemplateService(
    final AccountingTemplateExportDAOFactory pAccountingTemplateExportDAOFactory,
    final BuyerDAOFactory pBuyerDAOFactory,
    final ILogServiceFactory pLogServiceFactory,
    final IMessagesI18nFactory pMessagesI18nFactory,
    final AccountingExporterServiceFactory accountingExporterServiceFactory,
    final ActorRef<OBCommand> captureActorManager,
    @Assisted HostContext pHostContext) {
    this.hostContext = pHostContext;
    this.accountingTemplateExportDAO = pAccountingTemplateExportDAOFactory.create(pHostContext);
    this.buyerDAO = pBuyerDAOFactory.create(pHostContext);
    this.logService = pLogServiceFactory.create(pHostContext);
    this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
    this.accountingExporterServiceFactory = accountingExporterServiceFactory;
    this.captureActorManager = captureActorManager;
    // AccountingExporterServiceFactory reads the same setting, or templates crypted here could not
    // be decrypted there.
    crypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_EXPORT);
  }

  /**
   * Fills a missing ID and creation date, then always overwrites the export date before exporting.
   * When no exporter is passed, one is built from the bundle's buyer. If that gives null (empty
   * buyer ID, unknown buyer, or a template of no recognised type), an already completed stage with
   * NOT_EXPORTED and null entry lists is returned, and pManageExportBundleResult is not called.
   */
  @Override
  public CompletionStage<ExportedBundle> export(AccountEntryBundle bundle, IAccountingExporterService pExportPiece,
    String pUserAgent,
    int pLastIDExported, OBUser user, boolean pSynchroWithEndOfScript, IManageExportBundleResult pManageExportBundleResult) {
    if (bundle.getId() == null)
      bundle.setId(ObjectId.get());

    if (bundle.getDateCreation() == null)
      bundle.setDateCreation(new Date());

    bundle.setDateExport(new Date());
    IAccountingExporterService export = pExportPiece;
    if (export == null) {
      export = accountingExporterServiceFactory.create(hostContext, bundle.getBuyerID());
      if (export == null) {
        return CompletableFuture.completedFuture(new ExportedBundle(bundle, AccountEntryBundle.STATE.NOT_EXPORTED, null, null, null, null));
      }
    }
    return export.export(bundle, pUserAgent, pLastIDExported, user, pSynchroWithEndOfScript, pManageExportBundleResult);
  }

  /**
   * Returns null when no default template exists; otherwise the template is decrypted before being
   * handed out.
   */
  @Override
  public AccountingExportTemplate getDefaultExportTemplate() {
    final AccountingExportTemplate templates = accountingTemplateExportDAO.getDefault();
    if (templates != null) {
      templates.unCrypt(crypto);
    }
    return templates;
  }

  /**
   * A null template is ignored. The template object is encrypted in place before the DAO save, so
   * the caller's instance holds encrypted values after this returns. A template flagged as default
   * is also made the template in use. The actor is only told about templates with an ID, while
   * buyers and the log are always updated, and pUser must be non-null for the log.
   */
  @Override
  public void save(AccountingExportTemplate accountingExportTemplate, String[] buyerID, final OBUser pUser) {
    if (accountingExportTemplate == null) {
      return;
    }
    accountingExportTemplate.crypt(crypto);
    accountingTemplateExportDAO.save(accountingExportTemplate);
    if (accountingExportTemplate.getTemplateDefault()) {
      accountingTemplateExportDAO.changeTemplateUsed(accountingExportTemplate.getIdString());

    }
    if (accountingExportTemplate.getIdString() != null)
      captureActorManager.tell(
        new AccountingScheduledExportChangedCommand(hostContext, accountingExportTemplate.getIdString()));

    buyerDAO.updateAccountingExportTemplate(accountingExportTemplate.getIdString(), buyerID);
    logService.sendAddLog(
      new Log(messagesI18n.getMessage("log.message.update.export.accounts"),
        Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, accountingExportTemplate.getIdString(), pUser.getLogin()));
  }

  /**
   * Copies the DAO results into a new list, decrypting each template on the way, so the returned
   * list is detached from the DAO iterable.
   */
  @Override
  public Iterable<AccountingExportTemplate> getAll() {
    List<AccountingExportTemplate> accountsTemplateExports = new ArrayList<>();
    this.accountingTemplateExportDAO.getAll().iterator().forEachRemaining(
      i -> {
        i.unCrypt(crypto);
        accountsTemplateExports.add(i);
      }
    );
    return accountsTemplateExports;
  }

  /**
   * Null or empty IDs return null without a DAO call; a missing template also yields null.
   */
  @Override
  public AccountingExportTemplate getByID(String pID) {
    if (pID == null || pID.isEmpty()) {
      return null;
    }
    AccountingExportTemplate template = this.accountingTemplateExportDAO.getByID(pID);
    if (template != null) {
      template.unCrypt(crypto);
    }
    return template;
  }

  /**
   * A null DAO result gives an empty list rather than null.
   */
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

  /**
   * Returns null rather than a stage when the template ID is unknown, so callers must check before
   * chaining.
   */
  @Override
  public CompletionStage<AExportTemplateInformation> getAdditionnalInformation(String pTemplateID, String pBuyerID) {
    AccountingExportTemplate template = getByID(pTemplateID);
    if (template == null) {
      return null;
    }
    IAccountingExporterService serviceExporter = accountingExporterServiceFactory.create(hostContext, template);
    return serviceExporter.getAdditionnalInformation(pBuyerID);
  }


  /**
   * Sends one change command per scheduled template so the actor side can plan its runs;
   * unscheduled templates are skipped.
   */
  @Override
  public void startScheduledRunner() {
    accountingTemplateExportDAO.getAll().forEach(
      t -> {
        if (t.isScheduled()) {
          captureActorManager.tell(
            new AccountingScheduledExportChangedCommand(hostContext, t.getIdString()));
        }
      }
    );
  }

  /**
   * With ID_ALL, every stored template is read and only its ID is used. For example, three stored
   * templates give three DAO deletes, three buyer updates and three logs. Any other ID is handled
   * as a single-element list.
   */
  @Override
  public void deleteTemplate(String pId, OBUser user) {
    List<String> templateIDs = ID_ALL.equals(pId)
      ? Streams.stream(getAll()).map(OBRecordableObject::getIdString).toList()
      : Collections.singletonList(pId);

    for (String templateID : templateIDs) {
      // Remove the template from DB
      accountingTemplateExportDAO.delete(templateID);
      // Remove the export template on every buyer (The default will be used instead)
      buyerDAO.deleteAccountingExportTemplate(templateID);
      // Log the removal of the template
      logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.export.template"),
        Log.ACTION.DELETE,
        Log.TOPIC.TEMPLATES,
        templateID,
        user.getLogin()));
    }
  }
}
