/*
 * Holds the connection settings for one document management server and derives its base URL and
 * document links from them. Credentials are switched between plain and encrypted forms by crypt
 * and unCrypt, and the crypted flag makes repeated calls do nothing. A hash code built from the
 * JSON form is cached, and every setter clears the cache so the next call recomputes it.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.drarotro.easycapture.core.model.output.dms.list.DMSListMapping;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

import play.libs.Json;

public class DMSConfig extends OBRecordableObject {

	private String address;
	private String protocol;
	private String port;
	private String login;
	private String password;
	private String name;
	/**
	 * These defaults only matter for the no-argument constructor; the full constructor overwrites
	 * them.
	 */
	private boolean autoScan = false;
	private boolean deleteDMS = true;
	private boolean crypted = false;

	private OBVersion dmsVersion;
	private boolean refreshDocumentIndexFromDMS;
	private DMSConnectionType dmsConnectionType;
	
	private String apiKey;
	
	private DMSListMapping dmsListMapping;

	// Cached hash code, -1 until first computed
	private int hashCode = -1;
	
	public DMSConfig(ObjectId id, String address, String protocol, String port, String login, String password,
			String pName, boolean autoScan, boolean deleteDMS, boolean pCrypted, OBVersion pDMSVersion, boolean refreshDocumentIndexFromDMS,
			DMSConnectionType dmsConnectionType, String apiKey, DMSListMapping dmsListMapping) {
		super(id);
		this.address = address;
		this.protocol = protocol;
		this.port = port;
		this.login = login;
		this.password = password;
		this.name = pName;
		this.autoScan = autoScan;
		this.deleteDMS = deleteDMS;
		this.crypted = pCrypted;
		this.refreshDocumentIndexFromDMS = refreshDocumentIndexFromDMS;
		this.apiKey = apiKey;
		
		this.dmsConnectionType = dmsConnectionType;
		
		this.dmsListMapping = dmsListMapping;
		
		// A missing version becomes a default OBVersion here, but the no-argument constructor
		// leaves it null.
		this.dmsVersion = pDMSVersion != null ? pDMSVersion : new OBVersion();
		
		// When no type is given, a non-empty login and a non-empty password choose basic
		// authentication. Anything else, including a password alone, falls back to an API key.
		if(dmsConnectionType == null) {
			if(login != null && !login.isEmpty() && password != null && !password.isEmpty()) {
				this.dmsConnectionType = DMSConnectionType.Basic_Authentification;
			}
			else {
				this.dmsConnectionType = DMSConnectionType.API_Key;
			}
		}
	}
	
	public OBVersion getDmsVersion() {
		return dmsVersion;
	}

	public void setDmsVersion(OBVersion dmsVersion) {
		this.dmsVersion = dmsVersion;
		this.hashCode = -1;
	}

	public DMSConfig() {

	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
		this.hashCode = -1;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
		this.hashCode = -1;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
		this.hashCode = -1;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
		this.hashCode = -1;
	}

	public boolean getAutoScan() {
		return autoScan;
	}

	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
		this.hashCode = -1;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		this.hashCode = -1;
	}

	public boolean getCrypted() {
		return crypted;
	}

	public void setCrypted(boolean crypted) {
		this.crypted = crypted;
		this.hashCode = -1;
	}

	public DMSConnectionType getDmsConnectionType() {
		return dmsConnectionType;
	}

	public void setDmsConnectionType(DMSConnectionType dmsConnectionType) {
		this.dmsConnectionType = dmsConnectionType;
		this.hashCode = -1;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
		this.hashCode = -1;
	}

	/**
	 * Encrypts both password and apiKey with the given OBCrypto. A second call returns early, so
	 * the values are not encrypted twice.
	 */
	public void crypt(OBCrypto obCrypto) {
		if (crypted) {
			return;
		}
		password = obCrypto.encrypt(password);
		apiKey = obCrypto.encrypt(apiKey);
		crypted = true;
		hashCode = -1;
	}

	public DMSListMapping getDmsListMapping() {
		return dmsListMapping;
	}

	public void setDmsListMapping(DMSListMapping dmsListMapping) {
		this.dmsListMapping = dmsListMapping;
		this.hashCode = -1;
	}

	/**
	 * Mirror of crypt: acts only when the flag is set, then decrypts both secrets and clears the
	 * flag.
	 */
	public void unCrypt(OBCrypto obCrypto) {
		if (!crypted) {
			return;
		}
		password = obCrypto.decrypt(password);
		apiKey = obCrypto.decrypt(apiKey);
		crypted = false;
		hashCode = -1;
	}

	public boolean getDeleteDMS() {
		return deleteDMS;
	}

	public void setDeleteDMS(boolean deleteDMS) {
		this.deleteDMS = deleteDMS;
		this.hashCode = -1;
	}
	
	@Override
	@BsonIgnore
	@JsonIgnore
	public int hashCode(){
		// A value of -1 marks the cache as empty. Because the hash depends on every serialized
		// field, each setter resets it.
		if(hashCode != -1){
			return hashCode;
		}
		
		// Configs whose JSON text is equal get the same hash code.
		String dmsConfigStringified = Json.toJson(this).toString();
		hashCode = dmsConfigStringified.hashCode();
		
		return hashCode;
	}

	@JsonIgnore
	@BsonIgnore
	public boolean canConfigDMSRules() {
		// A null version, which the no-argument constructor can leave, allows rules; otherwise
		// isHigherThan against 6.10.2 must return zero or more.
		return dmsVersion == null || dmsVersion.isHigherThan(new OBVersion("6.10.2")) >= 0;
	}

	public boolean getRefreshDocumentIndexFromDMS() {
		return refreshDocumentIndexFromDMS;
	}

	public void setRefreshDocumentIndexFromDMS(boolean refreshDocumentIndexFromDMS) {
		this.refreshDocumentIndexFromDMS = refreshDocumentIndexFromDMS;
		this.hashCode = -1;
	}
	
	/**
	 * When the base URL is empty, the link starts directly with the path segment.
	 */
	public String generateDocumentLink(String iddms){
		return this.generateURL() + "/previewDocument/idDocument/"+iddms;
	}
	
	public String generateURL(){
		
		String dmsURL = "";
		
		// The protocol is prepended as is, so it must carry its own separator: protocol P, address
		// A and port 9 give PA:9. Without a protocol or an address the result is empty and the
		// port is ignored.
		if(protocol != null && !protocol.isEmpty() && address != null && !address.isEmpty()){
			dmsURL += protocol + address;
			
			if(port != null && !port.isEmpty()){
				dmsURL += ":" + port;
			}
		}
		
		return dmsURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.hashCode = -1;
	}
}
