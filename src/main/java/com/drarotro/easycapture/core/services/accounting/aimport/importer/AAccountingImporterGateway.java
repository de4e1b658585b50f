/*
 * Imports an accounting setup for one buyer from a connected gateway as an ordered run of
 * asynchronous steps: analytical breakdown, simple accounts, supplier and client accounts, VAT
 * accounts, financial periods, then ledgers. Subclasses supply each step as a CompletionStage;
 * they typically send a gateway message through sendMessageToGateway and turn the reply into
 * domain objects with the protected parse methods here. Every parser reads gateway rows as JSON
 * objects whose values are taken by position, not by field name, and it ignores rows that are too
 * short or lack their key columns. The progression indicator is the shared state: once its status
 * leaves IN_PROGRESS, any step not yet started is skipped. The accounts list built by the steps is
 * handed to postImportAccounts at the end.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.IOBFunctionResult;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.BasicPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.PlanModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleSectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.SectionCombination;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilateGridBySection;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportGateway;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.gateway.GatewayFeature;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.GatewayMessageError;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayBodyJsonNode;
import com.drarotro.easycapture.core.model.gateway.request.IGatewayMessageImport;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.IAnalyticalBreakDownService;
import com.drarotro.easycapture.core.services.accounting.ILedgerTypeService;
import com.drarotro.easycapture.core.services.accounting.WrapperThirdPartTemplate;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeService;
import com.drarotro.easycapture.core.services.gateway.IGatewayService;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;

/**
 * Subclasses implement the seven request steps and may override initImport. The parse helpers both
 * build domain objects and persist them as they go, through accountService.editAccount or
 * buyerService.editBuyer.
 */
public abstract class AAccountingImporterGateway extends AAccountingImporter {
    private final OBLogger logger;
    /**
     * Source of the target gateway list checked in checkIfGatewayConnected.
     */
    private final AccountsTemplateImportGateway templateImportGateway;

    protected final IBuyerService buyerService;

    protected final IAnalyticalBreakDownService analyticalBreakDownService;

    protected final IGatewayService gatewayService;
    protected final ILedgerTypeService ledgerTypeService;
    /**
     * Actor that receives the GatewayActionCommand built in sendMessageToGateway and replies to
     * it.
     */
    protected final ActorRef<OBCommand> captureActorSystem;

    protected final HostContext hostContext;

    protected final Scheduler akkaScheduler;

    /**
     * Timeout in milliseconds. It is used both for the ask in sendMessageToGateway and inside the
     * command it sends.
     */
    protected final long timeoutGateway;

    /**
     * The gateway service is created from the factory for this host context, so it is not shared
     * with other hosts through this constructor.
     */
    public AAccountingImporterGateway(IMessagesI18n messagesI18n,
                                      ILogService logService,
                                      IAccountService pAccountService,
                                      IThirdPartTypeService pThirdPartTypeService,
                                      ActorRef<OBCommand> pCaptureActorSystem,
                                      Scheduler pAkkaScheduler,
                                      IBuyerService pBuyerService,
                                      IAnalyticalBreakDownService analyticalBreakDownService,
                                      ILedgerTypeService ledgerTypeService,
                                      AccountsTemplateImportGateway templateImportGateway,
                                      HostContext pHostContext,
                                      BuyerDAOFactory pBuyerDAOFactory,
                                      IGatewayServiceFactory gatewayServiceFactory) {
        super(pHostContext, messagesI18n, logService, pAccountService, pThirdPartTypeService,pBuyerDAOFactory);
        this.gatewayService = gatewayServiceFactory.create(pHostContext);
        this.logger = new OBLogger(AAccountingImporter.class, pHostContext, OBMarkerOperation.AccountingImport);
        this.buyerService = pBuyerService;
        this.analyticalBreakDownService = analyticalBreakDownService;
        this.ledgerTypeService = ledgerTypeService;
        this.templateImportGateway = templateImportGateway;
        this.captureActorSystem = pCaptureActorSystem;
        this.hostContext = pHostContext;
        this.akkaScheduler = pAkkaScheduler;

        // The configured default timeout is used only when both the host configuration and its
        // gateway section are present. Otherwise it falls back to ten minutes, which TimeUnit
        // turns into 600000 ms.
        this.timeoutGateway = hostContext.getHostConfiguration() != null
                && hostContext.getHostConfiguration().getHostConfigurationGateway() != null ? hostContext.getHostConfiguration().getHostConfigurationGateway().getDefaultTimeout()
                : java.util.concurrent.TimeUnit.MINUTES.toMillis(10);
    }

