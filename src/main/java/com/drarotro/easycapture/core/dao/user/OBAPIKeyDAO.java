package com.drarotro.easycapture.core.dao.user;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.users.OBAPIKey;

/**
 * Interface for the DAO to access the APIKey in the OWDB
 *
 */
public interface OBAPIKeyDAO extends IGenericMongoDAO<OBAPIKey> {
	
	/**
	 * Get an API key
	 * @param apiKey
	 * @return the non expired APIKey matching the value
	 */
	OBAPIKey getByApiKey(String apiKey);
	
	/**
	 * Check if the APIKey exists in the db
	 * @param key
	 * @return true if the APIKey exist
	 */
	boolean isApiKeyExist(String key);
	
	/**
	 * Check if the APIKey name exists for an userID
	 * @param userID
	 * @param name
	 * @return true if the APIKey name exist for an userID
	 */
	boolean isAPIKeyNameExistForUser(String userID,String name);
	
	/**
	 * get the APIKeys for an userID
	 * @param userID
	 * @return the APIKeys for an userID
	 */
	Iterable<OBAPIKey> getByUserID(String userID);
	
}
