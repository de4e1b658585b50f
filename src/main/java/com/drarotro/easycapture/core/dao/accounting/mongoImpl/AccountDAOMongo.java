/*
 * Implements AccountDAO over the Mongo collection ACCOUNTS_COLLECTION, building queries with the
 * driver's Filters, Updates and Aggregates helpers. Accounts of every kind share the collection
 * and are told apart by their "type" field; most reads and updates are scoped by "buyerID", and
 * many also require status ACTIVE. Deleting by buyer only sets status STANDBY, and removeInactive
 * later removes the STANDBY accounts. In the search methods "_" acts as a wildcard, and
 * getAccounts and countAccounts share getFiltersFromParameters so that paged results and totals
 * agree.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.BsonField;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.bson.conversions.Bson;

public class AccountDAOMongo extends GenericMongoDAO<Account> implements AccountDAO {
    private final static String COLLECTION_NAME = "ACCOUNTS_COLLECTION";

    @Inject
    public AccountDAOMongo(@Assisted HostContext pHostContext) {
        super(pHostContext, Account.class, COLLECTION_NAME);
    }
    
    @Override
    public void initCollection() {
        // Indexes the two fields that lookups filter on, each with direction 1 and an explicit
        // index name.
        createCollectionIndex("accountNumber", 1, "OnlyAccountNumber");
        createCollectionIndex("buyerID", 1, "BuyerID");
    }

    @Override
    public int deleteAccountsByBuyerID(String pBuyerID) {
        // Nothing is removed here: every account of the buyer gets status STANDBY. The count
        // covers only documents actually changed, so accounts already in STANDBY are not counted.
        return (int) mongoDatabaseCollection.updateMany(Filters.eq("buyerID", pBuyerID),
                Updates.set("status", Account.STATUS_ACCOUNT.STANDBY.name()))
                .getModifiedCount();
    }

    @Override
    public Account getAccountByAccountNumber(String pAccountNumber, String pBuyerID, boolean getOnlyActive) {
        List<Bson> andQuery = new ArrayList<>();
        andQuery.add(Filters.eq("accountNumber", pAccountNumber));
        andQuery.add(Filters.eq("buyerID", pBuyerID));
        // Only SimpleAccount and VATAccount documents match; personal accounts are looked up by
        // personalAccountNumber instead.
        andQuery.add(Filters.or(Filters.eq("type", SimpleAccount.class.getSimpleName()),
                Filters.eq("type", "VATAccount")));
        
        if (getOnlyActive) {
            andQuery.add(Filters.eq("status", Account.STATUS_ACCOUNT.ACTIVE.name()));
        }

        // first() yields null when nothing matches. When several documents match, which one is
        // returned is not fixed, because no sort is applied.
        return mongoDatabaseCollection.find(Filters.and(andQuery)).first();
    }

    @Override
    public PersonalAccount getPersonalAccountByAccountNumber(String pThirdPartNumber, String pBuyerID, boolean getOnlyActive) {
        List<Bson> andQuery = new ArrayList<>();
        andQuery.add(Filters.eq("personalAccountNumber", pThirdPartNumber));
        andQuery.add(Filters.eq("buyerID", pBuyerID));
        andQuery.add(Filters.or(Filters.eq("type", "ClientAccount"),
                Filters.eq("type", "SupplierAccount")));
        if (getOnlyActive) {
            andQuery.add(Filters.eq("status", Account.STATUS_ACCOUNT.ACTIVE.name()));
        }
        // Decodes the match as PersonalAccount, which covers both ClientAccount and
        // SupplierAccount documents.
        return mongoDatabaseCollection.find(Filters.and(andQuery), PersonalAccount.class).first();
    }

    @Override
    public int updateAccountStatusByPersonalNumber(String buyerID, String corporateNumber, Account.STATUS_ACCOUNT accountStatus) {
        List<Bson> andQuery = new ArrayList<>();
        andQuery.add(Filters.eq("personalAccountNumber", corporateNumber));
        andQuery.add(Filters.eq("buyerID", buyerID));
        
        // No type or status filter applies, so every account of the buyer with this personal
        // number is updated, whatever its current status.
        return (int) mongoDatabaseCollection.updateMany(Filters.and(andQuery), Updates.set("status", accountStatus.name()))
                .getModifiedCount();
    }
    
    @Override
    public long countAccounts(String buyerId, String pTextToSearch, Autocomplete.SearchMode searchMode,
            String pType) {
        return mongoDatabaseCollection.countDocuments(Filters.and(getFiltersFromParameters(buyerId, pTextToSearch, searchMode,
                pType)));
    }

    @Override
    public Iterable<Account> getAccounts(String buyerId, String pTextToSearch, int nbMax, Autocomplete.SearchMode searchMode,
                                         String pType, int page, String pSortField) {
        FindIterable<Account> accountsRequests = mongoDatabaseCollection.find(Filters.and(getFiltersFromParameters(buyerId,
                pTextToSearch, searchMode, pType)));

        // A sort field of "_" means unsorted; otherwise _id is added as a second key so that equal
        // values keep a stable order across pages.
        if (!"_".equals(pSortField)) {
            accountsRequests.sort(Sorts.ascending(pSortField,"_id"));
        }

        if ((page > 0) && (nbMax > 0)) {
            // page is zero-based: with nbMax 20, page 0 skips nothing and page 2 skips 40
            // documents. Without a positive nbMax no skip is applied, so page is ignored.
            accountsRequests.skip((page*nbMax));
        }

        if (nbMax > 0) {
            // A non-positive nbMax returns all matches.
            accountsRequests.limit(nbMax);
        }

        return accountsRequests;
    }

    private List<Bson> getFiltersFromParameters(String buyerId, String pTextToSearch, Autocomplete.SearchMode searchMode,
                                                String pType) {
        List<Bson> andQuery = new ArrayList<>();
        
        // Here "_" stands for any buyer; below it also stands for any type and for no text filter.
        if (!"_".equals(buyerId)) {
            andQuery.add(Filters.eq("buyerID", buyerId));
        }
        
        if (!"_".equals(pType)) {
            andQuery.add(Filters.eq("type", pType));
        }
        
        // Search and count always leave out accounts that are not ACTIVE.
        andQuery.add(Filters.eq("status", Account.STATUS_ACCOUNT.ACTIVE.name()));

        String textToSearch = pTextToSearch;

        if ((textToSearch != null) && (!textToSearch.equals("_"))) {
            // The search text goes through DataUtil.escapeForQuery before it is placed in the
            // regular expression.
            textToSearch = DataUtil.escapeForQuery(textToSearch);
            String pattern = "";
            // A null mode behaves like START_WITH. For the text "401", START_WITH builds
            // ((?i)^401.*), which matches "40110". CONTAIN builds ((?i).*401.*), which also
            // matches "6401". EXACT builds ((?i)^401$), which matches only "401". All three ignore
            // case.
            if ((searchMode == null) || (searchMode == Autocomplete.SearchMode.START_WITH)) {
                pattern = "((?i)^" + textToSearch
                        + ".*)";// 'i' => ignore case
            } else if (searchMode == Autocomplete.SearchMode.CONTAIN) {
                pattern = "((?i).*" + textToSearch + ".*)";// 'i' => ignore case
            } else if (searchMode == Autocomplete.SearchMode.EXACT) {
                pattern = "((?i)^" + textToSearch + "$)";// 'i' => ignore case
            }

            // The text may match the account number, the personal account number or the label.
            andQuery.add(Filters.or(Filters.regex("accountNumber", pattern, "i"),
                    Filters.regex("personalAccountNumber", pattern, "i"),
                    Filters.regex("label", pattern, "i")));
        }

        return andQuery;
    }

    @Override
    public long removeInactive() {
        // Deletes every account in STANDBY status for all buyers, including those set by
        // deleteAccountsByBuyerID.
        return mongoDatabaseCollection.deleteMany(Filters.eq("status", Account.STATUS_ACCOUNT.STANDBY.name()))
                .getDeletedCount();
    }

    @Override
    public long removeOrphan(List<String> pBuyersID) {
        // Deletes every account whose buyerID is not in the list, including documents with no
        // buyerID; an empty list therefore deletes every account.
        return mongoDatabaseCollection.deleteMany(Filters.nin("buyerID", pBuyersID))
                .getDeletedCount();
    }
    
    /**
     * Unwinding yields one document per additionnalInfos entry, and grouping by entry id keeps the
     * first label seen. Entries that share an id but differ in label therefore collapse into one,
     * with a label that depends on document order.
     */
    @Override
    public Iterable<AdditionalInformation> getAccountAdditionalInformationsID() {
        //Distinct additional informations (id, label) of the active accounts
        return mongoDatabaseCollection.aggregate(
                Arrays.asList(
                        Aggregates.match(Filters.eq("status", Account.STATUS_ACCOUNT.ACTIVE.name())),
                        Aggregates.unwind("$additionnalInfos"),
                        Aggregates.group(("$additionnalInfos.id"), Arrays.<BsonField>asList(
                                        Accumulators.first("label", "$additionnalInfos.label"),
                                        Accumulators.first("id", "$additionnalInfos.id")
                                )
                        ),
                        Aggregates.project(Projections.include("id", "label"))
                ),
                AdditionalInformation.class);
    }

    @Override
    public <T> Iterable<T> getByType(Class<T> type) {
        // Matches the stored type against the class simple name and decodes the results as that
        // class; no buyer or status filter applies.
        return mongoDatabaseCollection.find(Filters.eq("type", type.getSimpleName()), type);
    }

    @Override
    public Iterable<PersonalAccount> getPersonalAccounts(String pBuyerID) {
        return mongoDatabaseCollection.find(Filters.and(Filters.eq("buyerID", pBuyerID),
                Filters.eq("status", Account.STATUS_ACCOUNT.ACTIVE.name()),
                Filters.or(Filters.eq("type", "SupplierAccount"),
                    Filters.eq("type", "ClientAccount"))),
                PersonalAccount.class);
    }
    
    @Override
    public int setSimpleAccountToCollective(String pBuyerID, List<String> collectiveNumber) {
        // Sets the collective flag on the buyer's active SimpleAccount documents whose number is
        // in the list. Filters.in with a single value acts as equality. Numbers not found are
        // ignored, and the flag is never cleared here.
        return (int) mongoDatabaseCollection.updateMany(Filters.and(Filters.eq("type", SimpleAccount.class.getSimpleName()),
                Filters.in("accountNumber", collectiveNumber),
                Filters.in("buyerID", pBuyerID),
                Filters.in("status", Account.STATUS_ACCOUNT.ACTIVE.name())),
                Updates.set("collective", true)).getModifiedCount();
    }
    
    @Override
    public int refreshPersonalAccountVentilableFromCollective(String pBuyerID) {
        // Collects the numbers of the buyer's active collective accounts that are ventilable.
        List<String> collectiveAccountNumber = StreamSupport.stream(getCollectiveAccounts(pBuyerID).spliterator(), false)
                .filter(Account::getIsVentilable)
                .map(Account::getAccountNumber)
                .collect(Collectors.toList());
        
        // With nothing to pass on, returns 0 without running an update.
        if (collectiveAccountNumber.isEmpty()) {
            return 0;
        }
        
        // Personal accounts are matched on their accountNumber field against the collective
        // numbers and are only ever set to ventilable true. Personal accounts under collectives
        // that are no longer ventilable keep their current flag.
        return refreshPersonalAccountVentilable(collectiveAccountNumber, pBuyerID, true);
    }
    
    private int refreshPersonalAccountVentilable(List<String> collectiveAccountNumber, String pBuyerID, boolean pVentilable) {
        return (int) mongoDatabaseCollection.updateMany(Filters.and(Filters.or(Filters.eq("type", "SupplierAccount"),
                Filters.eq("type", "ClientAccount")),
                Filters.in("accountNumber", collectiveAccountNumber),
                Filters.in("buyerID", pBuyerID),
                Filters.in("status", Account.STATUS_ACCOUNT.ACTIVE.name())),
                Updates.set("isVentilable", pVentilable)).getModifiedCount();
    }

    @Override
    public Iterable<SimpleAccount> getCollectiveAccounts(String pBuyerID) {
        // Returns the buyer's active SimpleAccount documents whose collective flag is set, the
        // flag that setSimpleAccountToCollective writes.
        return mongoDatabaseCollection.find(Filters.and(Filters.eq("buyerID", pBuyerID), 
                Filters.eq("status", Account.STATUS_ACCOUNT.ACTIVE.name()),
                Filters.eq("type", SimpleAccount.class.getSimpleName()),
                Filters.eq("collective", true)), SimpleAccount.class);
    }
}
