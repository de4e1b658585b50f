/*
 * Manages account entry bundles for a buyer. It groups unbundled entries into unsaved candidate
 * bundles per ledger and financial period, exports a bundle through the export template service,
 * splits the outcome into exported, failed and not-exported bundles, and deletes entries or
 * bundles while keeping bundle membership and document beans consistent. An export runs through
 * export, refreshBundleBeforeProcessExport, the export service, and then a callback into
 * manageExportBundle, which rewrites bundles via manageExportBundleResult and manageNewBundle
 * before firing AFTER_EXPORT output. Entry deletion throws for entries in an exported bundle, and
 * deleteBundle returns false for such bundles.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle.STATE;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.logs.Log.ACTION;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.exporter.ExportedBundle;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateService;
import com.drarotro.easycapture.core.services.accounting.exporter.IAccountingExportTemplateServiceFactory;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.output.IManageOutputServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class BundleService implements IBundleService {

	/**
	 * Used only by deleteBundle, to warn when entry deletion fails.
	 */
	private final OBLogger logger;

	private final AccountEntryBundleDAO accountEntryBundleDAO;
	private final AccountEntryDAO accountEntryDAO;
	private final ILogService logService;
	private final IAccountingExportTemplateService accountingExportService;
	private final IMessagesI18n messagesI18n;
	private final IBuyerService buyerService;
	private final IDocumentBeanService documentBeanService;
	/**
	 * Kept as a factory: triggerOutputForExportedAE creates the output service on each call, using
	 * the same host context.
	 */
	private final IManageOutputServiceFactory manageOutputServiceFactory;
	private final HostContext hostContext;

	@Inject
	public BundleService(AccountEntryBundleDAOFactory pAccountEntryBundleDAOFactory,
			AccountEntryDAOFactory pAccountEntryDAOFactory, ILogServiceFactory pLogServiceFactory,
			IAccountingExportTemplateServiceFactory pIAccountingExportTemplateServiceFactory,
			IBuyerServiceFactory pBuyerServiceFactory, IMessagesI18nFactory pMessagesI18nFactory,
			IDocumentBeanServiceFactory pIDocumentBeanServiceFactory,
			IManageOutputServiceFactory manageOutputServiceFactory, @Assisted HostContext pHostContext) {
		// Every DAO and service below is bound to this one host context, so all reads and writes
		// in this class use it.
		this.hostContext = pHostContext;
		this.logger = new OBLogger(BundleService.class, pHostContext);
		this.accountEntryBundleDAO = pAccountEntryBundleDAOFactory.create(pHostContext);
		this.buyerService = pBuyerServiceFactory.create(pHostContext);
		this.accountEntryDAO = pAccountEntryDAOFactory.create(pHostContext);
		this.accountingExportService = pIAccountingExportTemplateServiceFactory.create(pHostContext);
		this.logService = pLogServiceFactory.create(pHostContext);
		this.messagesI18n = pMessagesI18nFactory.create(pHostContext);
		this.documentBeanService = pIDocumentBeanServiceFactory.create(pHostContext);
		this.manageOutputServiceFactory = manageOutputServiceFactory;
	}

	/**
	 * Collects the entries' ids and hands them to the List<String> overload, which reloads each
	 * entry from the DAO; a null iterable returns false without touching anything.
	 */
	@Override
	public boolean deleteAccountEntries(OBUser pUser, Iterable<AccountEntry> pAccountEntries, ACTION pAction,
			boolean pRemoveDocBeanIfNotReferenced, boolean pNoLog) throws OBException {
		if (pAccountEntries == null) {
			return false;
		}

		List<String> ids = new ArrayList<>();
		pAccountEntries.forEach(a -> {
			ids.add(a.getIdString());
		});

		return this.deleteAccountEntries(pUser, ids, pAction, pRemoveDocBeanIfNotReferenced, pNoLog);
	}

	/**
	 * Returns false for an unknown bundle id. Otherwise it stamps the export date, marks the
	 * bundle EXPORTED and already exported, saves it, sets the export flag on each entry and saves
	 * it, logs, and then moves each entry's document bean to the trash with DELETE_END_OF_PROCESS.
	 */
	@Override
	public boolean exportBundleSuccess(OBUser pUser, String bundleID) {
		AccountEntryBundle bundle = this.accountEntryBundleDAO.getByID(bundleID);

		if (bundle != null) {
			bundle.setDateExport(Calendar.getInstance().getTime());
			bundle.setState(STATE.EXPORTED);
			bundle.setAlreadyExport(true);
			this.accountEntryBundleDAO.save(bundle);

			if (bundle.getListAccountEntries() != null) {
				bundle.getListAccountEntries().forEach(e -> {
					e.setExport(true);
					this.accountEntryDAO.save(e);
				});
			}

			this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.accounting.export.bundle"),
					Log.ACTION.EXPORT, Log.TOPIC.ACCOUNT_BUNDLE, bundle.getIdString(), pUser.getLogin()));

			if (bundle.getListAccountEntries() != null) {
				for (AccountEntry accountEntry : bundle.getListAccountEntries()) {
					this.documentBeanService.putInTrash(accountEntry.getDocumentBeanId(),
							DocumentState.DELETE_END_OF_PROCESS, pUser);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Returns false for an unknown bundle id. Otherwise it sets EXPORT_FAILED and clears the
	 * export flag on each entry; the export date and already-exported flag are left as they were.
	 */
	@Override
	public boolean exportBundleFailed(OBUser pUser, String bundleID) {
		AccountEntryBundle bundle = this.accountEntryBundleDAO.getByID(bundleID);

		if (bundle != null) {
			bundle.setState(STATE.EXPORT_FAILED);
			if (bundle.getListAccountEntries() != null) {
				bundle.getListAccountEntries().forEach(e -> {
					e.setExport(false);
					this.accountEntryDAO.save(e);
				});
			}
			this.accountEntryBundleDAO.save(bundle);

			this.logService
					.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.accounting.export.failed.bundle"),
							Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE, bundle.getIdString(), pUser.getLogin()));

			return true;
		}

		return false;
	}

	/**
	 * Filtering and paging are left entirely to the DAO; limit and page are passed through as
	 * strings.
	 */
	@Override
	public Iterable<AccountEntryBundle> getBundles(HostContext pHostContext, String pBuyerID, String pLimit,
			String pPage, FinancialPeriod pFinancialPeriod, Ledger pLedger, AccountEntryBundle.STATE state) {
		return this.accountEntryBundleDAO.getBuyerBundles(pBuyerID, pLimit, pPage, pFinancialPeriod, pLedger, state);
	}

	/**
	 * Builds candidate bundles in memory from entries that have no bundle yet; none are saved. A
	 * null period or ledger argument means no filter on that dimension.
	 */
	@Override
	public List<AccountEntryBundle> getCurrentBundles(String pBuyerID, FinancialPeriod pfinancial, Ledger pledger) {
		ArrayList<AccountEntryBundle> bundles = new ArrayList<>();

		ArrayList<AccountEntry> accountEntries = Lists
				.newArrayList(this.accountEntryDAO.getAccountEntriesWithoutBundle(pBuyerID));

		Buyer buyer = this.buyerService.getBuyerByID(pBuyerID);

		// An empty list comes back when the buyer is missing, has null periods or ledgers, or has
		// no unbundled entries; a null ledger list therefore also suppresses the unfiltered
		// bundle.
		if (buyer == null || buyer.getFinancialPeriods() == null || buyer.getLedgers() == null
				|| accountEntries.isEmpty()) {
			return bundles;
		}

		// Create a bundle for each Ledger + Financial Period without filer on Account
		// entries selected
		for (FinancialPeriod financialPeriod : buyer.getFinancialPeriods()) {
			// Periods are matched by value through isEqualsValues rather than by reference.
			if (pfinancial != null && !financialPeriod.isEqualsValues(pfinancial)) {
				continue;
			}

			for (Ledger ledger : buyer.getLedgers()) {
				if (pledger != null && !ledger.isEqualsValues(pledger)) {
					continue;
				}
				// Example: a buyer with 2 periods and 1 ledger and no filters gives up to 2 pair
				// bundles, 2 period-only, 1 ledger-only and 1 unfiltered, so 6 in all; a
				// combination whose filter matches no entry yields no bundle.
				AccountEntryBundle bundle = this.getBundleWithEntriesFiltered(accountEntries, ledger, financialPeriod,
						buyer);
				if (bundle != null) {
					bundles.add(bundle);
				}
			}
		}

		// Manage Financial Period without Ledger
		for (FinancialPeriod financialPeriod : buyer.getFinancialPeriods()) {
			if (pfinancial != null && !financialPeriod.isEqualsValues(pfinancial)) {
				continue;
			}
			AccountEntryBundle bundle = this.getBundleWithEntriesFiltered(accountEntries, null, financialPeriod, buyer);
			if (bundle != null) {
				bundles.add(bundle);
			}
		}

		// Manage Ledger without Financial Period
		for (Ledger ledger : buyer.getLedgers()) {
			if (pledger != null && !ledger.isEqualsValues(pledger)) {
				continue;
			}

			AccountEntryBundle bundle = this.getBundleWithEntriesFiltered(accountEntries, ledger, null, buyer);
			if (bundle != null) {
				bundles.add(bundle);
			}
		}

		// Manage Bundle without filters on Ledger and Financial Period
		AccountEntryBundle bundle = this.getBundleWithEntriesFiltered(accountEntries, null, null, buyer);
		if (bundle != null) {
			bundles.add(bundle);
		}

		return bundles;
	}

	/**
	 * Returns null when no entry passes the filter, so callers add only non-empty bundles. A
	 * returned bundle has a null id and the WAITING state.
	 */
	private AccountEntryBundle getBundleWithEntriesFiltered(List<AccountEntry> accountEntries, Ledger ledger,
			FinancialPeriod financialPeriod, Buyer buyer) {
		List<AccountEntry> entryList = accountEntries.stream().filter(a -> a.belongToLedgerAndFinancialPeriod(ledger,
				financialPeriod, buyer.getLedgers(), buyer.getFinancialPeriods())).collect(Collectors.toList());

		if (!entryList.isEmpty()) {
			return new AccountEntryBundle(null, buyer.getIdString(), Calendar.getInstance().getTime(), new Date(),
					STATE.WAITING, entryList, null, financialPeriod, false, ledger);
		}
		return null;
	}

	/**
	 * A WAITING bundle is first rebuilt into a new stored bundle holding only entries flagged for
	 * export; bundles in any other state go to the export service unchanged.
	 */
	@Override
	public CompletionStage<ExportedBundle> export(OBUser pUser, String pSessionID, AccountEntryBundle bundle,
			int nbStartPieceNumber, boolean synchroWithEndOfScript) throws OBException {

		AccountEntryBundle bundleToExport = this.refreshBundleBeforeProcessExport(bundle);

		if (bundleToExport.getState().equals(STATE.WAITING)) {
			// Check if account entry is exportable
			bundleToExport.setListAccountEntries(bundleToExport.getListAccountEntries().stream()
					.filter(AccountEntry::isExport).collect(Collectors.toList()));

			// When no entry is flagged, nothing is stored or exported and the stage completes with
			// null.
			if (bundleToExport.getListAccountEntries().isEmpty()) {
				return CompletableFuture.completedFuture(null);
			}
			// Move settings account entries to a new Bundle
			this.deleteAccountEntries(pUser, bundleToExport.getListAccountEntries(), ACTION.EXPORT, false, false);

			if (bundleToExport.getDateCreation() == null) {
				bundleToExport.setDateCreation(new Date());
			}
			// With the id cleared, the bundle is saved again, and each entry is then re-saved
			// carrying the id the bundle has after that save.
			bundleToExport.setId(null);
			this.accountEntryBundleDAO.save(bundleToExport);

			for (AccountEntry accountEntry : bundleToExport.getListAccountEntries()) {
				accountEntry.setBundleID(bundleToExport.getIdString());
				this.accountEntryDAO.save(accountEntry);
			}

			this.logService
					.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.accounting.create.bundle"),
							Log.ACTION.ADD, Log.TOPIC.ACCOUNT_BUNDLE, bundleToExport.getIdString(), pUser.getLogin()));
		}

		// Export accounting
		return this.accountingExportService.export(bundleToExport, null, pSessionID, nbStartPieceNumber, pUser,
				synchroWithEndOfScript, b -> this.manageExportBundle(b, pUser));
	}

	/**
	 * Runs only when an exported list exists and the result is EXPORTED or NOT_EXPORTED.
	 */
	private void triggerOutputForExportedAE(OBUser pUser, ExportedBundle exportedBundle) {
		if (exportedBundle == null || exportedBundle.getExported() == null || !(exportedBundle.getResult() == STATE.EXPORTED 
				|| exportedBundle.getResult() == STATE.NOT_EXPORTED)) {
			return;
		}

		// Duplicate bean ids are dropped so each document gets one output; for example, three
		// exported entries from two documents give two ids.
		List<String> beansID = exportedBundle.getExported().stream().map(AccountEntry::getDocumentBeanId).distinct()
				.collect(Collectors.toList());

		this.manageOutputServiceFactory.create(this.hostContext).doOutputAsync(beansID, OutputTrigger.AFTER_EXPORT,
				DocumentState.DOCUMENT_FINAL, pUser);
	}

	/**
	 * A bundle with an id that is found in the store is replaced by the stored copy narrowed to
	 * the caller's checked entries. An unsaved candidate, or an id not found, is used as passed.
	 */
	private AccountEntryBundle refreshBundleBeforeProcessExport(AccountEntryBundle bundle) {
		AccountEntryBundle bundleToExport = bundle;

		if (bundle.getId() != null) {
			AccountEntryBundle bddBundle = this.accountEntryBundleDAO.getByID(bundle.getId());
			if (bddBundle != null) {
				// Update source bundle only with checked account entries
				bddBundle.refreshCheckedListAccountEntries(bundle.getListAccountEntries());
				bundleToExport = bddBundle;
			}
		}

		return bundleToExport;
	}

	/**
	 * Stores the rewritten bundle back into the ExportedBundle so the caller sees the final
	 * bundle, then triggers output; nothing happens when the result or its bundle is null.
	 */
	private void manageExportBundle(ExportedBundle exportedBundle, OBUser pUser) {
		if (exportedBundle != null && exportedBundle.getBundle() != null) {
			exportedBundle.setBundle(this.manageExportBundleResult(exportedBundle.getBundle(),
					exportedBundle.getExported(), exportedBundle.getNotExported(), exportedBundle.getError(),
					exportedBundle.getExportTemplate(), pUser, exportedBundle.getErrorLog()));

			this.triggerOutputForExportedAE(pUser, exportedBundle);
		}
	}

	private AccountEntryBundle manageExportBundleResult(AccountEntryBundle originalBundle,
			List<AccountEntry> exportedAccountEntry, List<AccountEntry> notExportedAccountEntry,
			List<AccountEntry> errorAccountEntry, AccountingExportTemplate pExportTemplate, OBUser user,
			String pErrorLogs) {
		AccountEntryBundle result = originalBundle;
		// True when any one of the three result lists is as long as the bundle's entry list. Only
		// sizes are compared: a bundle of 4 with 4 exported gives true, while 3 exported and 1 in
		// error gives false.
		boolean AllAEInSameState = false;

		if (originalBundle.getListAccountEntries() != null && ((errorAccountEntry != null
				&& originalBundle.getListAccountEntries().size() == errorAccountEntry.size())
				|| (exportedAccountEntry != null
						&& originalBundle.getListAccountEntries().size() == exportedAccountEntry.size())
				|| (notExportedAccountEntry != null
						&& originalBundle.getListAccountEntries().size() == notExportedAccountEntry.size()))) {
			AllAEInSameState = true;
		}

		// For a bundle not exported before, a mixed outcome deletes the original bundle, without
		// logging and keeping document beans; its entries are then re-saved below into the bundles
		// for each outcome.
		if (originalBundle.isNotExported()) {
			if (!AllAEInSameState) {
				this.deleteBundle(user, originalBundle, false, true);
			}

			if (exportedAccountEntry != null && !exportedAccountEntry.isEmpty()) {
				// Success
				AccountEntryBundle successBundle = new AccountEntryBundle(originalBundle);
				successBundle.setId(originalBundle.getId());
				successBundle.setState(STATE.EXPORTED);
				successBundle.setAlreadyExport(true);

				successBundle.setListAccountEntries(exportedAccountEntry);
				successBundle.getListAccountEntries().forEach(a -> {
					a.setBundleID(successBundle.getIdString());
					this.accountEntryDAO.save(a);
				});

				this.accountEntryBundleDAO.save(successBundle);
				result = successBundle;
			}

		} else {
			if (exportedAccountEntry != null && !exportedAccountEntry.isEmpty()) {
				originalBundle.setState(STATE.EXPORTED);
				originalBundle.getListAccountEntries().forEach(a -> {
					a.setBundleID(originalBundle.getIdString());
					this.accountEntryDAO.save(a);
				});

				this.accountEntryBundleDAO.save(originalBundle);
			}
		}

		// The template name prefixes the log message and is empty when no template was given.
		String exportName = pExportTemplate != null ? pExportTemplate.getName() : "";
		if (exportedAccountEntry != null && !exportedAccountEntry.isEmpty()) {
			this.logService.sendAddLog(new Log(
					"[" + exportName + "] "
							+ this.messagesI18n.getMessage("log.message.accounting.export.bundle"),
					Log.ACTION.EXPORT, Log.TOPIC.ACCOUNT_BUNDLE, originalBundle.getIdString(), user.getLogin()));
		}

		if (errorAccountEntry != null && !errorAccountEntry.isEmpty()) {
			// Error
			AccountEntryBundle errorBundle = new AccountEntryBundle(originalBundle);

			// Reuse the original bundle ID when all entries share this state, otherwise use a new one
			if (AllAEInSameState && originalBundle.isNotExported() && originalBundle.getState() != STATE.EXPORTED) {
				errorBundle.setId(originalBundle.getId());
			} else {
				errorBundle.setId(ObjectId.get());
				this.logService
						.sendAddLog(new Log(String.format(
								this.messagesI18n.getMessage("log.message.accounting.transpose.bundle"),
								originalBundle.getId()), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE,
								errorBundle.getIdString(), user.getLogin()));
			}

			// The result becomes the failed bundle; a not-exported bundle handled below replaces
			// it again.
			result = this.manageNewBundle(originalBundle, errorBundle, errorAccountEntry, STATE.EXPORT_FAILED);

			String errorMessage = this.messagesI18n.getMessage("log.message.accounting.export.failed.bundle");
			// Error details from the export are appended after a colon only when non-empty.
			if (pErrorLogs != null && !pErrorLogs.isEmpty()) {
				errorMessage = errorMessage + ": " + pErrorLogs;
			}

			this.logService.sendAddLog(new Log(errorMessage, Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE,
					errorBundle.getIdString(), user.getLogin()));
		}

		if (notExportedAccountEntry != null && !notExportedAccountEntry.isEmpty()) {
			// Cancel
			AccountEntryBundle notExportedBundle = new AccountEntryBundle(originalBundle);

			// Reuse the original bundle ID when all entries share this state, otherwise use a new one
			if (AllAEInSameState && originalBundle.isNotExported() && originalBundle.getState() != STATE.EXPORTED) {
				notExportedBundle.setId(originalBundle.getId());
			} else {
				notExportedBundle.setId(ObjectId.get());
				this.logService
						.sendAddLog(new Log(String.format(
								this.messagesI18n.getMessage("log.message.accounting.transpose.bundle"),
								originalBundle.getId()), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE,
								notExportedBundle.getIdString(), user.getLogin()));
			}

			result = this.manageNewBundle(originalBundle, notExportedBundle, notExportedAccountEntry,
					STATE.NOT_EXPORTED);
		}

		return result;
	}

	/**
	 * Moves the given account entries into the new bundle with the given status
	 * and saves them.
	 * 
	 * @return the new bundle
	 */
	private AccountEntryBundle manageNewBundle(AccountEntryBundle originalBundle, AccountEntryBundle newBundle,
			List<AccountEntry> accountEntries, STATE status) {
		newBundle.setState(status);
		newBundle.setListAccountEntries(accountEntries);

		// When the source bundle was already exported, entries get new ids and creation dates so
		// copies are saved, leaving the exported entries with the source. The copy bundle records
		// its source and is marked not already exported.
		if (!originalBundle.isNotExported()) {
			newBundle.getListAccountEntries().forEach(a -> {
				a.setId(ObjectId.get());
				a.setDateCreation(new Date());
			});

			newBundle.setAccountEntryBundleSourceIfModified(originalBundle.getIdString());
			newBundle.setAlreadyExport(false);
		}

		// Entries are saved with the new bundle id before the bundle itself is saved.
		newBundle.getListAccountEntries().forEach(a -> {
			a.setBundleID(newBundle.getIdString());
			this.accountEntryDAO.save(a);
		});

		this.accountEntryBundleDAO.save(newBundle);

		return newBundle;
	}

	/**
	 * Detaches each entry from its bundle, optionally trashes document beans left without entries,
	 * saves or deletes the affected bundles, removes the entries and logs per id. Always returns
	 * true once past the null check.
	 */
	@Override
	public boolean deleteAccountEntries(OBUser pUser, List<String> pAccountEntries, ACTION pAction,
			boolean pRemoveDocBeanIfNotReferenced, boolean pNoLog) throws OBException {
		if (pAccountEntries == null) {
			return false;
		}

		// Each bundle is fetched once and then reused from this list, so several entries of one
		// bundle are removed from the same in-memory object before it is saved.
		List<AccountEntryBundle> bundles = new ArrayList<>();
		// Counts how many of the entries being deleted point at each document bean, for the trash
		// check below.
		Map<String, Integer> docBeanIDCount = new HashMap<>();

		// Delete relation in the other collection (account entry bundle)
		for (String accountEntryID : pAccountEntries) {

			AccountEntry accountEntry = this.accountEntryDAO.getByID(accountEntryID);
			if (accountEntry != null) {
				// Delete entry from bundle
				AccountEntryBundle bundle = null;
				if (accountEntry.getBundleID() != null && !accountEntry.getBundleID().isEmpty()) {
					// Search bundle ID exist in the list already fetched
					for (AccountEntryBundle b : bundles) {
						if (b.getIdString() != null && b.getIdString().equals(accountEntry.getBundleID())) {
							bundle = b;
							break;
						}
					}

					// If not found on the list, fetch it from the DB and add it to the list
					// for the next loop
					if (bundle == null) {
						// Fetch the bundle which contain the given Account entry
						bundle = this.accountEntryBundleDAO.getByID(accountEntry.getBundleID());
						if (bundle != null) {
							bundles.add(bundle);
						}
					}

					// Remove the entry from the bundle
					if (bundle != null) {
						if (bundle.getState() == STATE.EXPORTED || bundle.getAlreadyExport()) {
							// Nothing has been saved yet when this throws, so in-memory removals
							// from earlier bundles are lost; cleanup calls already made for
							// missing entries are kept.
							throw new OBException("Can not delete an entry from exported bundle");
						}
						bundle.removeByIdInList(accountEntry.getIdString());
					}
				}

				// Keep tracking of all document bean id
				if (accountEntry.getDocumentBeanId() != null) {
					if (docBeanIDCount.containsKey(accountEntry.getDocumentBeanId())) {
						docBeanIDCount.put(accountEntry.getDocumentBeanId(),
								docBeanIDCount.get(accountEntry.getDocumentBeanId()) + 1);
					} else {
						docBeanIDCount.put(accountEntry.getDocumentBeanId(), 1);
					}
				}
			} else {
				// Entry does not exist anymore: clean the references to it in the bundles
				this.accountEntryBundleDAO.deleteNotExistingAccountEntryByID(accountEntryID);

			}
		}

		// Removing document bean if no entries
		if (pRemoveDocBeanIfNotReferenced) {
			docBeanIDCount.forEach((k, v) -> {
				// The stored count still includes the entries being deleted, because they are
				// removed only later. A bean is trashed when no other entry uses it: with 3 stored
				// entries, deleting 2 keeps the bean, and deleting all 3 trashes it.
				if (this.accountEntryDAO.countByDocumentBeanID(k) <= v) {
					// No more references. Delete it.
					this.documentBeanService.putInTrash(k, DocumentState.DELETE_MANUAL, pUser);
				}
			});
		}

		// Remove empty bundle or update modified one
		for (AccountEntryBundle bun : bundles.stream().collect(Collectors.toList())) {
			// A bundle left empty is deleted; any other bundle is saved with its reduced list.
			if (bun.getListAccountEntries().size() <= 0) {
				if (!pNoLog) {
					this.logService.sendAddLog(
							new Log(this.messagesI18n.getMessage("log.message.accounting.delete.bundle"),
									Log.ACTION.DELETE, Log.TOPIC.ACCOUNT_BUNDLE, bun.getIdString(), pUser.getLogin()));
				}
				this.accountEntryBundleDAO.delete(bun.getId());
			} else {
				if (!pNoLog) {
					this.logService.sendAddLog(
							new Log(this.messagesI18n.getMessage("log.message.accounting.update.bundle"),
									Log.ACTION.UPDATE, Log.TOPIC.ACCOUNT_BUNDLE, bun.getIdString(), pUser.getLogin()));
				}
				this.accountEntryBundleDAO.save(bun);
			}
		}

		// Delete the entries themselves
		if (this.accountEntryDAO.removeMultiple(pAccountEntries) && !pNoLog) {
			for (String id : pAccountEntries) {
				if (pAction == ACTION.DELETE) {
					this.logService.sendAddLog(
							new Log(this.messagesI18n.getMessage("log.message.accounting.delete.accountentry"), pAction,
									Log.TOPIC.ACCOUNT_ENTRY, id, pUser.getLogin()));
				} else if (pAction == ACTION.UPDATE) {
					this.logService.sendAddLog(
							new Log(this.messagesI18n.getMessage("log.message.accounting.update.accountentry"), pAction,
									Log.TOPIC.ACCOUNT_ENTRY, id, pUser.getLogin()));
				} else if (pAction == ACTION.EXPORT) {
					this.logService.sendAddLog(
							new Log(this.messagesI18n.getMessage("log.message.accounting.export.accountentry"), pAction,
									Log.TOPIC.ACCOUNT_ENTRY, id, pUser.getLogin()));
				}

			}
		}

		return true;

	}

	@Override
	public boolean deleteBundle(OBUser pUser, AccountEntryBundle pBundle, boolean pRemoveDocBean, boolean pNoLog) {
		// Returns false for a null bundle, an EXPORTED bundle or one already exported, so exported
		// data is never deleted here.
		if (pBundle == null || pBundle.getState().equals(STATE.EXPORTED) || pBundle.getAlreadyExport()) {
			return false;
		}

		if (pBundle.getListAccountEntries() != null && pBundle.getListAccountEntries().size() > 0) {
			try {
				this.deleteAccountEntries(pUser, pBundle.getListAccountEntries(), ACTION.DELETE, pRemoveDocBean,
						pNoLog);
			} catch (OBException e) {
				// A failure while deleting the entries is only logged; the bundle record is still
				// deleted below.
				this.logger.warn("Cannot delete account entries. May be some of them are still existing", e);
			}
		}

		this.accountEntryBundleDAO.delete(pBundle.getId());

		if (!pNoLog) {
			this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.accounting.delete.bundle"),
					Log.ACTION.DELETE, Log.TOPIC.ACCOUNT_BUNDLE, pBundle.getIdString(), pUser.getLogin()));
		}

		return true;
	}

}
