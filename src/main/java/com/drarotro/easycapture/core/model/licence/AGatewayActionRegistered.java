/*
 * Abstract base for gateway-action registrations; it adds nothing to ElementRegistered and only
 * groups subtypes such as FileDLRegistred.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

import java.time.Duration;

abstract public  class AGatewayActionRegistered extends ElementRegistered {

    public AGatewayActionRegistered( String token, OBUser pUser, Duration timeout ) {
        super(token, pUser, timeout );
    }

}
