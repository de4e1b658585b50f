/*
 * Client registration: an ElementRegistered with token, user and timeout passed straight through
 * and no state of its own.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

import java.time.Duration;

public class ClientRegistered extends ElementRegistered {

    public ClientRegistered( String token, OBUser pUser, Duration timeout) {
        super(token, pUser, timeout);
    }
}
