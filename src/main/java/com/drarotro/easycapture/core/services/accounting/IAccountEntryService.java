/*
 * Contract for account entries: counting unexported entries for one buyer or for all buyers,
 * saving one entry together with its bundle handling, and filtering a list to the entries that are
 * valid for a buyer.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;

import org.bson.types.ObjectId;

public interface IAccountEntryService {

    public long getNbUnexportedEntriesByBuyer(ObjectId buyerID);

    public Iterable<DBCount> getNbUnexportedEntriesSortByBuyer();

    void saveAccountsEntries(OBUser pUser, AccountEntry accountEntry);

    public List<AccountEntry> filterValidAccountEntry(List<AccountEntry> pAccountEntries, Buyer pBuyer);

}