    /**
     * Returns as soon as the asynchronous chain is set up; it does not wait for the import to
     * finish. Results and failures are reported only through the progression indicator.
     */
    @Override
    public void importAccounting(AccountingImportParameter importParameter, Buyer pCurrentBuyer) {
        if (importParameter == null) {
            terminateOnError(ProgressionError.INTERNAL_ERROR, null);
            return;
        }
        OBUser user = importParameter.getUser();

        // initImport runs before the gateway check, so a subclass can refuse the buyer without
        // waiting on the network.
        if (!initImport(pCurrentBuyer)) {
            logger.debug("importAccounting fail to initImport");
            terminateOnError(ProgressionError.INTERNAL_ERROR, null);
            return;
        }
        // This check blocks the calling thread for up to ten seconds. If it fails, the import
        // stops before any step is queued.
        if (!checkIfGatewayConnected()) {
            logger.debug("importAccounting fail to find connected Gateway");
            terminateOnError(ProgressionError.GATEWAY_NOT_CONNECTED, null);
            return;
        }
        // The total is eight: seven steps, each followed by incrementProgression, plus the final
        // increment after postImportAccounts.
        progressionIndicator.setMaxItems(8);

        // This mutable list is shared by the account steps. Each parse method appends to it, and
        // postImportAccounts receives the combined result.
        final List<Account> accounts = new ArrayList<>();
        final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate = accountService.getWrapperThirdPartTemplates(pCurrentBuyer.getIdString());
        // Each thenCompose waits for the previous stage before starting the next request, so the
        // steps run strictly in sequence. Supplier and client steps yield an empty list when
        // canFindSuppliers or canFindClient is false. The progression step still advances even
        // when a step is skipped.
        CompletableFuture.completedFuture(null)
                .thenCompose(r -> checkProgressAndContinue(() -> requestAnalyticalBreakdown(pCurrentBuyer)))
                .thenApply(this::incrementProgression)
                .thenCompose(r -> checkProgressAndContinue(() -> requestSimpleAccount(user, pCurrentBuyer, wrapperTemplate, accounts)))
                .thenApply(this::incrementProgression)
                .thenCompose(r -> checkProgressAndContinue(() -> canFindSuppliers ? requestThirdPartSupplierAccount(user, pCurrentBuyer, accounts, wrapperTemplate) : CompletableFuture.completedFuture(Collections.emptyList())))
                .thenApply(this::incrementProgression)
                .thenCompose(r -> checkProgressAndContinue(() -> canFindClient ? requestThirdPartClientAccount(user, pCurrentBuyer, accounts, wrapperTemplate) : CompletableFuture.completedFuture(Collections.emptyList())))
                .thenApply(this::incrementProgression)
                .thenCompose(r -> checkProgressAndContinue(() -> requestVATAccount(user, pCurrentBuyer, wrapperTemplate, accounts)))
                .thenApply(this::incrementProgression)
                .thenCompose(r -> checkProgressAndContinue(() -> requestFinancialPeriod(pCurrentBuyer)))
                .thenApply(this::incrementProgression)
                .thenCompose(r -> checkProgressAndContinue(() -> requestLedger(pCurrentBuyer)))
                .thenApply(this::incrementProgression)
                .thenApply(t -> {
                    // A step may already have ended the import through terminateOnError. In that
                    // case the accounts are not post-processed and terminate is not called a
                    // second time.
                    if (stillInProgress()) {
                        postImportAccounts(user, pCurrentBuyer, accounts, wrapperTemplate);
                        incrementProgression(t);
                        terminate();
                    }
                    return t;
                }).exceptionally(t -> {
                    // Catches any exception thrown in a step or in the final stage. It logs the
                    // exception with the buyer name and ends the import with INTERNAL_ERROR and
                    // the exception message.
                    logger.error("Error in accounting import Buyer: " + pCurrentBuyer.getName(), t);
                    terminateOnError(ProgressionError.INTERNAL_ERROR, t.getMessage());
                    return Collections.emptyList();
                });

    }

    /**
     * Works as a gate rather than a retry. After an earlier error, f is never invoked and the next
     * stage receives null, so later steps send no gateway request.
     */
    private <T> CompletionStage<T> checkProgressAndContinue(IOBFunctionResult<CompletionStage<T>> f) {
        boolean stillInProgress = stillInProgress();
        logger.debug("checkProgressAndContinue stillInProgress: {} status: {} step {}/{}", stillInProgress, progressionIndicator.getStatus(), progressionIndicator.getCurrentItem(), progressionIndicator.getMaxItems());
        if (!stillInProgress) {
            return CompletableFuture.completedFuture(null);
        }
        return f.apply();
    }

    /**
     * Only IN_PROGRESS counts as live. Any other status, such as one set by terminateOnError,
     * stops the remaining steps.
     */
    private boolean stillInProgress() {
        return progressionIndicator.getStatus() == PROGRESSION_STATUS.IN_PROGRESS;
    }

    /**
     * The seven steps below are called in this order by importAccounting. The account steps
     * receive the shared accounts list and the template map.
     */
    protected abstract CompletionStage<AAnalyticalBreakdown> requestAnalyticalBreakdown(Buyer buyer);

    protected abstract CompletionStage<List<Account>> requestSimpleAccount(OBUser user, Buyer buyer, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, List<Account> accounts);

    protected abstract CompletionStage<List<Account>> requestThirdPartSupplierAccount(OBUser user, Buyer buyer, List<Account> accounts, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate);

    protected abstract CompletionStage<List<Account>> requestThirdPartClientAccount(OBUser user, Buyer buyer, List<Account> accounts, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate);

