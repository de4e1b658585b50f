package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

import java.time.Duration;

/**
 * Adds no state or behaviour; only the constructor is forwarded to the parent.
 */
public class ScriptRegistered extends AGatewayActionRegistered {


	/**
	 * Instantiates a new script registration.
	 *
	 * @param token the token
	 * @param pUser the user
	 * @param timeout the timeout
	 */
	public ScriptRegistered(String token, OBUser pUser, Duration timeout) {
		super(token, pUser, timeout);
	}


}
