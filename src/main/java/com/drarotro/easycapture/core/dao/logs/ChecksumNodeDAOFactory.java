/*
 * Factory that creates a ChecksumNodeDAO for a given host context.
 */
package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBContextDAOFactory;

public interface ChecksumNodeDAOFactory extends IOBContextDAOFactory<ChecksumNodeDAO> {
}
