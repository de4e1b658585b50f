/*
 * Records a token and user together with a registration date and a session ID made at
 * construction. Only the date can change, through resetRegisterDate.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.bson.types.ObjectId;

public class ElementRegistred {
	private final String token;
	private Calendar registerDate;
	private final OBUser user;
	private final String sessionID;

	public ElementRegistred(String token, OBUser pUser) {
		this.token = token;
		this.registerDate = new GregorianCalendar();
		this.user = pUser;
		// Each instance gets a new hex string from a fresh BSON ObjectId.
		this.sessionID = ObjectId.get().toHexString();
	}

	public void resetRegisterDate() {
		this.registerDate = new GregorianCalendar();
	}

	public String getToken() {
		return this.token;
	}
	public Calendar getRegisterDate() {
		// Returns a copy, so callers cannot alter the stored date.
		return (Calendar) this.registerDate.clone();
	}

	public boolean before(Calendar pCalendar) {
		return this.registerDate.before(pCalendar);
	}

	public OBUser getUser() {
		return user;
	}

	public String getSessionID() {
		return sessionID;
	}
}
