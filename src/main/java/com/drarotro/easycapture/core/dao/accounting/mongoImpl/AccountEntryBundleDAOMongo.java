package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * DAO to save Bundle of account entry
 */
public class AccountEntryBundleDAOMongo extends GenericMongoDAO<AccountEntryBundle> implements AccountEntryBundleDAO {
	private final static String COLLECTION_NAME = "ACCOUNT_ENTRY_BUNDLES";

	private final OBLogger logger;

	@Inject
	public AccountEntryBundleDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, AccountEntryBundle.class, COLLECTION_NAME);
		this.logger = new OBLogger(AccountEntryBundleDAOMongo.class, pHostContext);
	}


	@Override
	public void initCollection() {
		// buyerID
		this.createCollectionIndex("buyerID", 1, "BuyerID");
		// dateCreation
		this.createCollectionIndex("dateCreation", 1, "DateCreation");
	}


	/**
	 * return bundle for this buyer
	 *
	 * @param pBuyerID         buyer ID
	 * @param pLimit           limit number
	 * @param pPage            page to get
	 * @param pFinancialPeriod financial period
	 * @param pLedger          ledger
	 * @param state            state
	 * @return a paged list of account entries bundle
	 */
	@Override
	public Iterable<AccountEntryBundle> getBuyerBundles(String pBuyerID, String pLimit, String pPage, FinancialPeriod pFinancialPeriod, Ledger pLedger, AccountEntryBundle.STATE state) {
		// The state list holds the given state; a null state (no list) or EMPTY drops the
		// state filter entirely, so every state for the buyer is returned.
		Bson findRequest = getFindRequest(pBuyerID, pFinancialPeriod, pLedger, state == null ? null : Collections.singletonList(state), null, false);
		FindIterable<AccountEntryBundle> request = this.mongoDatabaseCollection.find(findRequest);

		// "_" means "not given". Skip is limit times page, so pages count from zero: limit 20,
		// page 2 skips 40 bundles.
		if (!"_".equals(pLimit) && !"_".equals(pPage)) {
			request = request.skip(Integer.parseInt(pLimit) * Integer.parseInt(pPage));
		}

		// A page without a limit is ignored, because no skip can be computed from it.
		if (!"_".equals(pLimit)) {
			request = request.limit(Integer.parseInt(pLimit));
		}
		// Newest bundles come first; the driver applies the sort before skip and limit, whatever
		// the call order.
		return request.sort(Sorts.descending("dateCreation"));
	}


	/**
	 * Get a bundle for this account entry. Can be used to find the bundle for modified AccountEntry
	 *
	 * @param pBuyerID         buyer ID
	 * @param pFinancialPeriod financial period
	 * @param pLedger          ledger
	 * @param pOldBundle       source bundle ID if modified
	 * @return the matching bundle, or null
	 */
	@Override
	public AccountEntryBundle getGoodBundleForAccountEntry(String pBuyerID, FinancialPeriod pFinancialPeriod, Ledger pLedger, String pOldBundle) {
		// Only bundles still open for export (WAITING or EXPORT_FAILED and not yet exported) can
		// receive an entry, and with pOldBundle set the bundle must also record that source.
		Bson findRequest = getFindRequest(pBuyerID, pFinancialPeriod, pLedger, Arrays.asList(AccountEntryBundle.STATE.WAITING, AccountEntryBundle.STATE.EXPORT_FAILED), pOldBundle, true);
		// getFindRequest always returns a filter, so this branch does not fire with the shown
		// code.
		if (findRequest == null) {
			return null;
		}
		return this.mongoDatabaseCollection.find(findRequest).first();
	}

	/**
	 * delete a not existing account entry by his ID
	 *
	 * @param pAccountEntryID accout entry ID
	 * @return modification count
	 */
	@Override
	public int deleteNotExistingAccountEntryByID(String pAccountEntryID) {
		// A malformed ID makes the ObjectId constructor throw; that failure, and any driver error,
		// is logged and reported as zero modifications.
		try {
			// Only WAITING bundles lose the entry; bundles in other states keep their reference.
			return (int) this.mongoDatabaseCollection.updateMany(
					Filters.eq("state", AccountEntryBundle.STATE.WAITING.name()),
					Updates.pull("listAccountEntries", new ObjectId(pAccountEntryID)))
					.getModifiedCount();
		} catch (Exception e) {
			logger.error("Failed to delete a non existing accountEntry : " + pAccountEntryID, e);
			return 0;
		}
	}


	@Override
	public void updateAccount(Account pOldAccount, Account pNewAccount) {
		if (pNewAccount == null || pOldAccount == null) {
			return;
		}

		List<Bson> find = new ArrayList<>();

		String accountNumber;
		// A personal account is stored on lines under its personal number, so that number is the
		// one to search for.
		if (pOldAccount instanceof PersonalAccount) {
			accountNumber = ((PersonalAccount) pOldAccount).getPersonalAccountNumber();
		} else {
			accountNumber = pOldAccount.getAccountNumber();
		}

		//check for account number if not export
		find.add(Filters.eq("listAccountEntries.lineAccountEntries.accountNumber", accountNumber));
		// Exported bundles are never rewritten, so their accounting lines stay as they were
		// exported.
		find.add(Filters.eq("alreadyExport", false));
		find.add(Filters.eq("buyerID", pOldAccount.getBuyerID()));
		final Iterable<AccountEntryBundle> updatedBundles = this.mongoDatabaseCollection.find(Filters.and(find));

		// Lines are matched again in memory because the query only proves one line in the bundle
		// matches; each matching line is rewritten and the whole bundle saved back.
		updatedBundles.forEach(bundle -> {
			bundle.getListAccountEntries().forEach(accountEntry -> accountEntry.getLineAccountEntries().forEach(line -> {
				boolean updateAccount = false;
				// For a personal account a line also matches on the generic account number,
				// through the else branch.
				if (pOldAccount instanceof PersonalAccount && line.getAccountNumber().equals(((PersonalAccount) pOldAccount).getPersonalAccountNumber())) {
					updateAccount = true;
				} else if (line.getAccountNumber().equals(pOldAccount.getAccountNumber())) {
					updateAccount = true;
				}

				if (updateAccount) {
					if (pNewAccount instanceof PersonalAccount) {
						line.setAccountNumber(((PersonalAccount) pNewAccount).getPersonalAccountNumber());
						// The generic number is kept beside the personal number; for a plain
						// account it is cleared to null.
						line.setGenericAccountNumber(pNewAccount.getAccountNumber());
					} else {
						line.setAccountNumber(pNewAccount.getAccountNumber());
						line.setGenericAccountNumber(null);
					}
				}
			}));

			this.save(bundle);
		});
	}

	@Override
	public long removeOrphan(List<String> pBuyersID) {
		// Deletes every bundle whose buyer is not in the list; an empty list deletes all bundles.
		return this.mongoDatabaseCollection.deleteMany(Filters.nin("buyerID", pBuyersID)).getDeletedCount();
	}

	/**
	 * delete all bundles created up to one day after the given date
	 *
	 * @param pDate  date
	 * @param buyerID buyer id
	 * @return number deleted
	 */
	@Override
	public long removeOlderThan(GregorianCalendar pDate, List<String> buyerID) {
		if (pDate == null) {
			pDate = new GregorianCalendar();
		}
		// Moves the cutoff one day forward and mutates the caller's calendar; with a null date
		// everything created up to tomorrow is removed.
		pDate.add(Calendar.DAY_OF_MONTH, 1);

		List<Bson> queries = new ArrayList<>();
		// A null or empty buyer list removes matching bundles for all buyers.
		if (buyerID != null && !buyerID.isEmpty()) {
			queries.add(Filters.in("buyerID", buyerID));
		}

		queries.add(Filters.lte("dateCreation", pDate.getTime()));
		return this.mongoDatabaseCollection.deleteMany(Filters.and(queries)).getDeletedCount();
	}

	private Bson getFindRequest(String pBuyerID, FinancialPeriod pFinancialPeriod, Ledger pLedger, List<AccountEntryBundle.STATE> pState, String pOldBundle, boolean onlyNotExported) {
		List<Bson> requests = new LinkedList<>();
		requests.add(Filters.eq("buyerID", pBuyerID));

		if (pFinancialPeriod != null && pFinancialPeriod.getEndDate() != null && pFinancialPeriod.getStartDate() != null) {
			// This formatter is never used; the period dates are compared as stored values.
			SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			toFormat.setLenient(false);
			requests.add(Filters.eq("financialPeriod.startDate", pFinancialPeriod.getStartDate()));
			requests.add(Filters.eq("financialPeriod.endDate", pFinancialPeriod.getEndDate()));
		}

		if (pLedger != null) {
			requests.add(Filters.eq("ledger.name", pLedger.getName()));
			requests.add(Filters.eq("ledger.ledgerType", pLedger.getLedgerType()));
		}

		// A list containing EMPTY disables state filtering instead of matching EMPTY bundles.
		if (pState != null && !pState.isEmpty() && !pState.contains(AccountEntryBundle.STATE.EMPTY)) {
			requests.add(Filters.or(pState.stream().map(state -> Filters.eq("state", state.name())).collect(Collectors.toList())));
		}

		if (pOldBundle != null) {
			requests.add(Filters.eq("accountEntryBundleSourceIfModified", pOldBundle));
		}

		if (onlyNotExported) {
			requests.add(Filters.eq("alreadyExport", false));
		}
		return Filters.and(requests);
	}

}
