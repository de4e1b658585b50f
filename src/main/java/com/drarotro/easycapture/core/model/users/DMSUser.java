/*
 * Models a user tied to an external document management system. On top of OBUser it stores that
 * system's user and configuration ids, a full name, an email, a display mode, a reject-handling
 * flag and an API key, and it tags stored documents as DMSUser. The password and API key are kept
 * in whatever form they were set. The crypt methods run a value through OBCrypto.encrypt before
 * storing it, and the unCrypt methods return the stored value passed through decrypt.
 */
package com.drarotro.easycapture.core.model.users;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = "DMSUser")
public class DMSUser extends OBUser {

    public final static String TYPE = "DMSUser";

    private USER_DISPLAY userDisplay;

    /**
     * Defaults to false, and both convenience constructors also pass false explicitly.
     */
    private boolean deleteDocAfterReject = false;

    private String idDMSUser;
    private String fullName;
    private String email;
    private String idDMSConfig;
    private String apiKey;

    /**
     * Stores the password and API key exactly as passed; nothing here encrypts them, so callers
     * that want them encrypted call cryptPassword and cryptAPIKey afterwards.
     */
    public DMSUser(ObjectId id, String login, String password, List<Group> groups, USER_DISPLAY userDisplay, String idDMSUser, String fullName, String email, String idDMSConfig, UserProfil profil, boolean pDeleteDocAfter,String pAPIKey) {
        super(id, login, password, groups, profil, TYPE);
        this.deleteDocAfterReject = pDeleteDocAfter;
        this.userDisplay = userDisplay;
        this.idDMSUser = idDMSUser;
        this.fullName = fullName;
        this.email = email;
        this.idDMSConfig = idDMSConfig;
        this.apiKey=pAPIKey;
    }

    public DMSUser() {
        super(TYPE);
    }

    public DMSUser(String idDMSUser, String login, String password, String idDMSConfig) {
        // Starts with an empty mutable group list, the CAPTURE display mode, no profile, no API
        // key, and no full name or email.
        this(null, login, password, new ArrayList<Group>(), USER_DISPLAY.CAPTURE, idDMSUser, null, null, idDMSConfig, null, false,null);
    }

    public DMSUser(String idDMSUser, String login, String password, String idDMSConfig, String fullName, String pEmail) {
        // Uses the same defaults as the four-argument constructor, but also fills in the full name
        // and email.
        this(null, login, password, new ArrayList<Group>(), USER_DISPLAY.CAPTURE, idDMSUser, fullName, pEmail, idDMSConfig, null, false,null);
    }

    public USER_DISPLAY getUserDisplay() {
        return userDisplay;
    }

    public void setUserDisplay(USER_DISPLAY userDisplay) {
        this.userDisplay = userDisplay;
    }


    /**
     * The encrypted result replaces the password through the inherited setter; unCryptPassword
     * reverses this by decrypting the stored value with the OBCrypto it is given.
     */
    public void cryptPassword(OBCrypto obCrypto, String pPassword) {
        setPassword(obCrypto.encrypt(pPassword));
    }

    /**
     * Overwrites any key already stored with the encrypted form of the new one.
     */
    public void cryptAPIKey(OBCrypto obCrypto, String apiKey) {
        setApiKey(obCrypto.encrypt(apiKey));
    }

    public String unCryptAPIKey(OBCrypto obCrypto) {
    	return obCrypto.decrypt(this.getApiKey());
    }

    public String unCryptPassword(OBCrypto obCrypto) {
        return obCrypto.decrypt(this.getPassword());
    }

    public String getIdDMSUser() {
        return idDMSUser;
    }

    public void setIdDMSUser(String idDMSUser) {
        this.idDMSUser = idDMSUser;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdDMSConfig() {
        return idDMSConfig;
    }

    public void setIdDMSConfig(String idDMSConfig) {
        this.idDMSConfig = idDMSConfig;
    }

    public boolean isDeleteDocAfterReject() {
        return deleteDocAfterReject;
    }

    public void setDeleteDocAfterReject(boolean deleteDocAfterReject) {
        this.deleteDocAfterReject = deleteDocAfterReject;
    }

	/**
	 * Returns the stored form, which is encrypted when it was set through cryptAPIKey.
	 */
	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}