    protected abstract CompletionStage<List<Account>> requestVATAccount(OBUser user, Buyer buyer, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, List<Account> accounts);

    protected abstract CompletionStage<List<FinancialPeriod>> requestFinancialPeriod(Buyer buyer);

    protected abstract CompletionStage<List<Ledger>> requestLedger(Buyer buyer);

    /**
     * Default hook that accepts every buyer. Returning false makes importAccounting end with
     * INTERNAL_ERROR.
     */
    protected boolean initImport(Buyer pBuyer) {
        return true;
    }

    /**
     * Gateway replies arrive as Object. A GatewayMessageError ends the import, and a List is
     * filtered to IGatewayMessageImport items whose rows go to the consumer. Any other value,
     * including the Throwable passed on by sendMessageToGateway after a failure, is ignored here.
     */
    protected void parseResultMessage(Object o, Consumer<JsonNode> consumer) {
        if (o instanceof GatewayMessageError) {
            handleGatewayError((GatewayMessageError) o);
            return;
        }
        // A null consumer means the caller only wants errors handled; rows are then dropped.
        if (o instanceof List && consumer != null) {
            handleGatewayResponse(consumer, ListOperationUtils.filterAndCastList((List<?>) o, IGatewayMessageImport.class));
        }
    }

    /**
     * Rows from every message go to the consumer in message order. A message with no rows but a
     * non-empty error ends the import and skips the messages after it. A message with neither rows
     * nor an error is skipped.
     */
    private void handleGatewayResponse(Consumer<JsonNode> consumer, List<IGatewayMessageImport> gatewayMessageImports) {
        for (IGatewayMessageImport message : gatewayMessageImports) {
            AGatewayBodyJsonNode gatewayMessage = message.getGatewayMessage();
            if (gatewayMessage != null) {
                // Unchecked cast: each result element is assumed to be an ObjectNode so it can be
                // passed to the consumer as a row.
                List<ObjectNode> result = (List<ObjectNode>) gatewayMessage.getResult();
                String error = gatewayMessage.getError();
                if (result != null && !result.isEmpty()) {
                    result.forEach(consumer);
                } else if (error != null && !error.isEmpty()) {
                    // Returning here leaves later messages unread, because the import has already
                    // been ended.
                    terminateOnError(ProgressionError.GATEWAY_ERROR, error);
                    return;
                }
            }
        }
    }

    /**
     * Maps three gateway failure kinds onto progression errors. Both disconnected and not found
     * become GATEWAY_NOT_CONNECTED. Any other error type is ignored, and the import continues.
     */
    private void handleGatewayError(GatewayMessageError messageError) {
        if (messageError.getError() == GatewayMessageError.GatewayMessageErrorType.GATEWAY_DISCONNECTED ||
                messageError.getError() == GatewayMessageError.GatewayMessageErrorType.GATEWAY_NOT_FOUND) {
            terminateOnError(ProgressionError.GATEWAY_NOT_CONNECTED, null);
        } else if (messageError.getError() == GatewayMessageError.GatewayMessageErrorType.GATEWAY_INVALID_RESPONSE) {
            terminateOnError(ProgressionError.GATEWAY_INVALID_RESPONSE, null);
        } else if (messageError.getError() == GatewayMessageError.GatewayMessageErrorType.GATEWAY_TIMEOUT) {
            terminateOnError(ProgressionError.GATEWAY_TIMEOUT, null);
        }
    }

