/*
 * Looks up API keys in the "OBAPIKey" collection by key value, user ID and name. getByApiKey both
 * checks and records use: it returns a key only while its expiration date is not past, and stamps
 * its last-used date in the same atomic driver call. The two exists checks only count matching
 * documents and leave them unchanged.
 */
package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO;
import com.drarotro.easycapture.core.model.users.OBAPIKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.conversions.Bson;

public class OBAPIKeyDAOmongoImpl extends GenericMongoDAO<OBAPIKey> implements OBAPIKeyDAO
{
	public static final String COLLECTION_NAME = "OBAPIKey";
	
	/**
	 * @param pHostContext
	 */
	@Inject
	public OBAPIKeyDAOmongoImpl(@Assisted HostContext pHostContext)
	{
		super(pHostContext ,OBAPIKey.class, COLLECTION_NAME);
	}

	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO#getByApiKey(java.lang.String)
	 */
	@Override
	public OBAPIKey getByApiKey(String apiKey)
	{
		// A key matches only when its value is equal and expirationDate is at or after now, so a
		// key expiring at this very instant still matches.
		List<Bson> andQuery = new ArrayList<Bson>();
		andQuery.add(Filters.eq("value", apiKey));
		andQuery.add(Filters.gte("expirationDate", new Date()));
		
		// findOneAndUpdate returns the document as it was before the update by default, so the
		// returned lastUsedDate is the previous one; null when no unexpired key matches.
		OBAPIKey apiKeyObj = mongoDatabaseCollection.findOneAndUpdate(Filters.and(andQuery), Updates.set("lastUsedDate", new Date()));
		return apiKeyObj;
	}
	
	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO#isApiKeyExist(java.lang.String)
	 */
	@Override
	public boolean isApiKeyExist(String apiKey)
	{
		// Expiration is not checked here, so an expired key value still counts as existing.
		return mongoDatabaseCollection.countDocuments(Filters.eq("value", apiKey)) > 0;
	}
	
	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO#isAPIKeyNameExistForUser(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isAPIKeyNameExistForUser(String userID, String pName)
	{
		List<Bson> andQuery = new ArrayList<Bson>();
		andQuery.add(Filters.eq("userID", userID));
		andQuery.add(Filters.eq("name", pName));
		
		return mongoDatabaseCollection.countDocuments(Filters.and(andQuery)) > 0;
	}

	/* (non-Javadoc)
	 * @see com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO#getByUserID(java.lang.String)
	 */
	@Override
	public Iterable<OBAPIKey> getByUserID(String userID)
	{
		// Returns every key of the user, expired ones included, as a lazily run find.
		return mongoDatabaseCollection.find(Filters.eq("userID", userID));
	}

}
