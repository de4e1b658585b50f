/*
 * Client registration entry; all its state and behavior come from its base type.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

public class ClientRegistred extends ElementRegistred {

	public ClientRegistred(String token, OBUser pUser) {
		super(token, pUser);
	}
}
