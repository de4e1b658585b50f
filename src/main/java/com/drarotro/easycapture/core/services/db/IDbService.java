package com.drarotro.easycapture.core.services.db;

import com.drarotro.easycapture.core.model.exceptions.OBException;

import java.io.File;

/**
 * Database maintenance of a domain: dump (saveDB) and its download, and cleaning (cleanDB).
 */
public interface IDbService {

	/**
	 * The dump made for the user of this token, or null.
	 */
	File getDB(String pToken);

	void setDownloadDBState(DownloadDBState pState, String pErrorMessage, String pToken);

	void cleanDB(CleanDBParameters cleanDBParameters) throws Exception;

	/**
	 * Starts a dump for the user of this token, or throws while another one is running.
	 */
	void saveDB(String pToken) throws OBException;
}
