/*
 * Creates and manages per-user API keys through a DAO built for one host context. Generation
 * checks the user, the name and the expiration, and caps the expiration at six months from now. It
 * then draws random 32-byte keys until the DAO reports one unused and saves the result. Listing
 * returns every key to users with the key-management page right and only their own keys to anyone
 * else.
 */
package com.drarotro.easycapture.core.services.user;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.user.OBAPIKeyDAO;
import com.drarotro.easycapture.core.dao.user.OBAPIKeyDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.users.OBAPIKey;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.PAGE_RIGHT;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class OBAPIKeyService implements IOBAPIKeyService{
	private final OBAPIKeyDAO obapiKeyDAO;
	private final static SecureRandom secureRandom = new SecureRandom();
	/**
	 * The URL-safe encoder keeps padding, so 32 random bytes encode to 44 characters, the last of
	 * which is '='.
	 */
	private final static Base64.Encoder base64Encoder = Base64.getUrlEncoder();

	@Inject
	public OBAPIKeyService(final OBAPIKeyDAOFactory obapiKeyDAOFactory, @Assisted final HostContext pHostContext) {
		obapiKeyDAO = obapiKeyDAOFactory.create(pHostContext);
	}

	@Override
	public OBAPIKey generateUserAPIKey(final OBUser pUser, final String pName, final Long pExpirationDate) throws OBException {
		// A missing user or user id yields null rather than an exception.
		if (pUser == null || pUser.getIdString() == null) {
			return null;
		}
		if(pName == null || pName.isEmpty()) {
			throw new OBException("APIKEY NAME cannot be empty");
		}
		else if(obapiKeyDAO.isAPIKeyNameExistForUser(pUser.getIdString(), pName)) {
			throw new OBException("APIKEY NAME already exist");
		}
		// Positive values below 1e12 are rejected as not being milliseconds, so 1700000000 fails.
		// Null, 0 and negative values pass and receive the six-month default.
		if (pExpirationDate != null && pExpirationDate > 0 && pExpirationDate < 1e12) {
			throw new OBException("EXPIRATION DATE must be in milliseconds");
		}

		final Date expirationDate = getApiKeyExpirationDate(pExpirationDate);
		final String generateApiKey = generateApiKey();
		final OBAPIKey obapiKey = new OBAPIKey(
				pUser.getIdString(),
				pName,
				generateApiKey,
				expirationDate);
		obapiKeyDAO.save(obapiKey);
		return obapiKey;
	}
	
	
	/**
	 * Returns the requested instant if it falls before now plus six months, otherwise now plus six
	 * months. Null or non-positive input also gets the six-month limit.
	 */
	private Date getApiKeyExpirationDate(final Long pExpirationDate) {
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 6);
		final Date maxExpirationDate = calendar.getTime();
		
		if(pExpirationDate != null && pExpirationDate > 0) {
			final Date expirationDate = new Date(pExpirationDate);
			return expirationDate.before(maxExpirationDate) ? expirationDate: maxExpirationDate;
		}else 
			return maxExpirationDate;
	}

	/**
	 * Tries up to ten random keys, checking each one against the DAO, and throws only when the
	 * tenth is still taken.
	 */
	private String generateApiKey() throws OBException {
		int nbTry = 0;
		String generateApiKey;
		boolean isDaoApiKeyExist;
		do {
			nbTry++;
			final byte[] randomBytes = new byte[32];
			secureRandom.nextBytes(randomBytes);
			generateApiKey = base64Encoder.encodeToString(randomBytes);
			isDaoApiKeyExist = obapiKeyDAO.isApiKeyExist(generateApiKey);
		}while (isDaoApiKeyExist && nbTry < 10);

		if(nbTry == 10 && isDaoApiKeyExist) {
			throw new OBException("cannot generate unique apikey");
		}
		return generateApiKey;
	}

	@Override
	public OBAPIKey getValidApiKey(final String apiKey) {
		// Delegates the lookup entirely to the DAO; no expiration check is made here.
		return obapiKeyDAO.getByApiKey(apiKey);
	}

	@Override
	public Iterable<OBAPIKey> getAllAPIKey(final OBUser pUser) {
		if(pUser == null) {
			return Collections.emptyList();
		}
		// Holders of the manage page right see every stored key, not only their own.
		if(pUser.canAccessPage(PAGE_RIGHT.MANAGE_APIKEY)) {
			return obapiKeyDAO.getAll();
		}
		return getAPIKeys(pUser);
	}

	@Override
	public boolean deleteAPIKey(final String pID) {
		return obapiKeyDAO.delete(pID);
	}


	@Override
	public Iterable<OBAPIKey> getAPIKeys(final OBUser user) {
		// getIdString is called directly, so the user must be non-null, unlike in getAllAPIKey.
		return obapiKeyDAO.getByUserID(user.getIdString());
	}
}
