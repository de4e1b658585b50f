/*
 * Factory type that produces third-party keyword DAOs through the shared context DAO factory
 * contract.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface ThirdPartKeywordDAOFactory extends IOBContextDAOFactory<ThirdPartKeywordDAO>
{
}
