package com.drarotro.easycapture.core.accounting.plugins.bdd;

import com.drarotro.common.tools.crypto.OBCrypto;

public class BDDConnection {

	/** Connexion string*/
	private String connexionString;
	
	/** Constructeur */
	public BDDConnection(String connexionString) {
		this.connexionString = connexionString;
	}
	
	public BDDConnection() {
		super();
	} 	 
	
	 /** get the value connexionString
	 * @return the connexionString
	 */
	public String getConnexionString() {
		return connexionString;
	}

	/** set the value connexionString
	 * @param connexionString the connexionString to set
	 */
	public void setConnexionString(String connexionString) {
		this.connexionString = connexionString;
	}

	/**
	 * Replaces the connection string in place with its encrypted form; calling it twice encrypts
	 * it twice, since no flag records the current state.
	 */
	public void crypt(OBCrypto obCrypto) {
		if (this.connexionString != null) {
			this.connexionString = obCrypto.encrypt(this.connexionString); 
		}
	}
	/**
	 * Reverses crypt in place; a null connection string is left as is in both directions.
	 */
	public void unCrypt(OBCrypto obCrypto) {
		if (this.connexionString != null) {
			this.connexionString = obCrypto.decrypt(this.connexionString); 
		}
	}

}
