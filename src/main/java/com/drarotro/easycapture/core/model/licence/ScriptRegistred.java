/*
 * Script registration entry; its token, user, date and session ID all come from its base type.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

public class ScriptRegistred extends ElementRegistred {

    public ScriptRegistred(String token, OBUser pUser) {
        super(token, pUser);
    }
}
