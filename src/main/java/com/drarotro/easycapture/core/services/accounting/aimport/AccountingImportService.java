/*
 * Runs accounting imports for a queue of buyers, one buyer at a time, using an import template and
 * an importer built for it. startImportAccounts takes the next buyer ID off the parameter's list,
 * checks the buyer and template, and decrypts the template. It then claims a progression indicator
 * keyed by session ID, optionally wipes the buyer's accounts and analytical breakdowns, and hands
 * the import to the capture actor. The importer's completion callback, handleImportFinished,
 * synchronizes DMS lists and may request reinterpretation on success, then calls
 * startImportAccounts again until the list is empty. The parameter's buyer list is shared mutable
 * state that shrinks by one for each buyer started.
 */
package com.drarotro.easycapture.core.services.accounting.aimport;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerOperation;
import com.drarotro.common.utils.progression.ProgressionIndicatorAccountingImport;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.accounting.aimport.AccountingImportCommand;
import com.drarotro.easycapture.core.actors.context.interpret.InterpretOrchestratorDocumentsCommand;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.general.APPLICATION_PART;
import com.drarotro.easycapture.core.model.general.CaptureItem;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.services.accounting.IAccountService;
import com.drarotro.easycapture.core.services.accounting.IAccountServiceFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImportParameter;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.AccountingImporterFactory;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.IAccountingImporter;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.prepareimport.APreparedImportAccounting;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;

public class AccountingImportService implements IAccountingImportService {

    private final AccountTemplateImportDAO accountTemplateImportDAO;
    private final BuyerDAO buyerDAO;
    private final AccountingImporterFactory accountImporterFactory;
    private final IAccountService accountService;
    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
    private final ActorRef<OBCommand> captureActorManager;
    private final HostContext hostContext;
    /**
     * Built from the accounting-import key setting, the same one the template service uses to
     * encrypt templates when saving them.
     */
    private final OBCrypto crypto;
    private final IDMSService dmsService;
    private final OBLogger logger;


    @Inject
    public AccountingImportService(AccountTemplateImportDAOFactory pAccountTemplateImportDAOFactory,
                                   AccountingImporterFactory pAccountImporterFactory,
                                   IAccountServiceFactory accountServiceFactory,
                                   AnalyticalBreakdownDAOFactory analyticalBreakdownDAOFactory,
                                   BuyerDAOFactory buyerDAOFactory,
                                   IDMSServiceFactory dmsServiceFactory,
                                   ActorRef<OBCommand> captureActorManager,
                                   @Assisted HostContext hostContext) {
        accountTemplateImportDAO = pAccountTemplateImportDAOFactory.create(hostContext);
        buyerDAO = buyerDAOFactory.create(hostContext);
        accountImporterFactory = pAccountImporterFactory;
        accountService = accountServiceFactory.create(hostContext);
        analyticalBreakdownDAO = analyticalBreakdownDAOFactory.create(hostContext);
        dmsService = dmsServiceFactory.create(hostContext);
        this.captureActorManager = captureActorManager;
        this.hostContext = hostContext;
        logger = new OBLogger(AccountingImportService.class, hostContext, OBMarkerOperation.AccountingImport);
        crypto = OBCrypto.fromSetting(OBConfigurationKey.KEY_CRYPTO_ACCOUNTING_IMPORT);
    }

    @Override
    public void startImportAccounts(AccountingImportParameter importParameter) throws OBException {
        if (importParameter == null) {
            throw new OBException("Missing parameters");
        }
        AccountsTemplateImport importTemplate = accountTemplateImportDAO.getByID(importParameter.getImportTemplateID());
        // The buyer ID is removed from the parameter's list, not just read, and this is what
        // advances the queue. It stays removed even when the buyer does not exist or a later check
        // throws.
        final Buyer pCurrentBuyer = buyerDAO.getByID(importParameter.getBuyerID().remove(0));
        if (pCurrentBuyer == null) {
            throw new OBException("Buyer not exist");
        }
        if (importTemplate == null) {
            throw new OBException("Import Template [" + importParameter.getImportTemplateID() + "] does not exist");
        }
        logger.debug("startImportAccounts template: {} Buyer: {}", importTemplate.getIdString(), pCurrentBuyer.getIdString());
        // Templates are saved encrypted with the same key setting, so the importer is built from
        // the decrypted object.
        importTemplate.unCrypt(crypto);
        IAccountingImporter importer = accountImporterFactory.createImporter(hostContext, importTemplate);
        if (importer == null) {
            throw new OBException("Importer can not be created for import " + importTemplate.getName() + " [" + importParameter.getImportTemplateID() + "]");
        }
        // The indicator is keyed by the session ID, so all buyers of one import share it. start()
        // returning false means a run for that session is already active, which is reported as
        // OBAlreadyProcessingException.
        ProgressionIndicatorAccountingImport progressionIndicator = hostContext.createProgressionIndicatorFromSpecificID(ProgressionIndicatorAccountingImport.class, importParameter.getSessionID(), ProgressionIndicatorAccountingImport::new);
        if (!progressionIndicator.start()) {
            throw new OBAlreadyProcessingException("Already processing accounting import");
        }
        progressionIndicator.setUserSessionID(importParameter.getSessionID());

        // Each buyer's run is counted as a single item on the indicator.
        progressionIndicator.setMaxItems(1);
        progressionIndicator.setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // Deletion runs on the caller's thread before the actor is told to import, so the buyer's
        // existing accounts and analytical breakdowns are removed before any new ones arrive.
        if (importParameter.deleteAccountsBeforeImport()) {
            logger.debug("startImportAccounts template: {} Buyer: {} delete account for buyer", importTemplate.getIdString(), pCurrentBuyer.getIdString());
            accountService.deleteAccountsByBuyer(importParameter.getUser(), pCurrentBuyer.getIdString());
            analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(pCurrentBuyer.getIdString());
        }

        logger.debug("startImportAccounts template: {} Buyer: {} start actor", importTemplate.getIdString(), pCurrentBuyer.getIdString());
        // The import itself runs in the actor. tell only queues the command, so this method
        // returns at once, and the callback later receives the importer's success flag.
        captureActorManager.tell(new AccountingImportCommand(hostContext,
                () -> importer.importAccounting(importParameter, pCurrentBuyer, progressionIndicator,
                        success -> handleImportFinished(success, progressionIndicator, importParameter, pCurrentBuyer))));
    }

