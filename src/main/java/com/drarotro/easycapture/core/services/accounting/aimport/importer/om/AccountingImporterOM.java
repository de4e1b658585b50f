/*
 * Imports accounting data for a buyer from a Sage connection by sending typed requests through a
 * gateway and turning each reply into domain objects. initImport must succeed first, because it
 * builds from the buyer's Sage connection the gateway configuration that every request carries.
 * Each request method pairs one OMImportType with a handler that parses the reply, and the
 * inherited gateway sender runs that handler asynchronously. Supplier and client accounts share
 * one path that differs only in the account factory passed in. The analytical breakdown chains a
 * plan request, a grid request and a replacement of the stored data.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.om;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.imports.AAccountsTemplateImportSageOM;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.gateway.request.om.GatewaySageConfiguration;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.GatewayBodyOMImport;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.GatewayMessageOMImport;
import com.drarotro.easycapture.core.model.gateway.request.om.omimport.OMImportType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.IAnalyticalBreakDownServiceFactory;
import com.drarotro.easycapture.core.services.accounting.ILedgerTypeServiceFactory;
import com.drarotro.easycapture.core.services.accounting.WrapperThirdPartTemplate;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AAccountingImporterGateway;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartTypeServiceFactory;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;

public class AccountingImporterOM extends AAccountingImporterGateway implements IAccountingImporterOM {
    /**
     * Template of the import. It supplies the buyer's Sage connection and the gateways that
     * requests are sent to.
     */
    private final AAccountsTemplateImportSageOM templateImport;
    private final OBLogger logger;
    /**
     * Set by initImport and read by every request. It stays null until a buyer whose connection
     * has a database name has been initialised.
     */
    private GatewaySageConfiguration gatewaySageConfiguration;

    @Inject
    public AccountingImporterOM(final ILogServiceFactory logServiceFactory,
                                final IAccountServiceFactory pAccountServiceFactory,
                                final IThirdPartTypeServiceFactory pThirdPartTypeServiceFactory,
                                final IBuyerServiceFactory pBuyerServiceFactory,
                                final IMessagesI18nFactory messagesI18nFactory,
                                final IAnalyticalBreakDownServiceFactory analyticalBreakDownServiceFactory,
                                final ILedgerTypeServiceFactory ledgerTypeServiceFactory,
                                final IGatewayServiceFactory gatewayServiceFactory,
                                final ActorRef<OBCommand> pCaptureActorSystem,
                                final Scheduler pAkkaScheduler,
                                final BuyerDAOFactory pBuyerDAOFactory,
                                @Assisted final AAccountsTemplateImportSageOM pTemplateImport,
                                @Assisted final HostContext pHostContext) {
        // Each per-context service is created from its factory with the same host context and then
        // passed to the base class.
        super(messagesI18nFactory.create(pHostContext),
                logServiceFactory.create(pHostContext),
                pAccountServiceFactory.create(pHostContext),
                pThirdPartTypeServiceFactory.create(pHostContext),
                pCaptureActorSystem,
                pAkkaScheduler,
                pBuyerServiceFactory.create(pHostContext),
                analyticalBreakDownServiceFactory.create(pHostContext),
                ledgerTypeServiceFactory.create(pHostContext),
                pTemplateImport,
                pHostContext,
                pBuyerDAOFactory, gatewayServiceFactory);

        logger = new OBLogger(getClass(), pHostContext, OBMarkerOperation.AccountingImport);
        templateImport = pTemplateImport;
    }

    @Override
    protected boolean initImport(Buyer buyer) {
        final SageOMConnection sageOMConnection = templateImport.getSageConnectionsFromBuyer(buyer.getIdString());
        // A connection with a null or empty database name counts as no connection, so initImport
        // returns false and no configuration is built.
        if (sageOMConnection != null && sageOMConnection.getDatabaseName() != null && !sageOMConnection.getDatabaseName().isEmpty()) {
            gatewaySageConfiguration = new GatewaySageConfiguration(sageOMConnection);
            return true;
        }
        return false;
    }

    @Override
    protected CompletionStage<AAnalyticalBreakdown> requestAnalyticalBreakdown(Buyer pBuyer) {
        // The steps run in order: the plan request fills a new VentilationByPlan for the buyer,
        // the grid request completes it, then the buyer's stored breakdown is deleted and the new
        // one saved. The old data is therefore removed only after both replies have been parsed.
        return getRequestPlan(new VentilationByPlan(pBuyer.getIdString()))
                .thenCompose(ventilationWithPlan -> requestGridPlan(ventilationWithPlan).thenCompose(ventilationWithGrid -> {
                    analyticalBreakDownService.deleteAnalyticalBreakDownForBuyer(pBuyer.getIdString());
                    analyticalBreakDownService.save(ventilationWithGrid);

                    return CompletableFuture.completedFuture((AAnalyticalBreakdown) ventilationWithGrid);
                }));
    }

    /**
     * try to retrieve the plan for the analytical accounting
     */
    private CompletionStage<VentilationByPlan> getRequestPlan(VentilationByPlan pVentilation) {
        // The parser fills pVentilation in place, so the same object is returned instead of a new
        // one.
        return sendMessageToGateway(
                OMImportType.AnalyticalPlan,
                t -> {
                    parseRequestPlan(t, pVentilation);
                    return pVentilation;
                });
    }

    private CompletionStage<VentilationByPlan> requestGridPlan(VentilationByPlan pVentilation) {
        // With no plans there is no grid to fetch, so the ventilation is returned unchanged
        // without contacting the gateway. This also covers a null ventilation.
        if (pVentilation == null || pVentilation.getPlans() == null || pVentilation.getPlans().isEmpty()) {
            return CompletableFuture.completedFuture(pVentilation);
        }

        return sendMessageToGateway(OMImportType.AnalyticVentilateGrid, t -> {
            parseRequestGridPlan(t, pVentilation);
            return pVentilation;
        });
    }

    /**
     * try to retrive the Charge Account
     */
    @Override
    protected CompletionStage<List<Account>> requestSimpleAccount(
            OBUser pUser,
            Buyer buyer,
            final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate,
            final List<Account> pAccounts) {

        // For charge accounts, the last argument of parseRequestSimpleAccount is passed as null.
        return sendMessageToGateway(
                OMImportType.ChargeAccount,
                t -> parseRequestSimpleAccount(t, pUser, buyer, wrapperTemplate, pAccounts, null));
    }

    @Override
    protected CompletionStage<List<Account>> requestThirdPartSupplierAccount(
            final OBUser pUser,
            Buyer buyer,
            List<Account> accounts,
            final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate) {

        // The factory builds each parsed entry as an active SupplierAccount owned by the buyer,
        // with no id yet. It takes the account number, personal number, label, infos and discount
        // rate from the reply.
        return requestThirdPartAccount(
                pUser,
                accounts,
                wrapperTemplate,
                OMImportType.SupplierAccount,
                (numAccount, PersonalNumber, label, infos, discountRate) -> new SupplierAccount(null, numAccount, label, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, infos, true, PersonalNumber, null, false, discountRate));
    }

    /**
     * try to retrieve the Client Account
     */
    @Override
    protected CompletionStage<List<Account>> requestThirdPartClientAccount(
            final OBUser pUser,
            Buyer buyer,
            List<Account> accounts,
            final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate) {

        // Works like the supplier path, but the factory builds ClientAccount objects.
        return requestThirdPartAccount(
                pUser,
                accounts,
                wrapperTemplate,
                OMImportType.ClientAccount,
                (numAccount, PersonalNumber, label, infos, discountRate) -> new ClientAccount(null, numAccount, label, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, infos, true, PersonalNumber, null, false, discountRate));
    }

    private CompletionStage<List<Account>> requestThirdPartAccount(
            final OBUser pUser,
            List<Account> accounts,
            final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate,
            final OMImportType omImportType,
            personalAccountGenerator accountGenerator) {

        // Both kinds of personal account reach the gateway here: omImportType chooses which list
        // the gateway returns, and accountGenerator chooses which account class the parser builds.
        return sendMessageToGateway(omImportType, t -> parseRequestThirdPartAccount(t, pUser, accounts, wrapperTemplate, accountGenerator));
    }

    @Override
    protected CompletionStage<List<Account>> requestVATAccount(
            final OBUser pUser,
            Buyer buyer,
            final Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate,
            final List<Account> accounts) {

        // VAT replies are parsed against the buyer, the per-type templates and the accounts
        // already imported.
        return sendMessageToGateway(
                OMImportType.VATAccount,
                t -> parseRequestVATAccount(t, pUser, buyer, wrapperTemplate, accounts));
    }

    @Override
    protected CompletionStage<List<FinancialPeriod>> requestFinancialPeriod(final Buyer buyer) {
        return sendMessageToGateway(OMImportType.FinancialPeriod, t -> parseRequestFinancialPeriod(t, buyer));
    }

    @Override
    protected CompletionStage<List<Ledger>> requestLedger(final Buyer buyer) {
        // Ledgers are requested with the Journal import type.
        return sendMessageToGateway(OMImportType.Journal, t -> parseRequestLedger(t, buyer));
    }

    /**
     * Wraps the import type and the configuration from initImport into one message and sends it to
     * the template's target gateways. responseHandle turns the raw reply into the value the
     * returned stage completes with.
     */
    private <T> CompletionStage<T> sendMessageToGateway(final OMImportType pOMImportType, final Function<Object, T> responseHandle) {
        logger.debug("sendMessageToGateway: {}", pOMImportType);
        final GatewayMessageOMImport messageRequest = new GatewayMessageOMImport(new GatewayBodyOMImport(gatewaySageConfiguration, pOMImportType));
        return super.sendMessageToGateway(responseHandle, templateImport.getTargetGateways(), messageRequest);
    }

}
