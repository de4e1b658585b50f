/*
 * Declares storage operations for account entry bundles on top of the generic Mongo DAO. They list
 * a buyer's bundles by several criteria, find the bundle that fits an entry, handle the
 * replacement of one account by another and delete orphaned or old bundles.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.GregorianCalendar;
import java.util.List;

public interface AccountEntryBundleDAO extends IGenericMongoDAO<AccountEntryBundle> {
    
    public Iterable<AccountEntryBundle> getBuyerBundles(String pBuyerID, String pAccountID, String pDocumentBeanID,
            FinancialPeriod pFinancialPeriod, Ledger pLedger, AccountEntryBundle.STATE pState);

    /**
     * Chooses a bundle for one entry from its financial period, ledger and reference.
     */
    public AccountEntryBundle getGoodBundleForAccountEntry(String pAccountEntryID, FinancialPeriod financialPeriod,
            Ledger ledger, String reference);
    
    public int deleteNotExistingAccountEntryByID(String pAccountEntryID);
    
    public void updateAccount(Account pOldAccount, Account pNewAccount);
    
    public long removeOrphan(List<String> pBuyersID);
    
    /**
     * Removal by age is bounded by a list of buyer ids as well as by a cut-off date.
     */
    public long removeOlderThan(GregorianCalendar pOlderDate, List<String> pBuyersID);
}
