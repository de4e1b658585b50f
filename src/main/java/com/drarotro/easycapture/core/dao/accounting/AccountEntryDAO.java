/*
 * Declares storage operations for account entries on top of the generic Mongo DAO. They cover
 * lookups by buyer and document bean, listing the financial periods and ledgers in use, counts of
 * unexported entries, bulk removal and the replacement of one account by another in entries.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.List;

import org.bson.types.ObjectId;

public interface AccountEntryDAO extends IGenericMongoDAO<AccountEntry> {
    
    public Iterable<AccountEntry> getAccountEntriesWithoutBundle(String pBuyerID);

    public long countByDocumentBeanID(String pDocumentBeanID);

    public Iterable<AccountEntry> getLastFromDocumentBean(String pDocumentBeanID);

    public Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry accountEntry);

    public Iterable<FinancialPeriod> getAllFinancialPeriodExist(String pBuyerID);

    public Iterable<Ledger> getAllLedgerExist(String pBuyerID);
    
    public boolean removeMultiple(List<String> pIDs);
    
    public void deleteCurrentAccountEntryByDocummentBean(String pDocumentBeanID);
    
    /**
     *
     * @param pBuyerID
     * @return the number of entries never exported for the specified buyer
     */
    public long getNbUnexportedEntriesFromBuyer(ObjectId pBuyerID);

    /**
     * Returns the unexported counts as DBCount records instead of a total for one given buyer.
     */
    Iterable<DBCount> getNbUnExportedEntries();
    
    public int updateAccount(Account pOldAccount, Account pNewAccount);
    
    /**
     * Takes the bundle DAO as a collaborator, unlike the bundle DAO's own removeOrphan.
     */
    public long removeOrphan(List<String> pBuyersID, AccountEntryBundleDAO pBundleDAO);
}