    /**
     * Builds analytical plans and their sections into pVentilation, one row per section, and
     * returns all of the ventilation's plans. Several rows with the same plan code add their
     * sections to the same plan.
     */
    protected List<BasicPlan> parseRequestPlan(Object o, VentilationByPlan pVentilation) {
        logger.debug("parseRequestPlan start");
        parseResultMessage(o, jN -> {
          
            // Column 4, the mandatory flag, is optional. With exactly four columns,
            // getValueFromIndex returns an empty string there, so the plan is not mandatory.
            if (jN.size() >= 4) {
                String codeAnalytic = getValueFromIndex(jN, 0);
                String nameAnalytic = getValueFromIndex(jN, 1);
                String codeSection = getValueFromIndex(jN, 2);
                String nameSection = getValueFromIndex(jN, 3);
                logger.debug("parseRequestPlan codeAnalytic: {} ,nameAnalytic: {} ,codeSection: {} ,nameSection: {}", codeAnalytic, nameAnalytic, codeSection, nameSection);
                // Accepts "1" or any case of "true". For example, a row of P1, Plan 1, S1, Sec 1,
                // 1 gives a mandatory plan P1.
                boolean mandatoryPlan = getValueFromIndex(jN, 4).equals("1") || getValueFromIndex(jN, 4).equalsIgnoreCase("true");
                if (!codeAnalytic.isEmpty() && !nameAnalytic.isEmpty()
                        && !codeSection.isEmpty() && !nameSection.isEmpty()) {
                    Section section = new Section(nameSection,
                            codeSection);
                    
                    // The mandatory flag is applied only when the plan is first created. A later
                    // row for the same plan cannot change it.
                    BasicPlan basicPlan = pVentilation.getPlan(codeAnalytic, nameAnalytic);
                    if (basicPlan == null) {
                        basicPlan = new BasicPlan(new ArrayList<>(), codeAnalytic, nameAnalytic, mandatoryPlan);
                        pVentilation.addPlan(basicPlan);
                    }
                    basicPlan.addSection(section);
                    progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.AB_SECTIONS);
                }
            }
        });
        logger.debug("parseRequestPlan end");
        return pVentilation.getPlans();
    }

    /**
     * @param o            result data
     * @param pVentilation ventilation whose plans are looked up by plan code
     * @return the grids of the ventilation
     */
    protected List<VentilateGridPlan> parseRequestGridPlan(Object o, VentilationByPlan pVentilation) {
        // Rows hold grid name, plan code, section code, distribution mode and value. The plan and
        // section must already be in pVentilation, so parseRequestPlan has to run on the same
        // ventilation first. Rows naming an unknown plan or section are dropped.
        logger.debug("parseRequestGridPlan start");
        parseResultMessage(o, jN -> {
           
            if (jN.size() >= 4) {
                String gridName = getValueFromIndex(jN, 0);
                String planCode = getValueFromIndex(jN, 1);
                String sectionCode = getValueFromIndex(jN, 2);
                logger.debug("parseRequestGridPlan name: {}", gridName);
                ISectionModelValue.TYPEVALUE distributeMode = getAnalyticDistributionMode(getValueFromIndex(jN, 3));

                double valueDistribute = DataUtil.parseStringAmountToDoubleOrDefault(getValueFromIndex(jN, 4), 0.0);

                if (!gridName.isEmpty() && !planCode.isEmpty() && !sectionCode.isEmpty()) {
                    // A missing value in column 4 is read as 0.0 by the amount parser above.
                    BasicPlan plan = pVentilation.getPlan(planCode);
                    Section section = null;
                    if (plan != null) {
                        section = plan.getSection(sectionCode);
                    }
                    if (section != null) {
                        SectionModel sectionModel = new SectionModel(section.getName(), section.getCode(), distributeMode, valueDistribute);
                        // Grids are matched by name. AB_GRID is counted once per new grid, not
                        // once per row.
                        VentilateGridPlan ventilationGrid = pVentilation.getGridByName(gridName);
                        if (ventilationGrid == null) {
                            ventilationGrid = new VentilateGridPlan(gridName, new ArrayList<>());
                            pVentilation.addGrid(ventilationGrid);
                            progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.AB_GRID);
                        }
                        PlanModel planModel = ventilationGrid.getPlan(planCode);
                        if (planModel == null) {
                            planModel = new PlanModel(new ArrayList<>(), plan.getCode(), plan.getName());
                            ventilationGrid.addPlan(planModel);
                        }
                        planModel.addSection(sectionModel);
                    }
                }
            }
        });
        logger.debug("parseRequestGridPlan end");
        // The ventilation can hold grids of other kinds, so only VentilateGridPlan instances are
        // returned.
        return ListOperationUtils.filterAndCastList(pVentilation.getGrids(), VentilateGridPlan.class);
    }

    /**
     * "0" or PERCENT (any case) gives PERCENT, and "1" or REST gives REST. Anything else,
     * including an empty or missing column, gives UNIT.
     */
    private ISectionModelValue.TYPEVALUE getAnalyticDistributionMode(final String distributeModeStr) {
        ISectionModelValue.TYPEVALUE distributeMode;
        if (distributeModeStr.equals("0") || distributeModeStr.equalsIgnoreCase("PERCENT")) {
            distributeMode = ISectionModelValue.TYPEVALUE.PERCENT;
        } else if (distributeModeStr.equals("1") || distributeModeStr.equalsIgnoreCase("REST")) {
            distributeMode = ISectionModelValue.TYPEVALUE.REST;
        } else {
            distributeMode = ISectionModelValue.TYPEVALUE.UNIT;
        }
        return distributeMode;
    }

    /**
     * Rows hold group name, section code and section name. Sections are added to groups by group
     * name, and a group is created on first sight.
     */
    protected List<GroupSection> parseRequestMultipleSection(Object o, VentilationBySection pVentilation) {
        logger.debug("parseRequestMultipleSection start");
        parseResultMessage(o, jN -> {
            if (jN.size() >= 3) {
                String sectionGroup = getValueFromIndex(jN, 0);
                String sectionCode = getValueFromIndex(jN, 1);
                String sectionName = getValueFromIndex(jN, 2);
                logger.debug("parseRequestMultipleSection sectionGroup: {},sectionCode: {},sectionName: {},", sectionGroup, sectionCode, sectionName);
                // Only the section code is required, so an empty group name or section name still
                // produces a section. Empty-named rows share one group.
                if (!sectionCode.isEmpty()) {
                    GroupSection groupSection = pVentilation.getGroupByName(sectionGroup);
                    if (groupSection == null) {
                        groupSection = new GroupSection(new GroupSectionDetails(sectionGroup));
                        pVentilation.addGroupSection(groupSection);
                    }
                    Section section = new Section(sectionName,
                            sectionCode);
                    groupSection.addSection(section);
                    progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.AB_SECTIONS);
                }

            }
        });
        logger.debug("parseRequestMultipleSection end");
        return pVentilation.getGroupSections();
    }

    /**
     * Rows hold grid name, distribution mode and value, followed by one column per section group.
     * The field name is the group name and the value is the section code in that group.
     */
    protected List<VentilateGridBySection> parseRequestGridMultipleSection(Object o, VentilationBySection pVentilation) {
        logger.debug("parseRequestGridMultipleSection start");
        parseResultMessage(o, jN -> {
            if (jN.size() >= 4) {
                String gridName = getValueFromIndex(jN, 0);

                logger.debug("parseRequestGridMultipleSection name: {}", gridName);
                ISectionModelValue.TYPEVALUE distributeMode = getAnalyticDistributionMode(getValueFromIndex(jN, 1));

                double valueDistribute = DataUtil.parseStringAmountToDoubleOrDefault(getValueFromIndex(jN, 2), 0.0);

                List<SectionCombination> sectionCombinations = new ArrayList<>();

                // For example, fields Region=R1 and Dept=D2 at positions 3 and 4 look up the
                // combinations (Region, R1) and (Dept, D2). Any that parseRequestMultipleSection
                // did not register are skipped.
                for (int i = 3; i < jN.size(); i++) {
                    String sectionCode = getValueFromIndex(jN, i);
                    String sectionGroup = getFieldNameFromIndex(jN, i);
                    SectionCombination sectionCombination = pVentilation.getSectionByCode(sectionGroup, sectionCode);
                    if (sectionCombination != null) {
                        sectionCombinations.add(sectionCombination);
                    }
                }

                // A row whose section columns match nothing adds no model and creates no grid.
                if (!sectionCombinations.isEmpty()) {

                    MultipleSectionModel sectionModel = new MultipleSectionModel(sectionCombinations, distributeMode, valueDistribute);
                    VentilateGridBySection ventilateGridBySection = pVentilation.getGridByName(gridName);
                    if (ventilateGridBySection == null) {
                        ventilateGridBySection = new VentilateGridBySection(gridName, new ArrayList<>());
                        pVentilation.addGrid(ventilateGridBySection);
                        progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.AB_GRID);
                    }
                    ventilateGridBySection.addSectionModel(sectionModel);
                }
            }
        });
        logger.debug("parseRequestGridMultipleSection end");

        return ListOperationUtils.filterAndCastList(pVentilation.getGrids(), VentilateGridBySection.class);
    }

    /**
     * Rows hold account number, label, ventilable flag and then extra named columns. Each account
     * is added to pAccounts and saved immediately, with its grid taken from ventilateGrids by
     * account number.
     */
    protected List<Account> parseRequestSimpleAccount(Object o, OBUser user,
                                                      Buyer buyer, final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, List<Account> pAccounts, HashMap<String, AVentilateGrid> ventilateGrids) {
        logger.debug("parseRequestSimpleAccount start");
        parseResultMessage(o, jN -> {
            if (jN.size() >= 2) {
                String numAccount = getValueFromIndex(jN, 0);
                if (!numAccount.isEmpty()) {
                    String label = getValueFromIndex(jN, 1);
                    logger.debug("parseRequestSimpleAccount account: {}, label: {}", numAccount, label);
                    // A missing column 2 reads as an empty string, which counts as ventilable.
                    // Only "0" or "false" turns it off. The VAT parser treats an empty value the
                    // opposite way.
                    boolean isVentilable = !getValueFromIndex(jN, 2).equals("0") && !getValueFromIndex(jN, 2).equalsIgnoreCase("false");
                    // The ventilateGrids map may be null, in which case no account gets a grid.
                    AVentilateGrid aVentilateGrid = ventilateGrids != null ? ventilateGrids.getOrDefault(numAccount, null) : null;

                    List<AdditionalInformation> infos = getAdditionalInformation(jN, 3); // from 3 index and 0 based

                    SimpleAccount account = new SimpleAccount(null, numAccount, label, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE,
                        infos, true, aVentilateGrid, isVentilable, false);
                    pAccounts.add(account);
                    // Saved per row, so accounts parsed before a later failure stay persisted.
                    accountService.editAccount(user, account, false, true, wrapperTemplate);
                    progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.SIMPLE_ACCOUNT);
                }else{
                    // Rows with fewer than two values are skipped without this log line. Only an
                    // empty account number is logged.
                    logger.error("can not parse result parseRequestSimpleAccount : " + jN);
                }
            }

        });
        logger.debug("parseRequestSimpleAccount end");
        return pAccounts;
    }

    /**
     * Builds one unnamed plan grid per account number from rows of account, plan code, plan name,
     * section code, section name, mode and value. Several rows for the same account and plan add
     * sections to one PlanModel.
     */
    protected HashMap<String, AVentilateGrid> parseGetAccountVentilationByPlan(Object o) {
        logger.debug("parseGetAccountVentilationByPlan start");
        final HashMap<String, AVentilateGrid> ventilateGrids = new HashMap<>();
        parseResultMessage(o, jN -> {
            // Rows need six values, and column 6 (the value) is optional. With exactly six, the
            // value reads as 0.0.
            if (jN.size() >= 6) {
                String accountNumber = getValueFromIndex(jN, 0);
                String planCode = getValueFromIndex(jN, 1);
                String planName = getValueFromIndex(jN, 2);
                String sectionCode = getValueFromIndex(jN, 3);

                String sectionName = getValueFromIndex(jN, 4);
                logger.debug("parseGetAccountVentilationByPlan account: {}, section: {}", accountNumber, sectionCode);
                ISectionModelValue.TYPEVALUE distributeMode = getAnalyticDistributionMode(getValueFromIndex(jN, 5));

                double valueDistribute = DataUtil.parseStringAmountToDoubleOrDefault(getValueFromIndex(jN, 6), 0.0);
                VentilateGridPlan ventilateByPlan;
                // An existing entry is cast to VentilateGridPlan. This map only ever receives that
                // type, because it is created and filled only in this method.
                AVentilateGrid existingGrid = ventilateGrids.getOrDefault(accountNumber, null);
                if (existingGrid == null) {
                    ventilateByPlan = new VentilateGridPlan("", new ArrayList<>());
                    ventilateGrids.put(accountNumber, ventilateByPlan);
                } else {
                    ventilateByPlan = (VentilateGridPlan) existingGrid;
                }
                PlanModel planModel = ventilateByPlan.getPlan(planCode);
                if (planModel == null) {
                    planModel = new PlanModel(new ArrayList<>(), planCode, planName);
                    ventilateByPlan.addPlan(planModel);
                }
                planModel.addSection(new SectionModel(sectionName, sectionCode, distributeMode, valueDistribute));

                progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.AB_SECTIONS);

            }
        });
        logger.debug("parseGetAccountVentilationByPlan end");

        return ventilateGrids;
    }

    /**
     * Rows hold account number, label, personal number, discount rate and then extra named
     * columns. The concrete PersonalAccount comes from accountGenerator, so one parser serves both
     * supplier and client steps.
     */
    protected List<Account> parseRequestThirdPartAccount(Object o, OBUser pUser, List<Account> accounts, final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, personalAccountGenerator accountGenerator) {

        logger.debug("parseRequestThirdPartAccount start");
        parseResultMessage(o, jN -> {
          
            if (jN.size() >= 2) {
                String numAccount = getValueFromIndex(jN, 0);
                // Read from column 2 even though only two values are required. A two-value row
                // therefore has an empty personal number and is logged as unparsable.
                String personalNumber = getValueFromIndex(jN, 2);
                if (!numAccount.isEmpty() && !personalNumber.isEmpty()) {

                    // A missing or unparsable discount rate defaults to 0.0.
                    double discountRate = DataUtil.parseStringAmountToDoubleOrDefault(getValueFromIndex(jN, 3), 0.0);

                    String label = getValueFromIndex(jN, 1);

                    List<AdditionalInformation> infos = getAdditionalInformation(jN, 4); // from 4 index and 0 based

                    PersonalAccount account = accountGenerator.generate(numAccount, personalNumber, label, infos, discountRate);
                    logger.debug("parseRequestThirdPartAccount account: {}({}) {}", numAccount, personalNumber, account.getClass());
                    accounts.add(account);
                    accountService.editAccount(pUser, account, true, true, wrapperTemplate);
                    // Counted through the account-based overload, unlike the key-based counts used
                    // elsewhere.
                    progressionIndicator.incrementResult(account);
                }else{
                    logger.error("can not parse result parseRequestThirdPartAccount : " + jN);
                }
            }
        });
        logger.debug("parseRequestThirdPartAccount end");
        return accounts;
    }


    /**
     * Rows hold account number, label, VAT rate, ventilable flag and then extra named columns.
     * Each VAT account is added to accounts and saved right away.
     */
    protected List<Account> parseRequestVATAccount(Object o, OBUser pUser,
                                                   Buyer buyer, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, List<Account> accounts) {

        logger.debug("parseRequestVATAccount start");
        parseResultMessage(o, jN -> {
            if (jN.size() >= 2) {
                String numAccount = getValueFromIndex(jN, 0);
                logger.debug("parseRequestVATAccount account: {}", numAccount);
                if (!numAccount.isEmpty()) {
                    String label = getValueFromIndex(jN, 1);
                    // A missing or unparsable rate becomes 0.0. For example, "20" gives 20.0.
                    double tva = DataUtil.parseStringAmountToDoubleOrDefault(getValueFromIndex(jN, 2), 0.0);
                    String rawVentilable = getValueFromIndex(jN, 3);
                    // Unlike simple accounts, an empty value here means not ventilable. Only a
                    // non-empty value other than "0" or "false" turns it on.
                    boolean isVentilable = !rawVentilable.isEmpty() && !rawVentilable.equals("0") && !rawVentilable.equalsIgnoreCase("false");
                    List<AdditionalInformation> infos = getAdditionalInformation(jN, 4); // from 4 index and 0 based
                    VATAccount account = new VATAccount(null, numAccount, label, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, infos, true, tva, null, isVentilable);

                    accounts.add(account);
                    accountService.editAccount(pUser, account, true, true, wrapperTemplate);
                    progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.VAT_ACCOUNT);
                } else {
                    logger.error("can not parse result in parseRequestVATAccount : " + jN);
                }
            }
        });
        logger.debug("parseRequestVATAccount end");
        return accounts;
    }

    /**
     * Turns every named field at or after pIndexInfosStart into an AdditionalInformation, using
     * the field name for both name arguments. Field position i is matched to value position i,
     * because names and values are walked in the same object order.
     */
    private List<AdditionalInformation> getAdditionalInformation(JsonNode jN, int pIndexInfosStart) {
        final List<AdditionalInformation> infos = new ArrayList<>();
        final Iterator<String> fieldNames = jN.fieldNames();
        int i = 0;
        while (fieldNames.hasNext()) {
            String name = fieldNames.next();
            // Fields with an empty name are skipped but still advance the position counter.
            if (i >= pIndexInfosStart && name != null && !name.isEmpty()) {
                String infoValue = getValueFromIndex(jN, i);
                infos.add(new AdditionalInformation(name, name, infoValue));
            }
            i++;
        }
        return infos;
    }

    /**
     * Rows hold start and end dates in any format DateUtil can recognise. Valid periods are added
     * to the buyer, and the buyer is saved once after all rows.
     */
    protected List<FinancialPeriod> parseRequestFinancialPeriod(Object o, Buyer buyer) {

        List<FinancialPeriod> financialPeriods = new ArrayList<>();
        logger.debug("parseRequestFinancialPeriod start");
        parseResultMessage(o, jN -> {
            if (jN.size() >= 2) {
                String startDateStr = getValueFromIndex(jN, 0);
                String endDateStr = getValueFromIndex(jN, 1);
                logger.debug("parseRequestFinancialPeriod start: {} end: {}", startDateStr, endDateStr);
                Date startDateTime = DateUtil.formatStringToDateUnknownFormat(startDateStr);
                Date endDateTime = DateUtil.formatStringToDateUnknownFormat(endDateStr);
                // A period is kept only if both dates parse and the start is strictly before the
                // end. Equal dates are rejected.
                if (startDateTime != null && endDateTime != null && startDateTime.before(endDateTime)) {

                    FinancialPeriod financialPeriod = new FinancialPeriod(startDateTime, endDateTime, false);
                    financialPeriods.add(financialPeriod);
                    buyer.addFinancialPeriod(financialPeriod);
                    progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.FINANCIAL_PERIOD);
                }
            }
        });
        // When the buyer has no default period yet, the new period with the latest end date
        // becomes the default. For equal end dates, the reduce keeps the earlier one in list
        // order. For example, periods ending in 2022 and 2023 make the 2023 one the default.
        if (!financialPeriods.isEmpty() && buyer.getDefaultFinancialPeriod() == null) {
            financialPeriods.stream().reduce((f1, f2) -> {
                if (f1.getEndDate().before(f2.getEndDate())) {
                    return f2;
                } else {
                    return f1;
                }
            }).ifPresent(lastFinancialPeriod -> lastFinancialPeriod.setIsDefault(true));

        }
        // Called even when no period was parsed.
        buyerService.editBuyer(buyer);

        logger.debug("parseRequestFinancialPeriod end");
        return financialPeriods;
    }


    /**
     * Rows hold ledger type, name and code. A ledger is kept only when the type resolves and both
     * name and code are non-empty. The buyer is saved once after parsing.
     */
    protected List<Ledger> parseRequestLedger(Object o, Buyer buyer) {
        logger.debug("parseRequestLedger start");
        List<Ledger> ledgers = new ArrayList<>();
        // Ledger types are loaded once, before parsing, and reused for every row.
        Iterable<LedgerType> ledgerTypes = ledgerTypeService.getAll();
        parseResultMessage(o, jN -> {
            if (jN.size() >= 3) {
                LedgerType ledgerType = getLedgerTypeFromStringType(ledgerTypes, getValueFromIndex(jN, 0));

                String name = getValueFromIndex(jN, 1);
                String code = getValueFromIndex(jN, 2);
                logger.debug("parseRequestLedger name: {}, code: {}", name, code);
                // Rows with an unknown type are dropped silently.
                if (ledgerType != null && !name.isEmpty() && !code.isEmpty()) {

                    Ledger ledger = new Ledger(name, code, ledgerType.getIdString(), false);

                    ledgers.add(ledger);
                    buyer.addLedger(ledger);
                    progressionIndicator.incrementResult(ProgressionIndicatorAccountingImport.IMPORT_KEY.LEDGER);
                }
            }

        });
        // Called even when no ledger was parsed.
        buyerService.editBuyer(buyer);

        logger.debug("parseRequestLedger end");

        return ledgers;
    }

    /**
     * Resolves a type in three passes. First it matches the type name ignoring case, then the enum
     * constant name. Finally "0" maps to PURCHASE and "1" to SALES through a recursive call. Null,
     * empty or no types give null.
     */
    private LedgerType getLedgerTypeFromStringType(Iterable<LedgerType> ledgerTypes, String ledgerTypeValue) {


        if (ledgerTypeValue == null || ledgerTypeValue.isEmpty() || ledgerTypes == null) {
            return null;
        }

        // Name matches win over enum-name matches, because this loop ends before the next one
        // starts.
        for (LedgerType ledgerType : ledgerTypes) {
            if (ledgerTypeValue.equalsIgnoreCase(ledgerType.getName())) {
                return ledgerType;
            }
        }
        for (LedgerType ledgerType : ledgerTypes) {
            if (ledgerTypeValue.equalsIgnoreCase(ledgerType.getLedgertype().name())) {
                return ledgerType;
            }
        }
        // The recursive call passes the enum name, so it resolves in the first two passes or
        // returns null.
        if (ledgerTypeValue.equals("0")) {
            return getLedgerTypeFromStringType(ledgerTypes, LedgerType.LEDGERTYPE.PURCHASE.name());
        }
        if (ledgerTypeValue.equals("1")) {
            return getLedgerTypeFromStringType(ledgerTypes, LedgerType.LEDGERTYPE.SALES.name());
        }

        return null;
    }

    /**
     * Reads the value at position pIndex in the node's element order, ignoring field names. An
     * index outside 0 to size-1 gives an empty string.
     */
    private String getValueFromIndex(JsonNode pJsonNode, int pIndex) {
        if (pIndex < 0 || pIndex >= pJsonNode.size()) {
            return "";
        }
        final Iterator<JsonNode> fieldNames = pJsonNode.elements();
        JsonNode resultNode = null;

        // Walks from the start on every call, so reading n columns of a row costs on the order of
        // n squared steps.
        for (int i = 0; i <= pIndex; i++) {
            if (fieldNames.hasNext()) {
                resultNode = fieldNames.next();
            }
        }

        // A JSON null yields the empty default. Surrounding whitespace is trimmed, so "  S1 "
        // reads as "S1".
        return resultNode != null ? resultNode.asText("").trim() : "";
    }

    /**
     * Counterpart of getValueFromIndex for field names. It skips pIndex names and returns the next
     * one, or an empty string when the object is too short.
     */
    private String getFieldNameFromIndex(JsonNode pJsonNode, int pIndex) {
        Iterator<String> fieldNames = pJsonNode.fieldNames();
        for (int i = 0; i < pIndex; i++) {
            if (fieldNames.hasNext()) {
                fieldNames.next();
            }
        }
        if (fieldNames.hasNext()) {
            return fieldNames.next();
        }
        return "";
    }

    /**
     * Passes its argument through unchanged so it can sit in a thenApply between steps.
     */
    protected <T> T incrementProgression(T r) {
        progressionIndicator.incrementCurrent();
        return r;
    }

    /**
     * Asks the capture actor with the configured timeout and maps the reply with responseHandle.
     * On failure the import is ended, and the Throwable itself is then passed to responseHandle.
     * Handlers built on parseResultMessage ignore it.
     */
    protected <T> CompletionStage<T> sendMessageToGateway(Function<Object, T> responseHandle, List<String> pTargetGateways, GatewayMessage gatewayMessage) {
        Duration timeout = Duration.ofMillis(this.timeoutGateway);

        return AskPattern.ask(captureActorSystem,
                replyTo -> new GatewayActionCommand(hostContext, pTargetGateways, gatewayMessage, replyTo, HeavyTaskPriority.HIGH, timeout, GatewayFeature.AccountingImport),
                timeout, akkaScheduler).exceptionally(t -> {
            // With the default timeout the message reads "Configured Timeout : 600000Millis".
            if (t instanceof TimeoutException) {
                terminateOnError(ProgressionError.GATEWAY_TIMEOUT, "Configured Timeout : " + this.timeoutGateway + "Millis");
            } else {
                terminateOnError(ProgressionError.INTERNAL_ERROR, t.getMessage());
            }
            logger.error("Fail to import account", t);
            // Returned as the value so the chain keeps running. The later steps are then skipped
            // by checkProgressAndContinue, because the status is no longer IN_PROGRESS.
            return t;
        }).thenApply(responseHandle);
    }


    /**
     * Blocks for up to ten seconds waiting for the active gateway list. It returns true only if
     * the list contains the template's target gateways with the AccountingImport feature.
     */
    protected boolean checkIfGatewayConnected() {
        try {
            // A null list, an interruption, a failed lookup or a timeout all count as not
            // connected.
            return gatewayService.getActiveGateways().thenApply( (GatewayList gatewayList) -> {
                if (gatewayList != null) {
                    return gatewayList.containGateway(templateImportGateway.getTargetGateways(), GatewayFeature.AccountingImport);
                }
                return false;
            }).toCompletableFuture().get(10, TimeUnit.SECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return false;
        }
    }

    /**
     * Builds the PersonalAccount for one row from the values parsed in
     * parseRequestThirdPartAccount. This lets each caller choose the concrete account type.
     */
    protected interface personalAccountGenerator {
        PersonalAccount generate(String numAccount, String PersonalNumber, String label, List<AdditionalInformation> infos, double discountRate);
    }
}
