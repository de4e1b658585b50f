/*
 * Declares user operations: looking up a user by login and password, authenticating asynchronously
 * by password or by API key against a connection source, loading and saving users, filling profile
 * defaults, saving agreements, checking for the default password, and issuing an expiring
 * temporary access string.
 */
package com.drarotro.easycapture.core.services.user;

import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.agreement.UserAgreement;

import java.util.concurrent.CompletionStage;

public interface IUserService {
	OBUser getUserFromLoginPassword(String pLogin, String pPassword);
	CompletionStage<OBUser> checkUserAuthentication(String login, String pwd, String connectionSource);
	OBUser getById(String userID);
	OBUser fillUserProfileOptions(OBUser user);
	long save(OBUser pUser);
	void saveAgreement(OBUser pUser, UserAgreement pUserAgreement);
	boolean checkIsDefaultPwd(OBUser user);
	Expirable<String> beeFree(String pUserID, String pHash) throws OBException;
	CompletionStage<OBUser> dmsAuthenticationFromAPIKey(String apiKey, String connectionSource);
}
