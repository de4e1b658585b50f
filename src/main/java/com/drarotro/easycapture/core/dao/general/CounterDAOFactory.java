/*
 * Names the generic context-bound DAO factory type for CounterDAO.
 */
package com.drarotro.easycapture.core.dao.general;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface CounterDAOFactory extends IOBContextDAOFactory<CounterDAO> {

}
