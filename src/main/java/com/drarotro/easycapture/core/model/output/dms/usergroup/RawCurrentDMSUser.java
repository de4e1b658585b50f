/*
 * User access entry standing for the current DMS user, tagged with its own type name in the JSON
 * "type" property.
 */
package com.drarotro.easycapture.core.model.output.dms.usergroup;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.users.DMSUser;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class RawCurrentDMSUser extends RawDMSUser
{
    public static final String TYPE = "RawCurrentDMSUser";
    public static final String DEFAULT_DMS_CONSTANT = "CURRENT_USER";

    public RawCurrentDMSUser() {
        this(null);
    }
    public RawCurrentDMSUser(final DMSUser dmsUser) {
        // The id comes from the given DMSUser when one is present, so toDMSFormat then yields
        // "user:<id>"; otherwise it yields an empty string.
        super(TYPE, null, null, null);

        if(dmsUser != null) {
            this.setId(dmsUser.getIdDMSUser());
        }
    }

}
