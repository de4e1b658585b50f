/*
 * Exports an accounting bundle by running the export template's script once for each account
 * entry, in list order, through the script service. export first checks that the template's target
 * gateways are active with the Script feature. It then starts the inherited progression indicator,
 * builds the ExportedBundle and asks the document service for the export status of the entries'
 * documents. sendAccountEntryToScript then works through the entry list recursively, and each
 * evaluation finishes before the next one begins. It records each outcome through
 * manageAEResultState and calls terminateExport after the last entry. buildExportScriptParameters
 * assembles each script's input from the entry, its document bean, template and document type, and
 * numbers the entries with a counter kept on the instance.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.script;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.ExportStatusResume;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateScript;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.GatewayAEExportResult;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.scripts.AccountEntryExportScriptParameters;
import com.drarotro.easycapture.core.model.scripts.result.JSE_Result;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportAccountingGatewayService;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundle;
import com.drarotro.easycapture.core.services.accounting.exporter.IManageExportBundleResult;
import com.drarotro.easycapture.core.services.document.IDocumentService;
import com.drarotro.easycapture.core.services.document.IDocumentServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentTypeService;
import com.drarotro.easycapture.core.services.document.IDocumentTypeServiceFactory;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.scripting.IScriptService;
import com.drarotro.easycapture.core.services.scripting.IScriptServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Much of the export state comes from ExportAccountingGatewayService: exportedBundle, the
 * exported, notExported and error lists, the progression indicator, logService and messagesI18n.
 * This class fills that state by evaluating the template script for each entry.
 */
public class ExportAccountingServiceScript extends ExportAccountingGatewayService implements IExportAccountingServiceScript {

    /**
     * Each service is created by its factory in the constructor, for the same host context that is
     * passed to the parent.
     */
    private final IScriptService      scriptService;
    private final IDocumentService    documentService;
    private final IDocumentTypeService documentTypeService;
    private final IAssociatedTemplateService templateService;
    private final IAccountingConfigurationService accountingConfigurationService;

    /**
     * Sequence number put into each script's parameters. It is set to 1 only in the constructor
     * and goes up once per built parameter object. A second export on the same instance therefore
     * continues the numbering where the first one stopped.
     */
    private       int                 accountEntryNumber;

    /**
     * Holds the script that is evaluated for every entry and names the target gateways; the same
     * object is also handed to the parent constructor.
     */
    private final AccountingExportTemplateScript exportTemplate;
    /**
     * Document types already looked up, kept for the life of the instance, so entries that share a
     * type need a single getByID call across exports.
     */
    private final Map<String, DocumentType> cacheDocTypeList;
    private final OBLogger logger;


    /**
     * Guice assisted injection: the caller supplies the export template and the host context
     * through the factory, and every other argument is injected. Each per-context service is then
     * built from that host context.
     */
    @Inject
    public ExportAccountingServiceScript(@Assisted AccountingExportTemplateScript  pExportTemplate,
                                         ILogServiceFactory                        logServiceFactory,
                                         IScriptServiceFactory                     iScriptServiceFactory,
                                         IMessagesI18nFactory                      messagesI18nFactory,
                                         IDocumentServiceFactory                   iDocumentServiceFactory,
                                         IAccountingConfigurationServiceFactory    iAccountingConfigurationServiceFactory,
                                         IAssociatedTemplateServiceFactory         associatedTemplateServiceFactory,
                                         IDocumentTypeServiceFactory               documentTypeServiceFactory,
                                         IGatewayServiceFactory                    gatewayServiceFactory,
                                         @Assisted HostContext                     pHostContext)
    {
        super(logServiceFactory, messagesI18nFactory, gatewayServiceFactory, pExportTemplate, pHostContext);

        this.accountEntryNumber          = 1;
        this.cacheDocTypeList            = new HashMap<>();

        this.scriptService               = iScriptServiceFactory.create(pHostContext);
        this.documentService             = iDocumentServiceFactory.create(pHostContext);
        this.accountingConfigurationService = iAccountingConfigurationServiceFactory.create(pHostContext);
        this.templateService             = associatedTemplateServiceFactory.create(pHostContext);
        this.documentTypeService         = documentTypeServiceFactory.create(pHostContext);
        this.exportTemplate              = pExportTemplate;
        this.logger                    = new OBLogger(ExportAccountingServiceScript.class, pHostContext);
    }

