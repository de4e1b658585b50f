package com.drarotro.easycapture.core.services.db;

import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;

/**
 * Database export service; one export result is held per instance.
 */
public interface IDbService {

	DbExportResult getDbExportResult();

	/**
	 * Starts an export, ignoring null input, or throws while another is running.
	 */
	void sendExportDB(DbExportResult pDbExportResult) throws OBAlreadyProcessingException;

	
}
