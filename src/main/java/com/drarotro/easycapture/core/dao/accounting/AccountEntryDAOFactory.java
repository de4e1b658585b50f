/*
 * Binds the generic context DAO factory interface to AccountEntryDAO, adding no members.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface AccountEntryDAOFactory extends IOBContextDAOFactory<AccountEntryDAO> {
}
