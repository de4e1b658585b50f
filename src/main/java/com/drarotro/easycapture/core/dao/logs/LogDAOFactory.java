/*
 * Factory that creates a LogDAO for a given host context.
 */
package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface LogDAOFactory extends IOBContextDAOFactory<LogDAO> {
}
