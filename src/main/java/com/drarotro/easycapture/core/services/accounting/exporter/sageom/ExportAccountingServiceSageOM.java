/*
 * Sends a bundle's account entries to Sage OM through a gateway reached by asking an actor, and
 * also builds the variable list for a Sage export template. The export path runs in this order:
 * resolve the buyer's Sage connection, check that an active gateway offers accounting export, load
 * the DMS configs, and start the progression indicator. It then cuts the entries into batches and
 * sends the batches one after another, recording a result for each entry, and finishes with
 * terminateExport. The template path asks the gateway for free-information names and merges them
 * with variables taken from the buyer, the templates and the accounting configuration. The
 * connection, the gateway configuration and the DMS configs are held in instance fields, and each
 * call overwrites them.
 */
package com.drarotro.easycapture.core.services.accounting.exporter.sageom;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.AExportTemplateInformation;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.template.export.sage.ExportTemplateInformationSage;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.om.GatewaySageConfiguration;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.AccountEntryOM;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.GatewayAEExportResult;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.GatewayBodyOMExport;
import com.drarotro.easycapture.core.model.gateway.request.om.omexport.GatewayMessageOMExport;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.GatewayBodyOMImport;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.GatewayMessageOMImport;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.OMImportType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportAccountingGatewayService;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundle;
import com.drarotro.easycapture.core.services.accounting.exporter.IManageExportBundleResult;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;
import org.apache.pekko.japi.function.Function;

/**
 * Export vers Sage OM en utilisant la gateway.
 */
public class ExportAccountingServiceSageOM extends ExportAccountingGatewayService implements IExportAccountingServiceSageOM {

    /**
     * Largest number of entries placed in one gateway message; prepareAccountEntryOMLists cuts a
     * new batch once this size is reached, so 23 entries are sent as 10, 10 and 3.
     */
    private static final int MaxAccountEntryBySession = 10;


    private final OBLogger logger;
    private final AAccountingExportTemplateSageOM templateSageOM;
    private final DMSConfigDAO dmsConfigDAO;
    private final DocumentBeanDao documentBeanDao;
    private final AccountDAO accountDAO;
    private final BuyerDAO buyerDAO;
    private final IAssociatedTemplateService associatedTemplateService;
    private final GeneralAccountingConfigurationDAO accountingConfigurationDAO;
    private final IDocumentBeanService documentBeanService;
    /**
     * Target of the ask in exportAccountEntryPart; it receives a GatewayActionCommand and the
     * reply comes back through the replyTo ref.
     */
    private final ActorRef<OBCommand> captureActorSystem;
    /**
     * Scheduler that AskPattern.ask uses to run the ask timeout.
     */
    private final Scheduler akkaScheduler;

    /**
     * Built from sageOMConnection in prepareConnexion and embedded in every export and import
     * message, so prepareConnexion has to run before any message is built.
     */
    private GatewaySageConfiguration gatewaySageConfiguration;
    /**
     * Holds the buyer's Sage connection; its mappings feed both AccountEntryOM construction and
     * ExportTemplateInformationSage.
     */
    private SageOMConnection sageOMConnection;
    /**
     * Filled by export just before batching and passed to every AccountEntryOM constructor.
     */
    private List<DMSConfig> dmsConfigs;

