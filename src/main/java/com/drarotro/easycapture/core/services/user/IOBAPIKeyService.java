/*
 * Declares the API key operations: looking up a key by its string, listing keys for one user or
 * for all users, deleting a key by id, and generating a named key with an expiration.
 */
package com.drarotro.easycapture.core.services.user;

import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBAPIKey;
import com.drarotro.easycapture.core.model.users.OBUser;

public interface IOBAPIKeyService {
	OBAPIKey getValidApiKey(String apiKey);
	Iterable<OBAPIKey> getAllAPIKey(OBUser user);
	boolean deleteAPIKey(String id);
	OBAPIKey generateUserAPIKey(OBUser pUser, String pName, Long pExpirationDate) throws OBException;
	Iterable<OBAPIKey> getAPIKeys(OBUser pOBuser);
}