    @Override
    public APreparedImportAccounting prepareImportAccounts(AccountingImportParameter importParameter, Buyer pCurrentBuyer) throws OBException {
        if (importParameter == null) {
            throw new OBException("Missing parameters");
        }
        AccountsTemplateImport importTemplate = accountTemplateImportDAO.getByID(importParameter.getImportTemplateID());
        if (pCurrentBuyer == null) {
            throw new OBException("Buyer not exist");
        }
        if (importTemplate == null) {
            throw new OBException("Import Template [" + importParameter.getImportTemplateID() + "] does not exist");
        }
        importTemplate.unCrypt(crypto);
        IAccountingImporter importer = accountImporterFactory.createImporter(hostContext, importTemplate);
        if (importer == null) {
            throw new OBException("Importer can not be created for import " + importTemplate.getName() + " [" + importParameter.getImportTemplateID() + "]");
        }
        return importer.prepareImportAccounts(importParameter, pCurrentBuyer);
    }

    /**
     * Completion callback for one buyer; it is also called recursively with success false to skip
     * past a buyer whose start failed. Example: with buyer IDs [A,B,C], starting A leaves [B,C].
     * A's callback terminates the indicator and restarts, leaving [C]. If B does not exist,
     * startImportAccounts throws after removing B, so the size drops from 2 to 1 and the recursion
     * starts C. Once the list is empty, the indicator is terminated.
     */
    private void handleImportFinished(boolean success, ProgressionIndicatorAccountingImport progressionIndicator, AccountingImportParameter importParameter, Buyer pCurrent) {
        logger.debug("handleImportFinished state: {}", success);
        if (success) {
            try {
                // DMS synchronization failures are logged and swallowed so they do not stop the
                // next buyer's import.
                dmsService.synchronizeList(CaptureItem.CaptureType.THIRDPART, importParameter.deleteAccountsBeforeImport(), importParameter.getUser(), importParameter.getSessionID());
            } catch (Exception e) {
                logger.error("Can not synchronize DMS Lists", e);
            }
            // Reinterpretation of this buyer's documents is requested only when the host
            // configuration allows it after an account import; if the configuration or its engine
            // part is absent, the request is skipped.
            if (hostContext.getHostConfiguration() != null &&
                    hostContext.getHostConfiguration().getHostConfigurationOBEngine() != null &&
                    hostContext.getHostConfiguration().getHostConfigurationOBEngine().canReinterpretFromContext(APPLICATION_PART.Account_import)) {
                captureActorManager.tell(new InterpretOrchestratorDocumentsCommand(hostContext, pCurrent.getIdString(), "_", "_", true, "_", false));
            }
        }

        // The list still holds the next buyers, because each start removes only its own ID.
        if (!importParameter.getBuyerID().isEmpty()) {
            String nextBuyerID = importParameter.getBuyerID().get(0);
            int remainingBuyers = importParameter.getBuyerID().size();
            try {
                logger.debug("handleImportFinished start next buyer");
                // The shared indicator is ended first so that the next buyer's start() can succeed.
                progressionIndicator.terminate();
                // Recursion through startImportAccounts removes the next buyer ID; an exception
                // there moves on to the remaining buyers, or terminates the indicator.
                startImportAccounts(importParameter);
            } catch (Exception e) {
                logger.error("Error when try to import account for buyer: " + nextBuyerID, e);
                // A smaller list means the failed start already consumed the next buyer ID, so
                // recursing moves on. An unchanged size means it failed before removing any ID;
                // recursing would then retry the same ID, so the run ends instead.
                if (importParameter.getBuyerID().size() < remainingBuyers) {
                    handleImportFinished(false, progressionIndicator, importParameter, pCurrent);
                } else {
                    progressionIndicator.terminate();
                    // Only scheduled runs remove the indicator from the host context; for other
                    // runs it stays registered under the session ID after termination.
                    if (importParameter.isScheduled()) {
                        hostContext.deleteProgressionIndicatorFromSpecificID(importParameter.getSessionID());
                    }
                }
            }
        } else {
            logger.debug("handleImportFinished all buyers done");
            // The indicator is finally terminated once the buyer queue is empty.
            progressionIndicator.terminate();
            if (importParameter.isScheduled()) {
                hostContext.deleteProgressionIndicatorFromSpecificID(importParameter.getSessionID());
            }
        }
    }
}
