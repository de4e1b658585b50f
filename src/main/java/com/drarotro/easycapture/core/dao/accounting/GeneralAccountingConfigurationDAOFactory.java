/*
 * Binds the generic context DAO factory interface to GeneralAccountingConfigurationDAO, declaring
 * no further members.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface GeneralAccountingConfigurationDAOFactory extends IOBContextDAOFactory<GeneralAccountingConfigurationDAO> {
}
