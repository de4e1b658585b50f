/*
 * Contract for ledger types: delete by ID list, save one, or list all; changes take the acting
 * user.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;

public interface ILedgerTypeService {

    void delete(List<String> pIDs, OBUser pOBUser);

    void save(LedgerType pLedgerType, OBUser pOBUser);

    Iterable<LedgerType> getAll();

}
