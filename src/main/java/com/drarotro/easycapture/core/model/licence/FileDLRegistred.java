/*
 * File-download registration, a gateway action whose token, user and timeout go unchanged to the
 * base.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

import java.time.Duration;

public class FileDLRegistred extends AGatewayActionRegistered {

    public FileDLRegistred( String token, OBUser pUser, Duration timeout) {
        super(token, pUser, timeout);
    }

}
