/*
 * Builds raw DMS access objects from prefixed strings and can hand the result to a
 * DMSUserGroupList to be filled.
 */
package com.drarotro.easycapture.core.model.output.dms.usergroup;

import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupList;

public abstract class ARawDMSAccessFactory
{
    /**
     * "current_user" in any case gives the current user, "user:u1" gives a user with id "u1", and
     * "group:" gives a group. The prefixes are case-sensitive, and anything else yields null.
     */
    public static ARawDMSAccess create(final String dmsValue)
    {
        if (dmsValue == null || dmsValue.isEmpty())
            return null;

        if (RawCurrentDMSUser.DEFAULT_DMS_CONSTANT.equalsIgnoreCase(dmsValue))
            return new RawCurrentDMSUser();

        if (dmsValue.startsWith("user:"))
            return new RawDMSUser(dmsValue.replace("user:", ""), null, null);

        if (dmsValue.startsWith("group:"))
            return new RawDMSGroup(dmsValue.replace("group:", ""), null);

        return null;
    }

    public static ARawDMSAccess create(final String dmsValue, final DMSUserGroupList pDmsList)
	{
        if(pDmsList == null) {
            return null;
        }

		return pDmsList.fillRawDMSAccess(create(dmsValue));
	}
}
