/*
 * Decides which user display applies to a user, and turns display names received from a web
 * service into values.
 */
package com.drarotro.easycapture.core.model.users;

/**
 * User display for OBUser(s)
 */
public enum USER_DISPLAY {
	CAPTURE, DMS, DMS_CAPTURE;

	/**
	 * A DMSUser whose display is this value or DMS_CAPTURE passes; any other user, null included,
	 * passes only for CAPTURE.
	 */
	public boolean isAccessibleFrom(OBUser pUser){
		if(pUser instanceof DMSUser dmsUser && (dmsUser.getUserDisplay() == this || dmsUser.getUserDisplay() == USER_DISPLAY.DMS_CAPTURE)){
			return true;
		}
		return this == USER_DISPLAY.CAPTURE;
	}

	/**
	 * valueOf throws on unknown or null names; DMS_CAPTURE is folded into CAPTURE.
	 */
	public static USER_DISPLAY getValueFromWS(String pSource){
		USER_DISPLAY user_display = USER_DISPLAY.valueOf(pSource);
		return (user_display == USER_DISPLAY.DMS_CAPTURE ? USER_DISPLAY.CAPTURE : user_display);
	}
}
