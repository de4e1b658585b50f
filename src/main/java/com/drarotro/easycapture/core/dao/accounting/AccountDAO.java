/*
 * Declares the account persistence operations built on the generic Mongo DAO. They cover
 * buyer-scoped lookups by account number or personal account number, filtered search and count
 * with paging, and status changes. They also cover marking collective accounts, passing their
 * ventilable flag on to personal accounts, and removing inactive or orphaned accounts.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

public interface AccountDAO extends IGenericMongoDAO<Account> {

    /**
     * getOnlyActive restricts the match to accounts in ACTIVE status.
     */
    public Account getAccountByAccountNumber(String pAccountNumber, String pBuyerID, boolean getOnlyActive);

    public PersonalAccount getPersonalAccountByAccountNumber(String pThirdPartNumber, String pBuyerID, boolean getOnlyActive);

    public int deleteAccountsByBuyerID(String pUserID);

    /**
     * Search and count take the same filter parameters, so a caller can page through getAccounts
     * and get the matching total from countAccounts.
     */
    public Iterable<Account> getAccounts(String buyerID, String pTextToSearch, int nbMax, Autocomplete.SearchMode searchMode,
            String pAccountType, int page, String pSortField);
    
    public int updateAccountStatusByPersonalNumber(String buyerID, String corporateNumber, Account.STATUS_ACCOUNT accountStatus);

    public <T> Iterable<T> getByType(Class<T> type);

    public Iterable<PersonalAccount> getPersonalAccounts(String pBuyerID);

    public Iterable<SimpleAccount> getCollectiveAccounts(String pBuyerID);
    
    public int setSimpleAccountToCollective(String pBuyerID, List<String> collectiveNumber);
    
    int refreshPersonalAccountVentilableFromCollective(String pBuyerID);
    
    long countAccounts(String buyerID, String pTextToSearch, Autocomplete.SearchMode searchMode,
            String pAccountType);

    /**
     * @return number of actual deleted accounts
     */
    public long removeInactive();

    /**
     * Receives the list of buyer ids to keep; the returned long is the number of accounts removed.
     */
    public long removeOrphan(List<String> pBuyersID);

    public Iterable<AdditionalInformation> getAccountAdditionalInformationsID();
}
