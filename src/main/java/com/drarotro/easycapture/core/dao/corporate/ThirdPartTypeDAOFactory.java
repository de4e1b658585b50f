/*
 * Factory type that produces third-party type DAOs through the shared context DAO factory
 * contract.
 */
package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface ThirdPartTypeDAOFactory extends IOBContextDAOFactory<ThirdPartTypeDAO>
{
}