    /**
     * Returns a stage that completes with this.exportedBundle. When pSynchroWithEnd is true, it
     * completes after every entry has been sent to the script. When it is false, it completes as
     * soon as the status check succeeds, while the evaluations go on in the background. Failures
     * of the status check or of the script chain abort the bundle and put the indicator in error
     * instead of failing the stage.
     */
    @Override
    public CompletionStage<ExportedBundle> export(AccountEntryBundle bundle, String pSessionID, int pStartPieceNumber, OBUser pUser, boolean pSynchroWithEnd, IManageExportBundleResult manageExportBundleResult) {
        return this.getActiveGateways()
                   .thenComposeAsync(gatewayList -> {
                       // A null gateway list is handled like a missing Script gateway: the bundle
                       // is aborted and a "gateway not connected" log is sent under the user's
                       // login.
                       if (gatewayList == null) {
                           abortExportBundle(bundle, manageExportBundleResult);
                           logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.gateway.not.connected"),
                                           Log.ACTION.EXPORT,
                                           Log.TOPIC.ACCOUNT_BUNDLE,
                                           bundle.getIdString(),
                                           pUser.getLogin()));
                           // exportedBundle is not rebuilt on this path, so the caller receives
                           // whatever value the instance already holds.
                           return CompletableFuture.completedFuture(this.exportedBundle);
                       }
                       else {
                           // The export goes ahead only when containGateway reports the template's
                           // target gateways with the Script feature.
                           if (gatewayList.containGateway(this.exportTemplate.getTargetGateways(), GatewayFeature.Script)) {
                               final ProgressionIndicator progressionIndicator = this.getProgressionIndicator();
                               // If start() returns false, the export is aborted before any entry
                               // is touched or any result list is prepared.
                               if (progressionIndicator.start()) {
                                   progressionIndicator.setUserSessionID(pSessionID);
                                   // Max items is the count taken before any entry is removed, for
                                   // example 4 for a bundle with four entries to export.
                                   progressionIndicator.setMaxItems(bundle.getListAccountEntriesToExport().size());
                                   progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

                                   this.prepareResultListAE(bundle);
                                   // Starts in NOT_EXPORTED state. It is built right after
                                   // prepareResultListAE, so it receives the exported, notExported
                                   // and error fields as they stand after that call.
                                   this.exportedBundle = new ExportedBundle(bundle,
                                                                            AccountEntryBundle.STATE.NOT_EXPORTED,
                                                                            this.exported,
                                                                            this.notExported,
                                                                            this.error,
                                                                            this.exportTemplate);
                                   // Get all account entries to export.
                                   final List<AccountEntry> accountEntryList = bundle.getListAccountEntriesToExport();

                                   // Get some additionnal informations on accountEntries
                                   final String[] idBeans = accountEntryList.stream()
                                                             .map(AccountEntry::getDocumentBeanId)
                                                             .filter(Objects::nonNull)
                                                             .toArray(String[]::new);
                                   // Entries without a document bean id are left out of this
                                   // check. Note, though, that buildExportScriptParameters looks
                                   // up the resume for every entry.
                                   return this.documentService.checkAccountingExport(idBeans)
                                              .thenCompose(resume -> {
                                                  // The configuration is read once per export and then
                                                  // reused for the parameters of every entry.
                                                  final GeneralAccountingConfiguration accountingConfiguration = this.accountingConfigurationService.getConfig();
                                                  // Send all account entries from the bundle to export to the script.
                                                  // The caller waits for the end of the export only when pSynchroWithEnd is set.
                                                  final CompletionStage<ExportedBundle> resultSendScript = sendAccountEntryToScript(accountEntryList,
                                                                                                                                             resume,
                                                                                                                                             accountingConfiguration,
                                                                                                                                             pUser,
                                                                                                                                             manageExportBundleResult)
                                                          .exceptionally(e -> {
                                                              // Catches failures that the per-entry handler does
                                                              // not absorb, such as an exception while building
                                                              // the parameters of a later entry or while recording
                                                              // a result. The remaining entries are then not sent.
                                                              logger.error("Exception occured during script export => ", e);
                                                              abortExportBundle(bundle, manageExportBundleResult);
                                                              getProgressionIndicator().terminateOnError(ProgressionError.INTERNAL_ERROR, e.getMessage());
                                                              return this.exportedBundle;
                                                          });

                                                  // With pSynchroWithEnd false, the caller gets the
                                                  // bundle as it stands at this moment, and later
                                                  // results keep being recorded into the same instance
                                                  // state.
                                                  return pSynchroWithEnd ? resultSendScript
                                                                         : CompletableFuture.completedFuture(this.exportedBundle);
                                              })
                                              .exceptionally(e -> {
                                                  // Also receives exceptions thrown synchronously in
                                                  // the thenCompose step above, for example from
                                                  // getConfig or from building the first entry's
                                                  // parameters, because those happen before the inner
                                                  // chain exists.
                                                  logger.error("Exception occured during checkAccountingExport => ",e);
                                                  abortExportBundle(bundle, manageExportBundleResult);
                                                  getProgressionIndicator().terminateOnError(ProgressionError.INTERNAL_ERROR, e.getMessage());
                                                  return this.exportedBundle;
                                              });
                               }
                               else {
                                   // The progression indicator did not start, so nothing is
                                   // exported and the bundle is aborted at once.
                                   logger.error("Cannot start progression indicator on scheduled export: " + bundle.getIdString());
                                   abortExportBundle(bundle, manageExportBundleResult);
                                   return CompletableFuture.completedFuture(this.exportedBundle);
                               }
                           }
                           else {
                               // The Script feature is not reported for the target gateways, so
                               // this branch aborts and logs the same way as the null-list case.
                               abortExportBundle(bundle, manageExportBundleResult);
                               logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.gateway.not.connected"),
                                               Log.ACTION.EXPORT,
                                               Log.TOPIC.ACCOUNT_BUNDLE,
                                               bundle.getIdString(),
                                               pUser.getLogin()));
                               return CompletableFuture.completedFuture(this.exportedBundle);
                           }
                       }
                   });
    }

    /**
     * Takes the head of the list, waits for its evaluation, records the result, then calls itself
     * on the same list, so entries are exported strictly in list order. Example with entries A and
     * B: A is removed and evaluated and its result recorded, then B. The now empty list then
     * triggers terminateExport once, and the stage completes with exportedBundle. A null or empty
     * list on the first call goes straight to terminateExport.
     */
    private CompletionStage<ExportedBundle> sendAccountEntryToScript(List<AccountEntry> accountEntries,
                                                                     List<ExportStatusResume> resume,
                                                                     GeneralAccountingConfiguration accountingConfiguration,
                                                                     OBUser pUser,
                                                                     IManageExportBundleResult manageExportBundleResult)
    {
        if (accountEntries != null && !accountEntries.isEmpty()) {
            // Removing the head changes the list passed in from export, which is how the recursion
            // advances and eventually stops.
            final AccountEntry aeExport = accountEntries.remove(0);
            // The parameters are built synchronously before evaluation starts, and building them
            // advances accountEntryNumber.
            return this.scriptService.evaluateSourceCode(this.exportTemplate,
                                                         this.buildExportScriptParameters(resume, aeExport, accountingConfiguration, pUser),
                                                         HeavyTaskPriority.HIGH,
                                                         null)
                                     // A failed evaluation counts as a failed export of this entry.
                                     .exceptionally(e -> {
                                         // Logging and then returning null keeps the recursion
                                         // going, so one failing entry does not stop the others,
                                         // and no exception is attached to that entry's result.
                                         logger.error("Exception occured during script export => ", e);
                                         return null;
                                     })
                                     .thenCompose(result -> {
                                         // Build the result.
                                         GatewayAEExportResult exportResult = new GatewayAEExportResult(aeExport.getIdString(),
                                                ((result instanceof JSE_Result) && ((JSE_Result)result).isOK()) ? GatewayAEExportResult.EXPORT_STATUS.Exported
                                                                                                       : GatewayAEExportResult.EXPORT_STATUS.ExportFailed,
                                                                                       (result != null ? result.getException() : null));
                                         // The status is Exported only for a JSE_Result whose
                                         // isOK() is true; any other result, null included, gives
                                         // ExportFailed. The result is recorded before the next
                                         // entry starts.
                                         manageAEResultState(exportResult,
                                                             aeExport,
                                                             pUser);
                                         // Recursion through thenCompose: the next evaluation is
                                         // only requested once this entry's result has been
                                         // recorded.
                                         return this.sendAccountEntryToScript(accountEntries, resume, accountingConfiguration, pUser, manageExportBundleResult);
                                     })
                                     .thenApply(jse -> this.exportedBundle);
        }
        else {
            // Reached when the list runs out without a failure escaping the chain; this is where
            // terminateExport runs.
            terminateExport(manageExportBundleResult);
            return CompletableFuture.completedFuture(this.exportedBundle);
        }
    }

    // ------------------------------------------------------------------------
    // NAME : buildExportScriptParameters.
    //
    // GOAL : Generating AccountEntryExportScriptParameters from acount entry.
    // ------------------------------------------------------------------------
    private AccountEntryExportScriptParameters buildExportScriptParameters(List<ExportStatusResume>     resume,
                                                                           AccountEntry                 aeExport,
                                                                           GeneralAccountingConfiguration accountingConfiguration,
                                                                           OBUser                       pUser)

    {
        DocumentType     docType;
        DocumentBean     bean;

        // Each call creates a fresh parameter object that carries the general accounting
        // configuration.
        final AccountEntryExportScriptParameters aeParameter = new AccountEntryExportScriptParameters(accountingConfiguration);

        // The number is read before the increment at the end, so on a new instance the first entry
        // gets 1 and the second gets 2.
        aeParameter.setAccountEntryNumber(this.accountEntryNumber);
        aeParameter.setAccountEntry(aeExport);
        aeParameter.setUser(pUser);

        // Getting the documentWFStatus
        final ExportStatusResume statutsResume = ListOperationUtils.firstOrDefault(resume, r -> aeExport.getDocumentBeanId() != null && aeExport.getDocumentBeanId().equals(r.getIdDocument()));
        if (statutsResume != null) {
            aeParameter.setDocumentWFStatus(statutsResume.getExportStatus().name());
        }

        // The document bean is loaded only to fill the data of the JS interface
        bean = this.documentService.refreshBuyerAndThirdPart(aeExport.getDocumentBeanId());
        // When no bean comes back, only the number, the entry, the user and possibly the workflow
        // status are set.
        if (bean != null) {
            aeParameter.setIdDMS(bean.getIDDMSFirst());                 // CAUTION: IdDMS is first DMS !!!!

            // The full DMS id list is passed alongside the first id, which is kept separately
            // above.
            aeParameter.setIdDMSList(bean.getIDDMS());
            aeParameter.setIdInvoice(bean.getDocumentNumber());

            aeParameter.setBuyer(bean.getBuyer());
            aeParameter.setThirdPart(bean.getThirdPart());
            aeParameter.setBeanID(bean.getIdString());
            aeParameter.setCreationDate(bean.getCreation());
            aeParameter.setDocumentState(bean.getState());
            aeParameter.setFilename(bean.getFilename());

            // Index infos are set only when the bean has flat indexes; otherwise they stay unset.
            if (bean.getFlatDocumentIndexes() != null) {
                aeParameter.setIndexInfos(bean.getFlatDocumentIndexes().getIndexInfos());
            }

            // The template is looked up by the bean's template id together with its buyer and
            // third party; a null result leaves the template unset.
            final Template template = this.templateService.loadTemplate(bean.getTemplateID(),
                                                                        bean.getBuyer(),
                                                                        bean.getThirdPart());
            if (template != null) {
                aeParameter.setTemplate(template);
            }
            if (bean.getDocumentType() != null) {
                // The cache is checked with the bean's document type value before the document
                // type service is called. A type that is found is stored under its own id string.
                docType = this.cacheDocTypeList.get(bean.getDocumentType());
                if (docType == null) {
                    docType = this.documentTypeService.getByID(bean.getDocumentType());
                }
                if (docType != null) {
                    aeParameter.setDocumentType(docType);
                    this.cacheDocTypeList.put(docType.getIdString(), docType);
                }
            }
        }
        // The counter goes up even when no bean is found, so every parameter object that is built
        // uses up one number.
        this.accountEntryNumber++;
        return aeParameter;
    }

    /**
     * Returns null rather than a future, so a caller has to check for null before chaining on the
     * result.
     */
    @Override
    public CompletableFuture<AExportTemplateInformation> getAdditionnalInformation(String pBuyerID) {
        return null;
    }

}
