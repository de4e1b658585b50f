/*
 * Persists account entries and moves them between bundles, counts unexported entries, and filters
 * entries that pass validation for a buyer. Every collaborator is built from the one HostContext
 * given to the constructor, so each DAO and service call made by an instance runs against that
 * host. Saving an entry that already names a bundle follows a fixed sequence: remove stale
 * modified copies through the bundle service, decide whether the entry must fork into a new
 * record, find or create a target bundle, attach the entry, then save and log. Validation uses the
 * stored accounting configuration merged with the buyer's settings, plus the host's decimal
 * display rules.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.db.DBCount;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleService;
import com.drarotro.easycapture.core.services.accounting.bundle.IBundleServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class AccountEntryService implements IAccountEntryService {

    private final OBLogger logger;
    private final IAccountingConfigurationService accountingConfigurationService;
    private final AccountEntryDAO accountEntryDAO;
    private final IBundleService bundleService;
    private final AccountEntryBundleDAO accountEntryBundleDAO;
    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;
    /**
     * Kept because filterValidAccountEntry reads the host's decimal count and acceptable gap from
     * it on every call.
     */
    private final HostContext hostContext;

    /**
     * Guice builds this with the HostContext supplied through assisted injection, and each factory
     * is asked for an instance bound to that same context.
     */
    @Inject
    private AccountEntryService(
            IAccountingConfigurationServiceFactory pIAccountingConfigurationServiceFactory,
            AccountEntryDAOFactory pAccountEntryDAOFactory,
            IBundleServiceFactory pBundleServiceFactory,
            AccountEntryBundleDAOFactory pAccountEntryBundleDAOFactory,
            AnalyticalBreakdownDAOFactory pAnalyticalBreakdownDAOFactory,
            ILogServiceFactory pLogServiceFactory,
            IMessagesI18nFactory pMessagesI18nFactory,
            @Assisted HostContext pHostContext) {
        this.hostContext = pHostContext;
        this.logger = new OBLogger(AccountEntryService.class, pHostContext);
        this.accountingConfigurationService = pIAccountingConfigurationServiceFactory.create(pHostContext);
        this.accountEntryDAO = pAccountEntryDAOFactory.create(pHostContext);
        this.bundleService = pBundleServiceFactory.create(pHostContext);
        this.accountEntryBundleDAO = pAccountEntryBundleDAOFactory.create(pHostContext);
        this.analyticalBreakdownDAO = pAnalyticalBreakdownDAOFactory.create(pHostContext);
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
    }


    @Override
    public long getNbUnexportedEntriesByBuyer(ObjectId buyerID) {
        // A null buyer ID returns 0 without querying the DAO.
        if (buyerID != null) {
            return accountEntryDAO.getNbUnexportedEntriesFromBuyer(buyerID);
        }
        return 0;
    }

    @Override
    public Iterable<DBCount> getNbUnexportedEntriesSortByBuyer() {
        // Grouping and ordering come from the DAO query; this method adds no filtering or sorting.
        return accountEntryDAO.getNbUnExportedEntries();
    }

    /**
     * Save or update an account entry
     */
    @Override
    public void saveAccountsEntries(OBUser pUser, AccountEntry accountEntry) {

        // A null entry is ignored: nothing is saved, logged or thrown.
        if (accountEntry == null) {
            return;
        }

        // The creation date is overwritten on every call, updates included, and the checksum is
        // then regenerated from the entry in that state.
        accountEntry.setDateCreation(new Date());
        accountEntry.setChecksum(accountEntry.generateChecksum());

        Iterable<AccountEntry> accountEntries;
        // Only an entry that names a bundle (non-null, non-empty ID) gets bundle handling; any
        // other entry is just saved and logged as an add or an update.
        if (accountEntry.getBundleID() != null && !accountEntry.getBundleID().isEmpty()) {
            // Delete already modified entries whose source differs from this entry's source
            accountEntries = accountEntryDAO.getAlreadyModifiedEntry(accountEntry);

            // Read before anything changes, so it is the bundle the entry arrived with; it is null
            // if no bundle has that ID.
            AccountEntryBundle currentBundle = accountEntryBundleDAO.getByID(accountEntry.getBundleID());
            // Lookup key for getGoodBundleForAccountEntry; it stays empty when currentBundle is
            // null.
            String modifiedBundleID = "";

            List<AccountEntry> accountEntriesToRemove = null;
            try {
                // Keeps only modified entries whose source differs from this entry's;
                // Objects.equals treats two null sources as equal, so those entries are kept in
                // storage.
                accountEntriesToRemove = Streams.stream(accountEntries)
                        .filter(ae -> !Objects.equals(ae.getAccountEntrySourceIfModified(), accountEntry.getAccountEntrySourceIfModified()))
                        .collect(Collectors.toList());
                // An OBException from the deletion is caught here and the save carries on with the
                // bundle steps.
                this.bundleService.deleteAccountEntries(
                        pUser,
                        accountEntriesToRemove,
                        Log.ACTION.UPDATE,
                        false,
                        false);
            } catch (OBException e) {
            }

            if (currentBundle != null) {

                // Forking case: the old bundle is already exported or its context differs from the
                // entry's, so the entry is not kept as the same record.
                if (currentBundle.getAlreadyExport() || !currentBundle.hasSameContext(accountEntry)) {

                    // The old bundle's own ID becomes the key for finding a bundle that modifies
                    // it.
                    modifiedBundleID = currentBundle.getIdString();

                    // If bundle of AccountEntry is already exported or has different context than the AE
                    // Set AE as a modifed version of currentAE and move the AE in another bundle
                    accountEntry.setExport(false);
                    // Order matters: the current ID must be copied into the source field before
                    // setId(null) clears it.
                    accountEntry.setAccountEntrySourceIfModified(accountEntry.getIdString());
                    accountEntry.setId(null);
                    this.accountEntryDAO.save(accountEntry);

                } else {
                    // Otherwise the key is the current bundle's own source-if-modified value,
                    // which may be null.
                    modifiedBundleID = currentBundle.getAccountEntryBundleSourceIfModified();
                }
            }

            if (accountEntry.getId() == null) {
                // Save a not yet persisted AE so it gets an ID
                this.accountEntryDAO.save(accountEntry);
            }

            // Looks for an existing bundle matching buyer, financial period, ledger and the
            // modification key; a null result means a new bundle is created.
            AccountEntryBundle newAccountEntryBundle = this.accountEntryBundleDAO.getGoodBundleForAccountEntry(
                    accountEntry.getBuyerID(),
                    accountEntry.getFinancialPeriod(),
                    accountEntry.getLedger(),
                    modifiedBundleID);

            if (newAccountEntryBundle == null) {
                // A new bundle starts in WAITING state with an empty entry list and the current
                // bundle's ID, or null, as an argument; it is saved at once and saved again after
                // the entry is attached.
                newAccountEntryBundle = new AccountEntryBundle(
                        null,
                        accountEntry.getBuyerID(),
                        null,
                        new Date(),
                        AccountEntryBundle.STATE.WAITING,
                        new ArrayList<>(),
                        currentBundle != null ? currentBundle.getIdString() : null,
                        accountEntry.getFinancialPeriod(),
                        false,
                        accountEntry.getLedger());
                this.accountEntryBundleDAO.save(newAccountEntryBundle);
            } else {
                // On an existing bundle, entries tied to this entry's document bean ID and unique
                // validation ID are removed before the entry is added.
                newAccountEntryBundle.removeByDocumentBean(
                        accountEntry.getDocumentBeanId(),
                        accountEntry.getUniqueValidationID());
            }
            newAccountEntryBundle.addAccountEntry(accountEntry);
            // The target bundle has been saved by this point, either here or earlier, and its ID
            // is written into the entry before the entry's final save.
            accountEntry.setBundleID(newAccountEntryBundle.getIdString());
            // The bundle is stored with the entry attached, then the entry is saved with its new
            // bundle ID.
            this.accountEntryBundleDAO.save(newAccountEntryBundle);

            // Two logs follow: this bundle update, keyed by the entry's ID, and then the entry
            // update after the entry's save.
            this.logService.sendAddLog(new Log(
                    messagesI18n.getMessage("log.message.accounting.update.bundle"),
                    Log.ACTION.UPDATE,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    accountEntry.getIdString(),
                    pUser.getLogin()));

            this.accountEntryDAO.save(accountEntry);

            this.logService.sendAddLog(new Log(
                    messagesI18n.getMessage("log.message.accounting.update.accountentry"),
                    Log.ACTION.UPDATE,
                    Log.TOPIC.ACCOUNT_ENTRY,
                    accountEntry.getIdString(),
                    pUser.getLogin()));

        } else {
            // Whether the entry had an ID before the save decides the log: with an ID it is an
            // update, without one it is an add that uses the ID the entry has after saving.
            boolean isUpdate = false;
            if (accountEntry.getId() != null) {
                isUpdate = true;
            }
            this.accountEntryDAO.save(accountEntry);
            if (isUpdate) {
                this.logService.sendAddLog(new Log(
                        messagesI18n.getMessage("log.message.accounting.update.accountentry"),
                        Log.ACTION.UPDATE,
                        Log.TOPIC.ACCOUNT_ENTRY,
                        accountEntry.getIdString(),
                        pUser.getLogin()));
            } else {
                this.logService.sendAddLog(new Log(
                        messagesI18n.getMessage("log.message.accounting.add.accountentry"),
                        Log.ACTION.ADD,
                        Log.TOPIC.ACCOUNT_ENTRY,
                        accountEntry.getIdString(),
                        pUser.getLogin()));
            }
        }
    }

    /**
     * Return only valid accountEntries for a buyer from the list passed
     */
    @Override
    public List<AccountEntry> filterValidAccountEntry(List<AccountEntry> pAccountEntries, Buyer pBuyer) {

        // A null buyer or list gives an empty list, and the list returned by Collections.emptyList
        // cannot be modified.
        if (pBuyer == null || pAccountEntries == null) {
            return Collections.emptyList();
        }

        // Fetched once and shared by every entry's validity check.
        AAnalyticalBreakdown aAnalyticalBreakdown = analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(pBuyer.getIdString());

        GeneralAccountingConfiguration accountingConfiguration = this.accountingConfigurationService.getConfig();

        // Merges the stored configuration with the buyer's accounting configuration; the ternary
        // only avoids calling getMixedConf on a null config.
        GeneralAccountingConfiguration generalAccountingConfiguration = accountingConfiguration != null
                ? accountingConfiguration.getMixedConf(pBuyer.getAccountingConfiguration()) : null;

        // With no stored configuration the result is empty, whatever entries were passed.
        if (accountingConfiguration == null) {
            return Collections.emptyList();
        }

        // Each entry's isValid gets the merged config, the breakdown and the host's decimal count
        // and acceptable gap, which are reread for each entry; valid entries keep their input
        // order.
        return pAccountEntries.stream()
                .filter(ae -> ae.isValid(
                        generalAccountingConfiguration,
                        aAnalyticalBreakdown,
                        this.hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal(),
                        this.hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap()
                ))
                .collect(Collectors.toList());
    }

}
