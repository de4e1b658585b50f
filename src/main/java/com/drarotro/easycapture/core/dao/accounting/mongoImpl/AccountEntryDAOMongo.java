/*
 * Stores accounting entries in the ACCOUNT_ENTRIES collection and answers queries by buyer,
 * document bean, export flag and validation group. An entry is outside any bundle while its
 * bundleID is the empty string. A modified entry points to the entry it replaces through
 * accountEntrySourceIfModified, and uniqueValidationID groups the entries produced by one
 * validation. Account renames rewrite the matching lines in place, and orphan cleanup uses the
 * bundle DAO to drop exported entries whose bundle no longer exists.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * MongoDB implementation of account entry DAO
 */
public class AccountEntryDAOMongo extends GenericMongoDAO<AccountEntry> implements AccountEntryDAO {
	private final static String COLLECTION_NAME = "ACCOUNT_ENTRIES";

	@Inject
	public AccountEntryDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, AccountEntry.class, AccountEntryDAOMongo.COLLECTION_NAME);
	}


	@Override
	public void initCollection() {
		// index on document bean Id
		this.createCollectionIndex("documentBeanId", 1, "DocumentBeanId");
		// index on buyerID
		this.createCollectionIndex("buyerID", 1, "BuyerID");
		// index on date
		this.createCollectionIndex("dateCreation", 1, "dateCreation");
	}

	@Override
	public Iterable<AccountEntry> getAccountEntriesWithoutBundle(String buyerID) {
		// Only an empty-string bundleID matches, so a document with no bundleID field at all is
		// not returned; results come oldest first.
		return this.mongoDatabaseCollection.find(Filters.and(Filters.eq("buyerID", buyerID), Filters.eq("bundleID", ""))).sort(Sorts.ascending("dateCreation"));
	}

	/**
	 * count the account entries of this document bean
	 *
	 * @param pDocumentBeanID document bean ID
	 * @return number of account entries
	 */
	@Override
	public long countByDocumentBeanID(String pDocumentBeanID) {
		return this.mongoDatabaseCollection.countDocuments(Filters.eq("documentBeanId", pDocumentBeanID));
	}

	@Override
	public Iterable<AccountEntry> getLastFromDocumentBean(String pDocumentBean) {
		// The newest entry of the document bean, by dateCreation, decides which validation group
		// is returned.
		final AccountEntry lastAccountEntry = this.mongoDatabaseCollection.find(Filters.eq("documentBeanId", pDocumentBean)).sort(Sorts.descending("dateCreation")).first();

		// Returns an empty list when the bean has no entries or its newest entry has no
		// uniqueValidationID.
		if (lastAccountEntry != null && lastAccountEntry.getUniqueValidationID() != null && !lastAccountEntry.getUniqueValidationID().isEmpty()) {
			// Each Streams.stream call below iterates this FindIterable again, so the query runs
			// once per pass.
			final FindIterable<AccountEntry> accountEntries = this.mongoDatabaseCollection.find(Filters.eq("uniqueValidationID", lastAccountEntry.getUniqueValidationID()));
			// The result is every entry without a source, plus, for each source ID, only the
			// modification with the latest dateCreation; e.g. original A with edits B (older) and
			// C (newer), both sourced at A, gives A and C.
			List<AccountEntry> accountEntryList = new ArrayList<>();

			// add all non-modified entry
			accountEntryList.addAll(Streams.stream(accountEntries).filter(ae -> ae.getAccountEntrySourceIfModified() == null || ae.getAccountEntrySourceIfModified().isEmpty()).collect(Collectors.toList()));

			// add only last modified entry for each entry
			accountEntryList.addAll(Streams.stream(accountEntries).filter(ae -> ae.getAccountEntrySourceIfModified() != null && !ae.getAccountEntrySourceIfModified().isEmpty()).collect(Collectors.groupingBy(AccountEntry::getAccountEntrySourceIfModified)).values().stream().map(l -> l.stream().max(Comparator.comparing(AccountEntry::getDateCreation)).orElse(null)).filter(Objects::nonNull).collect(Collectors.toList()));

			return accountEntryList;
		}
		return Collections.emptyList();
	}

	/**
	 * get modified AccountEntry of this one
	 *
	 * @return entry that reference directly or indirectly this one
	 */
	@Override
	public Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry pAccountEntry) {
		List<Bson> orCondition = new ArrayList<>();
		// Always matches entries that directly modify this one.
		orCondition.add(Filters.eq("accountEntrySourceIfModified", pAccountEntry.getIdString()));
		// When this entry is itself a modification, also matches its source and every entry
		// sharing that source, including this entry; e.g. B modifying A yields A, B and any other
		// edit of A.
		if (pAccountEntry.getAccountEntrySourceIfModified() != null && !pAccountEntry.getAccountEntrySourceIfModified().isEmpty()) {
			orCondition.add(Filters.eq("accountEntrySourceIfModified", pAccountEntry.getAccountEntrySourceIfModified()));
			// The ObjectId constructor throws if the stored source ID is not a valid hex ObjectId.
			orCondition.add(Filters.eq("_id", new ObjectId(pAccountEntry.getAccountEntrySourceIfModified())));
		}
		return this.mongoDatabaseCollection.find(Filters.or(orCondition));
	}

	/**
	 * retrieve all financial period that have entry for this user
	 *
	 * @param buyerID an buyer id
	 * @return an iterable of financial period
	 */
	@Override
	public Iterable<FinancialPeriod> getAllFinancialPeriodExist(String buyerID) {
		// distinct compares whole embedded documents, so two periods with any differing field come
		// back separately.
		return this.mongoDatabaseCollection.distinct("financialPeriod", Filters.eq("buyerID", buyerID), FinancialPeriod.class);
	}


	/**
	 * retrieve all Ledger that have entry for this user
	 *
	 * @param buyerID an buyer id
	 * @return an iterable of Ledger
	 */
	@Override
	public Iterable<Ledger> getAllLedgerExist(String buyerID) {
		return this.mongoDatabaseCollection.distinct("ledger", Filters.eq("buyerID", buyerID), Ledger.class);
	}

	@Override
	public boolean removeMultiple(List<String> pIDs) {
		// A null or empty list returns false without querying; otherwise true only if at least one
		// document was deleted, and each ID must parse as an ObjectId.
		return pIDs != null && !pIDs.isEmpty() && this.mongoDatabaseCollection.deleteMany(Filters.in("_id", pIDs.stream().map(ObjectId::new).collect(Collectors.toList()))).getDeletedCount() > 0;
	}

	/**
	 * delete the current account entry for this doc bean
	 *
	 * @param pDocumentBean document bean id
	 */
	@Override
	public void deleteCurrentAccountEntryByDocummentBean(String pDocumentBean) {
		// Only entries still outside a bundle are deleted; bundled entries of the same bean stay.
		this.mongoDatabaseCollection.deleteMany(Filters.and(Filters.eq("documentBeanId", pDocumentBean), Filters.eq("bundleID", "")));
	}

	@Override
	public long getNbUnexportedEntriesFromBuyer(ObjectId buyerID) {
		// buyerID is stored as a string, hence the toString conversion before matching.
		return this.mongoDatabaseCollection.countDocuments(Filters.and(Filters.eq("buyerID", buyerID.toString()), Filters.eq("export", false)));
	}

	@Override
	public Iterable<DBCount> getNbUnExportedEntries() {
		// Groups unexported entries by buyerID, copying the group key into id so each DBCount
		// carries the buyer and its entry count.
		return this.mongoDatabaseCollection.aggregate(Arrays.asList(
				Aggregates.match(
						Filters.eq("export", false)
				),
				Aggregates.group("$buyerID",
						Accumulators.first("id", "$buyerID"),
						Accumulators.sum("nbCount", 1)
				),
				Aggregates.project(Projections.include("id", "nbCount"))
		), DBCount.class);
	}

	@Override
	public int updateAccount(Account pOldAccount, Account pNewAccount) {
		if (pNewAccount == null || pOldAccount == null) {
			return 0;
		}

		String acNumber;
		// Personal accounts are matched on their personal account number, others on the plain
		// account number.
		if (pOldAccount instanceof PersonalAccount) {
			acNumber = ((PersonalAccount) pOldAccount).getPersonalAccountNumber();
		} else {
			acNumber = pOldAccount.getAccountNumber();
		}

		List<Bson> find = new ArrayList<>();
		find.add(Filters.eq("export", false));
		find.add(Filters.eq("buyerID", pOldAccount.getBuyerID()));
		// Restricted to unexported entries of the old account's buyer.
		find.add(Filters.eq("lineAccountEntries.accountNumber", acNumber));

		Bson with;
		if (pNewAccount instanceof PersonalAccount) {
			// The positional $ operator updates only the first matching line per entry, so an
			// entry with two lines on the old account changes just one; a personal new account
			// keeps its account number as the generic number.
			with = Updates.combine(
					Updates.set("lineAccountEntries.$.accountNumber", ((PersonalAccount) pNewAccount).getPersonalAccountNumber()),
					Updates.set("lineAccountEntries.$.genericAccountNumber", pNewAccount.getAccountNumber())
			);
		} else {
			// For a non-personal new account the generic number is cleared to an empty string.
			with = Updates.combine(
					Updates.set("lineAccountEntries.$.accountNumber", pNewAccount.getAccountNumber()),
					Updates.set("lineAccountEntries.$.genericAccountNumber", "")
			);
		}

		return (int) this.mongoDatabaseCollection.updateMany(Filters.and(find), with).getModifiedCount();
	}

	@Override
	public long removeOrphan(List<String> pBuyersID, AccountEntryBundleDAO pAccountEntryBundleDAO) {
		// Scans the whole collection and deletes entries one at a time, counting deletions; a null
		// buyer list throws at contains.
		long i = 0;
		final Iterable<AccountEntry> accountEntries = this.mongoDatabaseCollection.find();
		for (AccountEntry accountEntry : accountEntries) {
			boolean remove = false;
			if (!pBuyersID.contains(accountEntry.getBuyerID())) {
				remove = true;
			}

			// Only exported entries are checked against their bundle; unexported entries of a
			// listed buyer are always kept.
			if (!remove && accountEntry.isExport()) {
				AccountEntryBundle bundle = pAccountEntryBundleDAO.getByID(accountEntry.getBundleID());
				if (bundle == null) {
					remove = true;
				}
			}

			if (remove) {
				this.delete(accountEntry.getId());
				i++;
			}
		}
		return i;
	}

}