    /**
     * Constructeur.
     *
     * @param documentBeanServiceFactory   : documentBeanServiceFactory
     * @param logServiceFactory            : logServiceFactory
     * @param associatedTemplateServiceFactory
     *                                     : associatedTemplateServiceFactory
     * @param dmsConfigDAOFactory          : dmsConfigDAOFactory
     * @param accountDAOFactory                  : accountDAOFactory
     * @param buyerDAOFactory              : buyerDAOFactory
     * @param beanDaoFactory               : beanDaoFactory
     * @param generalAccountingConfigurationDAOFactory:
     *                                     generalAccountingConfigurationDAOFactory
     * @param messagesI18nFactory          : messagesI18nFactory
     * @param gatewayServiceFactory        : gatewayServiceFactory
     * @param captureActorSystem           : captureActorSystem
     * @param pAkkaScheduler               : pAkkaScheduler
     * @param pTemplateImport              : pTemplateImport
     * @param pHostContext                 : pHostContext
     */
    @Inject
    public ExportAccountingServiceSageOM(final IDocumentBeanServiceFactory documentBeanServiceFactory, final IAssociatedTemplateServiceFactory associatedTemplateServiceFactory,
                                         final ILogServiceFactory logServiceFactory, final DMSConfigDAOFactory dmsConfigDAOFactory, final AccountDAOFactory accountDAOFactory,
                                         final BuyerDAOFactory buyerDAOFactory, final DocumentBeanDaoFactory beanDaoFactory,
                                         final GeneralAccountingConfigurationDAOFactory generalAccountingConfigurationDAOFactory,
                                         final IMessagesI18nFactory messagesI18nFactory, final IGatewayServiceFactory gatewayServiceFactory,
                                         final ActorRef<OBCommand> captureActorSystem, final Scheduler pAkkaScheduler,
                                         @Assisted final AAccountingExportTemplateSageOM pTemplateImport, @Assisted final HostContext pHostContext) {
        super(logServiceFactory, messagesI18nFactory, gatewayServiceFactory, pTemplateImport, pHostContext);
        this.logger = new OBLogger(ExportAccountingServiceSageOM.class, pHostContext);
        this.associatedTemplateService = associatedTemplateServiceFactory.create(pHostContext);
        this.documentBeanService = documentBeanServiceFactory.create(pHostContext);
        this.buyerDAO = buyerDAOFactory.create(pHostContext);
        this.dmsConfigDAO = dmsConfigDAOFactory.create(pHostContext);
        this.documentBeanDao = beanDaoFactory.create(pHostContext);
        this.accountDAO = accountDAOFactory.create(pHostContext);
        this.accountingConfigurationDAO = generalAccountingConfigurationDAOFactory.create(pHostContext);
        this.templateSageOM = pTemplateImport;
        this.captureActorSystem = captureActorSystem;
        this.akkaScheduler = pAkkaScheduler;
    }

