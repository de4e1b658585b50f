/*
 * Holds the connection settings for a file-transfer destination: login, password, host, directory
 * and port. Jackson and the BSON codec both read the "type" property to choose FTPOption,
 * FTPSOption or SFTPOption when loading, so each subclass must pass a matching type to the
 * constructor. The crypted flag records whether login and password currently hold encrypted text.
 * doCrypt and doUnCrypt each flip that flag and do nothing when it is already in the requested
 * state.
 */
package com.drarotro.easycapture.core.model.output.ftp;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	// The name given here must equal the type the subclass passes to super, or a saved object
	// cannot be read back as the same class.
	@JsonSubTypes.Type(value = FTPOption.class, name = FTPOption.TYPE),
	@JsonSubTypes.Type(value = FTPSOption.class, name = FTPSOption.TYPE),
	@JsonSubTypes.Type(value = SFTPOption.class, name = "SFTPOption")})
public abstract class AFTPOption extends OBTypedObject {
	
	/*
	 *  url
	 *  username
	 *  password
	 *  port
	 */
	private String login;
	private String password;
	private String hostName;
	
	private String directory;
	private int port; 
	// One flag covers both credentials; setCrypted changes it without touching the values, so
	// setting it out of step with their content makes doCrypt or doUnCrypt skip or misapply.
	private boolean crypted = false;
	
	public AFTPOption(String type, String login, String password, String hostName, String directory, int port, boolean crypted) {
		super(type);
		this.login = login;
		this.password = password;
		this.hostName = hostName;
		this.port = port;
		this.directory = directory;
		this.crypted = crypted;
	}
	
	
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	public boolean getCrypted() {
		return crypted;
	}


	public void setCrypted(boolean crypted) {
		this.crypted = crypted;
	}


	// Encrypts the password, then the login, and sets crypted; hostName, directory and port stay
	// as they are.
	public void doCrypt(OBCrypto obCrypto) {
		if(crypted) {
			return;
		}
		
		password = obCrypto.encrypt(password);
		login = obCrypto.encrypt(login);
		
		crypted = true;
	}
	
	
	public String getDirectory() {
		return directory;
	}


	public void setDirectory(String directory) {
		this.directory = directory;
	}


	// The OBCrypto given must be able to decrypt what doCrypt produced, since both fields are
	// decrypted and the flag is cleared.
	public void doUnCrypt(OBCrypto obCrypto) {
		if(!crypted) {
			return;
		}
		
		password = obCrypto.decrypt(password);
		login = obCrypto.decrypt(login);
		
		crypted = false;
	}
}
