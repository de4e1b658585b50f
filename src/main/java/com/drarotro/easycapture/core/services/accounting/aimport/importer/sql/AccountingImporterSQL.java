/*
 * Imports a buyer's accounting reference data (analytical breakdown, simple, supplier, client and
 * VAT accounts, financial periods and ledgers) by sending SQL queries taken from an
 * AccountsTemplateImportBDDSQL template to gateways and parsing the replies. initImport must run
 * first for a buyer: it stores that buyer's connection in a shared field that every request method
 * then reads. Each request method looks up its query by key and routes it through the private
 * sendMessageToGateway, which skips the gateway when the query is missing. Each returns a
 * CompletionStage of the parsed result. Analytical breakdowns are chained queries whose final
 * result replaces the buyer's saved breakdown.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.sql;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportBDDSQL;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.gateway.request.sql.GatewayBodySQL;
import com.drarotro.easycapture.core.model.gateway.request.sql.GatewayMessageSQL;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;

public class AccountingImporterSQL extends AAccountingImporterGateway implements IAccountingImporterSQL {
     /**
      * Kept with its concrete type, besides being passed to the base class, to reach the
      * SQL-specific lookups: request by key, connection by buyer and target gateways.
      */
     private final AccountsTemplateImportBDDSQL templateImport;
     /**
      * Per-buyer connection assigned by initImport and read by every query method; calling
      * initImport for another buyer overwrites it for all later queries on this instance.
      */
     private BDDConnection connexionString;

     /**
      * Guice assisted injection: the template and host context are supplied at creation and the
      * rest is injected. Each service factory is bound to that host context before being handed to
      * the base class.
      */
     @Inject
     public AccountingImporterSQL(IAccountServiceFactory pAccountServiceFactory,
                                  ILogServiceFactory logServiceFactory,
                                  IThirdPartTypeServiceFactory pThirdPartTypeServiceFactory,
                                  IBuyerServiceFactory pBuyerServiceFactory,
                                  IMessagesI18nFactory messagesI18nFactory,
                                  IAnalyticalBreakDownServiceFactory analyticalBreakDownServiceFactory,
                                  ILedgerTypeServiceFactory ledgerTypeServiceFactory,
                                  IGatewayServiceFactory gatewayServiceFactory,
                                  ActorRef<OBCommand> pCaptureActorSystem,
                                  Scheduler pAkkaScheduler,
                                  BuyerDAOFactory pBuyerDAOFactory,
                                  @Assisted AccountsTemplateImportBDDSQL pTemplateImport,
                                  @Assisted HostContext pHostContext) {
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
               pBuyerDAOFactory,
               gatewayServiceFactory);
          this.templateImport = pTemplateImport;
     }



     /**
      * Assigns the shared connection field first, then returns false when the buyer has no
      * connection or its connection string is null or empty; for example, an empty string gives
      * false.
      */
     @Override
     protected boolean initImport(Buyer buyer){
          connexionString = templateImport.getConnectionStringByBuyer(buyer.getIdString());
          return connexionString != null
                  && connexionString.getConnexionString() != null
                  && !connexionString.getConnexionString().isEmpty();
     }

     // ---------------------------------------- Analytical Breakdown ----------------------------------------
     @Override
     protected CompletionStage<AAnalyticalBreakdown> requestAnalyticalBreakdown(Buyer pBuyer) {
          // Stays a completed null when the breakdown is disabled or when neither mode branch
          // applies, for example mode SECTION with no Section query.
          CompletionStage<AAnalyticalBreakdown> result = CompletableFuture.completedFuture(null);
          if (!templateImport.getAnalyticalBreakdownActivate()) {
               return result;
          }

          String requestPlan = templateImport.getRequestFromKey("BasicPlan");
          String requestGridPlan = templateImport.getRequestFromKey("VentilateGridPlan");

          String requestMultipleSection = templateImport.getRequestFromKey("Section");
          String requestGridSection = templateImport.getRequestFromKey("VentilateGridBySection");

          // The stored breakdown is reused when its class matches the configured mode, so parsing
          // fills that existing object; otherwise a fresh one for the buyer is started.
          AAnalyticalBreakdown analyticalBreakDownFromBuyer = analyticalBreakDownService.getAnalyticalBreakDownByBuyer(pBuyer.getIdString());

          // The PLAN branch needs both a BasicPlan query and PLAN mode; with PLAN mode but no
          // query, the SECTION branch cannot match either, so the result stays null.
          if (requestPlan != null && templateImport.getVentilationWay() == AccountsTemplateImport.VENTILATION_MODE.PLAN) {
               VentilationByPlan ventilationByPlan;
               if (analyticalBreakDownFromBuyer instanceof VentilationByPlan) {
                    ventilationByPlan = (VentilationByPlan) analyticalBreakDownFromBuyer;
               } else {
                    ventilationByPlan = new VentilationByPlan(pBuyer.getIdString());
               }

               // Plans are fetched first because requestGridPlan returns without querying when the
               // ventilation has no plans; the grid step is skipped entirely when there is no
               // VentilateGridPlan query.
               result = getRequestPlan(connexionString, requestPlan, ventilationByPlan).thenCompose(ventilationWithPlan -> {
                    // Starts from the plan result so that, without a grid query, the chain still
                    // reaches the save step.
                    CompletionStage<VentilationByPlan> future = CompletableFuture.completedFuture(ventilationWithPlan);
                    if (requestGridPlan != null) {
                         future = requestGridPlan(connexionString, requestGridPlan, ventilationWithPlan);
                    }

                    return future.thenCompose(ventilationWithGrid ->{
                         // Delete then save replaces whatever breakdown was stored for the buyer
                         // with the newly parsed one; this runs only after both queries have
                         // completed.
                         analyticalBreakDownService.deleteAnalyticalBreakDownForBuyer(pBuyer.getIdString());
                         analyticalBreakDownService.save(ventilationWithGrid);
                         return CompletableFuture.completedFuture(ventilationWithGrid);
                    });
               });
          } else if (requestMultipleSection != null && templateImport.getVentilationWay() == AccountsTemplateImport.VENTILATION_MODE.SECTION) {
               VentilationBySection ventilationBySection;
               if (analyticalBreakDownFromBuyer instanceof VentilationBySection) {
                    ventilationBySection = (VentilationBySection) analyticalBreakDownFromBuyer;
               } else {
                    ventilationBySection = new VentilationBySection(pBuyer.getIdString());
               }

               // Same chain for sections: sections first, then their grids when
               // VentilateGridBySection has a query, then the stored breakdown is replaced.
               result = getRequestMultipleSection(connexionString, requestMultipleSection, ventilationBySection).thenCompose(ventilationWithSection -> {
                    CompletionStage<VentilationBySection> future = CompletableFuture.completedFuture(ventilationWithSection);
                    if (requestGridSection != null) {
                         future = getRequestGridSection(connexionString, requestGridSection, ventilationWithSection);
                    }

                    return future.thenCompose(ventilationWithGrid ->{
                         analyticalBreakDownService.deleteAnalyticalBreakDownForBuyer(pBuyer.getIdString());
                         analyticalBreakDownService.save(ventilationWithGrid);
                         return CompletableFuture.completedFuture(ventilationWithGrid);
                    });
               });
          }

          return result;
     }

     /**
      * Get and parse the plans
      * @param pConnexionString the connection string
      * @param requestPlan the request to retreive the plans
      * @param pVentilation the current ventilation obj
      * @return completionStage of the operation (a ventilation by plan already parse)
      */
     private CompletionStage<VentilationByPlan> getRequestPlan(BDDConnection pConnexionString, String requestPlan, VentilationByPlan pVentilation) {
          // The handler fills pVentilation in place and returns that same object, so the stage
          // yields the caller's instance.
          return sendMessageToGateway(
                  requestPlan,
                  pConnexionString.getConnexionString(),
                  t -> { parseRequestPlan(t, pVentilation); return pVentilation; });
     }

     /**
      * Get and parse the grid of the plans
      * @param pConnexionString the connection string
      * @param requestGridPlan the request to retreive the plans grid
      * @param pVentilation the current ventilation by plan
      * @return a completion stage of operation (a ventilationbyplan already parsed)
      */
     private CompletionStage<VentilationByPlan> requestGridPlan(BDDConnection pConnexionString, String requestGridPlan, VentilationByPlan pVentilation){
          // No plans means no grid to attach, so the gateway is not called and the input is
          // returned as is, including null.
          if(pVentilation == null || pVentilation.getPlans() == null || pVentilation.getPlans().isEmpty()){
               return CompletableFuture.completedFuture(pVentilation);
          }

          return sendMessageToGateway(
                  requestGridPlan,
                  pConnexionString.getConnexionString(),
                  t -> { parseRequestGridPlan(t, pVentilation); return pVentilation; });
     }

     /**
      * Get and parse the multiple section
      * @param pConnexionString the connection string
      * @param requestMultipleSection the request to retreive the multiple section
      * @return the pVentilation parse
      */
     private CompletionStage<VentilationBySection> getRequestMultipleSection(BDDConnection pConnexionString, String requestMultipleSection, VentilationBySection pVentilation) {
          return sendMessageToGateway(
                  requestMultipleSection,
                  pConnexionString.getConnexionString(),
                  t -> { parseRequestMultipleSection(t, pVentilation); return pVentilation; });
     }

     /**
      * Get and parse from the database the grid ventilation for the current
      * ventilation (by section)
      * @param pConnexionString the connection string
      * @param requestGridMultipleSection the request to retrieve the section grids
      * @param pVentilation the current ventilation by section
      * @return the parsed pVentilation
      */
     private CompletionStage<VentilationBySection> getRequestGridSection(BDDConnection pConnexionString, String requestGridMultipleSection, VentilationBySection pVentilation) {
          // Returns the input unchanged, without a gateway call, when there is no grid query or no
          // ventilation to attach it to.
          if(requestGridMultipleSection == null || requestGridMultipleSection.isEmpty() || pVentilation == null){
               return CompletableFuture.completedFuture(pVentilation);
          }

          return sendMessageToGateway(
                  requestGridMultipleSection,
                  pConnexionString.getConnexionString(),
                  t -> { parseRequestGridMultipleSection(t, pVentilation); return pVentilation; });
     }

     // ---------------------------------------- Account ----------------------------------------
     @Override
     protected CompletionStage<List<Account>> requestSimpleAccount(OBUser user, Buyer buyer, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, List<Account> pAccounts) {
          // With no SimpleAccount query, the given accounts are returned untouched and no grid
          // query is sent either.
          String requestAccount = templateImport.getRequestFromKey("SimpleAccount");
          if (requestAccount == null || requestAccount.isEmpty()) {
               return CompletableFuture.completedFuture(pAccounts);
          }

          // Grids are loaded before the account query so the parser receives them together with
          // the reply.
          return getAccountVentilation(connexionString).thenCompose(grids -> {
               return sendMessageToGateway(
                       requestAccount,
                       connexionString.getConnexionString(),
                       t -> parseRequestSimpleAccount(t, user, buyer, wrapperTemplate, pAccounts, grids));
          });
     }

     /**
      * Get and parse from the database the grid ventilation for the current
      * accounts
      * @param pConnexionString the DB connection string
      * @return an hashmap of Key : codeAccount ; value : grid for the current key
      */
     private CompletionStage<HashMap<String, AVentilateGrid>> getAccountVentilation(BDDConnection pConnexionString){
          // Grids are fetched only when the breakdown is active, the GRID_ANALYTICAL_BREAKDOWN
          // query is non-empty and the mode is PLAN; mode SECTION, for example, yields an empty
          // map, not null.
          String requestGrids = templateImport.getRequestFromKey("GRID_ANALYTICAL_BREAKDOWN");
          if(templateImport.getAnalyticalBreakdownActivate() && requestGrids != null && !requestGrids.isEmpty() && templateImport.getVentilationWay()== AccountsTemplateImport.VENTILATION_MODE.PLAN) {
               return getAccountVentilationByPlan(pConnexionString, requestGrids);
          }
          return CompletableFuture.completedFuture(new HashMap<>());
     }

     /**
      * The connection string is read when the stage is built, not when the reply arrives.
      */
     private CompletionStage<HashMap<String, AVentilateGrid>> getAccountVentilationByPlan(BDDConnection DbConnection, String pRequest){
          return sendMessageToGateway(pRequest, DbConnection.getConnexionString(), this::parseGetAccountVentilationByPlan);
     }

     // ---------------------------------------- Third PART ----------------------------------------
     @Override
     protected CompletionStage<List<Account>> requestThirdPartSupplierAccount(OBUser pUser, Buyer buyer, List<Account> accounts, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate) {
          // Suppliers and clients share one query path; only the request key and the account class
          // built by the generator differ. Each generated account gets this buyer's id and ACTIVE
          // status, plus the number, personal number, label, infos and discount rate the parser
          // supplies.
          return requestThirdPartAccount(
                  pUser,
                  accounts,
                  wrapperTemplate,
                  "SupplierAccount",
                  (numAccount, PersonalNumber, label, infos, discountRate) ->
                          new SupplierAccount(null, numAccount, label, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, infos, true, PersonalNumber, null, false, discountRate));
     }

     @Override
     protected CompletionStage<List<Account>> requestThirdPartClientAccount(OBUser pUser, Buyer buyer, List<Account> accounts, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate) {
          return requestThirdPartAccount(
                  pUser,
                  accounts,
                  wrapperTemplate,
                  "ClientAccount",
                  (numAccount, PersonalNumber, label, infos, discountRate) ->
                          new ClientAccount(null, numAccount, label, buyer.getIdString(), Account.STATUS_ACCOUNT.ACTIVE, infos, true, PersonalNumber, null, false, discountRate));
     }

     /**
      * If the key yields no query, sendMessageToGateway calls the parser immediately with a null
      * reply instead of contacting a gateway.
      */
     private CompletionStage<List<Account>> requestThirdPartAccount(OBUser pUser, List<Account> accounts, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, String requestKey, personalAccountGenerator accountGenerator){
          return sendMessageToGateway(
                  templateImport.getRequestFromKey(requestKey),
                  connexionString.getConnexionString(),
                  t -> parseRequestThirdPartAccount(t, pUser, accounts, wrapperTemplate, accountGenerator));
     }

     // ---------------------------------------- VAT ----------------------------------------
     @Override
     protected CompletionStage<List<Account>> requestVATAccount(OBUser pUser, Buyer buyer, Map<String, List<WrapperThirdPartTemplate>> wrapperTemplate, List<Account> accounts){
          // As with the other reference-data requests, a missing VATAccount query still runs the
          // parser, with null as the reply.
          return sendMessageToGateway(
                  templateImport.getRequestFromKey("VATAccount"),
                  connexionString.getConnexionString(),
                  t -> parseRequestVATAccount(t, pUser, buyer, wrapperTemplate, accounts));
     }

     // ---------------------------------------- Financial Period ----------------------------------------
     @Override
     protected CompletionStage<List<FinancialPeriod>> requestFinancialPeriod(Buyer buyer) {
          // Financial periods and ledgers need only the buyer for parsing, not the user or wrapper
          // templates used by the account parsers.
          return sendMessageToGateway(
                  templateImport.getRequestFromKey("FINANCIAL_PERIOD"),
                  connexionString.getConnexionString(),
                  t -> parseRequestFinancialPeriod(t, buyer));
     }

     // ---------------------------------------- Ledger ----------------------------------------
     @Override
     protected CompletionStage<List<Ledger>> requestLedger(Buyer buyer) {
          return sendMessageToGateway(
                  templateImport.getRequestFromKey("LEDGER"),
                  connexionString.getConnexionString(),
                  t -> parseRequestLedger(t, buyer));
     }

     // ---------------------------------------- Mutualize function ----------------------------------------
     @SuppressWarnings("unchecked")
     private <T> CompletionStage<T> sendMessageToGateway(String request, String connectionString, Function<Object, T> responseHandle) {
          // Missing or empty queries never reach a gateway: the handler runs at once on null and
          // its result is wrapped in a completed stage, so every handler passed here must accept a
          // null reply.
          if (request == null || request.isEmpty()) {
               return CompletableFuture.completedFuture(responseHandle.apply(null));
          }

          // The message pairs the SQL text with the connection string of the current buyer.
          GatewayMessageSQL messageRequest = new GatewayMessageSQL(new GatewayBodySQL(request, connectionString));

          // Delegates to the base class with the template's target gateways and the handler that
          // converts the reply into the typed result.
          return super.sendMessageToGateway(
                  responseHandle,
                  templateImport.getTargetGateways(),
                  messageRequest
          );
     }
}