    @Override
    public CompletionStage<ExportedBundle> export(
            final AccountEntryBundle bundle, final String pSessionID, final int pStartPieceNumber, final OBUser pUser, final boolean pSynchroWithEnd,
            final IManageExportBundleResult manageExportBundleResult) {
        // Resolves the connection for the bundle's buyer before the async chain starts, because
        // the batches built later read sageOMConnection and gatewaySageConfiguration.
        this.prepareConnexion(bundle.getBuyerID());

        return this.getActiveGateways().thenComposeAsync(gatewayList -> {
            // Export only goes ahead when the gateway list is present and contains a gateway among
            // the template's targets that offers AccountingExport; otherwise the bundle is aborted
            // and a "gateway not connected" log is sent.
            if (gatewayList != null && gatewayList.containGateway(this.templateSageOM.getTargetGateways(), GatewayFeature.AccountingExport)) {

                // Takes a list snapshot of every DMS config at export time, so each AccountEntryOM
                // in this run sees the same set.
                this.dmsConfigs = Streams.stream(this.dmsConfigDAO.getAll()).collect(Collectors.toList());

                final ProgressionIndicator progressionIndicator = this.getProgressionIndicator();
                // When start returns false, nothing is sent and the bundle goes through
                // abortExportBundle instead.
                if (progressionIndicator.start()) {
                    progressionIndicator.setUserSessionID(pSessionID);
                    // The maximum is twice the number of entries; sending a batch adds only its
                    // size, so 10 entries give a maximum of 20 and a counter of 10 once they are
                    // sent.
                    progressionIndicator.setMaxItems(bundle.getListAccountEntriesToExport().size() * 2L);
                    progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

                    this.prepareResultListAE(bundle);

                    // init the exportedBundle
                    this.exportedBundle = new ExportedBundle(bundle, AccountEntryBundle.STATE.NOT_EXPORTED, this.exported, this.notExported, this.error, this.templateSageOM);

                    // Starts the recursive send over all batches; the chain runs whether or not
                    // the caller waits on it.
                    final CompletionStage<ExportedBundle> resultSend = this.sendAccountEntryToGateway(this.prepareAccountEntryOMLists(bundle), pUser, manageExportBundleResult);

                    // With pSynchroWithEnd false, the caller gets the bundle as it stands now
                    // while the batches keep being sent in the background.
                    return pSynchroWithEnd ? resultSend : CompletableFuture.completedFuture(this.exportedBundle);
                }

                // Reached when the progression indicator refused to start.
                this.abortExportBundle(bundle, manageExportBundleResult);
                return CompletableFuture.completedFuture(this.exportedBundle);
            }

            this.abortExportBundle(bundle, manageExportBundleResult);
            // The log is attributed to the requesting user's login and tied to the bundle's ID.
            this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.gateway.not.connected"), Log.ACTION.EXPORT, Log.TOPIC.ACCOUNT_BUNDLE, bundle.getIdString(),
                    pUser.getLogin()));
            return CompletableFuture.completedFuture(this.exportedBundle);

        });
    }

    @Override
    public CompletionStage<AExportTemplateInformation> getAdditionnalInformation(final String pBuyerID) {
        // Sets up the connection for this buyer before the import message is built, because the
        // message embeds gatewaySageConfiguration.
        this.prepareConnexion(pBuyerID);
        // Asks the gateway for FreeInformation through the same actor and two-minute timeout that
        // the export uses.
        return this.exportAccountEntryPart(new GatewayMessageOMImport(new GatewayBodyOMImport(this.gatewaySageConfiguration, OMImportType.FreeInformation)))
                .thenApply(response -> this.handleFreeInformationToBuildTemplate(pBuyerID, response));
    }

    private ExportTemplateInformationSage handleFreeInformationToBuildTemplate(final String pBuyerID, final Object response) {
        // Returns null only when the reply is a non-empty list whose first element is an import
        // message whose body carries an error; every other reply shape goes on to build the
        // template information.
        if (response instanceof List<?> responses && !responses.isEmpty() && responses.get(0) instanceof final GatewayMessageOMImport omImport && omImport.getBody() != null && omImport.getBody().getError() != null) {
            return null;
        }

        // Any reply that is not a list yields no names, but buyer and configuration variables are
        // still added.
        final List<String> additionalInformation = this.handleFreeInformationResponse(response);
        final List<Template> template = this.getBuyerTemplates(pBuyerID);
        final ExportTemplateInformationSage infos = new ExportTemplateInformationSage(this.sageOMConnection.getMappings(), template, additionalInformation);
        // Adds variables from the accounting configuration and the document index extractors for
        // each template, then the buyer variables, all into the same obVariables list.
        this.addSpecialTypeInformation(infos, template);
        infos.getObVariables().addAll(this.addBuyerInformation(pBuyerID));
        return infos;
    }

    private List<String> handleFreeInformationResponse(final Object response) {
        if (response instanceof List<?> responses) {
            // Keeps only GatewayMessageOMImport elements that have a result, flattens their JSON
            // nodes, and takes the text of each "name" field, dropping nodes without one and empty
            // names.
            return ListOperationUtils.filterAndCastList(responses.stream(), GatewayMessageOMImport.class)
                    .filter(g -> g.getGatewayMessage() != null && g.getGatewayMessage().getResult() != null).flatMap(g -> g.getGatewayMessage().getResult().stream())
                    .filter(j -> j != null && j.has("name")).map(j -> j.get("name").asText()).filter(i -> i != null && !i.isEmpty()).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private List<Template> getBuyerTemplates(final String pBuyer) {
        // A missing buyer, or a buyer without details templates, gives an empty template list.
        final Buyer buyer = this.buyerDAO.getByID(pBuyer);
        if (buyer != null && buyer.getDetailsTemplates() != null) {
            // Loads one template per details template parent ID, drops nulls and templates with
            // accounting disabled, and keeps only the first template for each document type.
            return buyer.getDetailsTemplates().stream().map(d -> this.associatedTemplateService.loadIndexesByBuyer(pBuyer, d.getParentID())).filter(Objects::nonNull)
                    .filter(Template::getAccountingEnable).filter(ListOperationUtils.distinctByKey(Template::getDocumentType)).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private void addSpecialTypeInformation(final ExportTemplateInformationSage pInfos, final List<Template> templates) {
        // The configuration is read once and reused for every template; a null configuration adds
        // no ENTRY variables.
        final GeneralAccountingConfiguration accountingConfiguration = this.accountingConfigurationDAO.getOne();
        templates.forEach(template -> {
            pInfos.getObVariables().addAll(this.addInformationFromAccountingConfig(accountingConfiguration, template.getDocumentType()));
            if (template.getExtractors() != null) {
                // Each SimpleDocIndexExtractor becomes a DOCUMENT variable named after its doc
                // index and tagged with the template's document type.
                pInfos.getObVariables().addAll(template.getExtractorByClass(SimpleDocIndexExtractor.class).stream().map(i -> new ExportVariableModel(i.getId(), i.getDocIndexName(),
                        template.getDocumentType(), ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT)).collect(Collectors.toList()));
            }
        });
    }

    private List<ExportVariableModel> addBuyerInformation(final String pBuyerID) {
        final Buyer buyer = this.buyerDAO.getByID(pBuyerID);
        if (buyer != null && buyer.getAdditionalInformations() != null) {
            // Buyer variables have no document type and use the BUYER context.
            return buyer.getAdditionalInformations().stream().map(i -> new ExportVariableModel(i.getId(), i.getLabel(), null, ExportVariableModel.CONTEXT_VARIABLE.BUYER))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    private List<ExportVariableModel> addInformationFromAccountingConfig(final GeneralAccountingConfiguration accountingConfiguration, final String docType) {
        // A missing accounting configuration contributes no variables.
        if (accountingConfiguration == null) {
            return Collections.emptyList();
        }

        // Looks up the configuration for this document type; a missing type config or missing
        // columns give an empty list.
        final AccountingTypeConfig typeConfig = accountingConfiguration.getConfigFromDocType(docType);
        if (typeConfig != null && typeConfig.getColumnsToDisplay() != null && typeConfig.getColumnsToDisplay().getColumnToDisplays() != null) {
            // System columns are skipped; each other column becomes an ENTRY variable that uses
            // the column key as ID and the column title as label.
            return typeConfig.getColumnsToDisplay().getColumnToDisplays().stream().filter(c -> !c.getIsSystem())
                    .map(c -> new ExportVariableModel(c.getKey(), c.getTitle(), docType, ExportVariableModel.CONTEXT_VARIABLE.ENTRY)).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    private void prepareConnexion(final String buyerID) {
        // Both fields are replaced on every call, so they always reflect the buyer of the latest
        // export or information request.
        this.sageOMConnection = this.templateSageOM.getSageConnectionsFromBuyer(buyerID);
        this.gatewaySageConfiguration = new GatewaySageConfiguration(this.sageOMConnection);
    }

    @Override
    protected void abortExportBundle(final AccountEntryBundle bundle, final IManageExportBundleResult manageExportBundleResult) {
        // Marks every entry of the bundle, not only those selected for export, as not exported,
        // and hands the result to the callback straight away.
        this.exportedBundle = new ExportedBundle(bundle, AccountEntryBundle.STATE.NOT_EXPORTED, this.exported, bundle.getListAccountEntries(), this.error, this.templateSageOM);
        manageExportBundleResult.manageExportBundle(this.exportedBundle);
    }

    private CompletionStage<ExportedBundle> sendAccountEntryToGateway(final List<List<AccountEntryOM>> pAccountEntryOmList, final OBUser pUser,
                                                                      final IManageExportBundleResult manageExportBundleResult) {
        // Si la liste n'est pas vide on lance la requête
        if (pAccountEntryOmList != null && !pAccountEntryOmList.isEmpty()) {

            // Removes the first batch from the shared list; each recursive call shrinks the list
            // until it is empty, and that empty case ends the chain through terminateExport.
            final List<AccountEntryOM> sendingAEs = pAccountEntryOmList.remove(0);

            // A failed or timed-out ask is logged and turned into null, so that batch's entries
            // are still processed with an empty result list.
            return this.exportAccountEntryPart(sendingAEs).exceptionally(ex -> {
                this.logger.error("Error on export bundle from OM", ex);
                return null;
            }).thenCompose(importResult -> {
                try {
                    // Any reply that is not an export message is treated as null, which leaves no
                    // per-entry results and no body error to fall back on.
                    final GatewayMessageOMExport gatewayMessageOMExport = importResult instanceof GatewayMessageOMExport ? (GatewayMessageOMExport) importResult : null;
                    final List<GatewayAEExportResult> exportResults = this.getExportResultsFromGatewayResponse(gatewayMessageOMExport);

                    // Each entry of the batch gets a state from the gateway results before the
                    // next batch is sent.
                    sendingAEs.forEach(sendingAE -> this.manageAEOMResultState(exportResults, sendingAE, pUser, gatewayMessageOMExport));

                    // Chains the next batch only after this batch's results are handled, so
                    // batches never overlap.
                    return this.sendAccountEntryToGateway(pAccountEntryOmList, pUser, manageExportBundleResult);

                } catch (final Exception ex) {
                    this.logger.error("Error on export bundle from OM", ex);
                    // An exception while handling a batch ends the run here: the progression is
                    // terminated, no later batch is sent, and the current bundle is returned
                    // without terminateExport.
                    this.getProgressionIndicator().terminate();
                    return CompletableFuture.completedFuture(this.exportedBundle);
                }
            }).thenApply(o -> this.exportedBundle);

        }

        this.terminateExport(manageExportBundleResult);
        return CompletableFuture.completedFuture(this.exportedBundle);
    }

    private void manageAEOMResultState(final List<GatewayAEExportResult> exportResults, final AccountEntryOM sendingAE, final OBUser pUser,
                                       final GatewayMessageOMExport gatewayMessageOMExport) {
        final AccountEntry ae = sendingAE.getAccountEntry();
        // Matches a result to the entry by ID, ignoring case; results that are null or have no ID
        // are skipped.
        GatewayAEExportResult gatewayAEExportResult = ListOperationUtils.firstOrDefault(exportResults, er -> er != null && er.getAccountEntryID() != null && er.getAccountEntryID().equalsIgnoreCase(ae.getIdString()));
        // With no matching result, a non-empty error in the message body becomes an ExportFailed
        // result for this entry; if there is no such error, null is passed on.
        if (gatewayAEExportResult == null && gatewayMessageOMExport != null && gatewayMessageOMExport.getBody() != null && gatewayMessageOMExport.getBody().getError() != null && !gatewayMessageOMExport.getBody().getError().isEmpty()) {
            gatewayAEExportResult = new GatewayAEExportResult(ae.getIdString(), GatewayAEExportResult.EXPORT_STATUS.ExportFailed, gatewayMessageOMExport.getBody().getError());
        }
        this.manageAEResultState(gatewayAEExportResult, ae, pUser);
    }

    private List<GatewayAEExportResult> getExportResultsFromGatewayResponse(final GatewayMessageOMExport importResult) {
        // A null message, body or result gives an empty list, so the later matching finds nothing.
        if (importResult != null && importResult.getBody() != null && importResult.getBody().getResult() != null) {
            return importResult.getBody().getResult();
        } else {
            return Collections.emptyList();
        }
    }

    private List<List<AccountEntryOM>> prepareAccountEntryOMLists(final AccountEntryBundle bundle) {

        // Each inner list becomes the payload of one gateway message.
        final List<List<AccountEntryOM>> result = new ArrayList<>();
        List<AccountEntryOM> innerList = new ArrayList<>();

        for (final AccountEntry entryToExport : bundle.getListAccountEntriesToExport()) {
            // Null entries are skipped, so they do not count toward a batch.
            if (entryToExport != null) {
                // Loads the entry's document bean and refreshes its buyer and third-party data
                // before it is wrapped.
                final DocumentBean bean = this.documentBeanService.refreshBuyerAndThirdPart(this.documentBeanDao.getById(entryToExport.getDocumentBeanId()));
                final AccountEntryOM accountEntryOM = new AccountEntryOM(entryToExport, bean, this.sageOMConnection.getMappings(), this.dmsConfigs, this.hostContext.getHostConfiguration());
                entryToExport.getLineAccountEntries().forEach(la -> {
                    // A line with a generic account number is resolved through the buyer's
                    // personal account; any other line uses the regular account for its number.
                    if (la.getGenericAccountNumber() != null) {
                        la.setAccount(this.accountDAO.getPersonalAccountByAccountNumber(la.getAccountNumber(), bundle.getBuyerID(), true));
                    } else {
                        la.setAccount(this.accountDAO.getAccountByAccountNumber(la.getAccountNumber(), bundle.getBuyerID(), true));
                    }
                });
                innerList.add(accountEntryOM);

                // Closes a batch at exactly MaxAccountEntryBySession entries; for 20 entries this
                // gives two full batches and leaves the inner list empty.
                if (innerList.size() >= MaxAccountEntryBySession) {
                    result.add(innerList);
                    innerList = new ArrayList<>();
                }
            }
        }
        // Keeps the trailing partial batch and avoids adding an empty one.
        if (!innerList.isEmpty()) {
            result.add(innerList);
        }
        return result;
    }

    private CompletionStage<Object> exportAccountEntryPart(final List<AccountEntryOM> accountEntryOMs) {
        // Advances the progression by the batch size before the ask, so the counter moves even
        // when the send later fails.
        this.getProgressionIndicator().incrementCurrent(accountEntryOMs.size());
        return this.exportAccountEntryPart(new GatewayMessageOMExport(new GatewayBodyOMExport(this.gatewaySageConfiguration, accountEntryOMs)));
    }

    private CompletionStage<Object> exportAccountEntryPart(final GatewayMessage gatewayMessage) {
        // The same two minutes serve as the command's timeout and the ask timeout; when the ask
        // times out, the returned stage completes exceptionally.
        final Duration timeout = Duration.ofMinutes(2L);
        // The reply factory is cast to Serializable as well as Function; the command carries the
        // host context, the target gateways, the message, the reply ref, high priority and the
        // AccountingExport feature.
        return AskPattern.ask(this.captureActorSystem,
                (Function<ActorRef<Object>, OBCommand> & Serializable) replyTo -> new GatewayActionCommand(this.hostContext, this.templateSageOM.getTargetGateways(), gatewayMessage,
                        replyTo, HeavyTaskPriority.HIGH, timeout, GatewayFeature.AccountingExport), timeout, this.akkaScheduler);
    }
}
