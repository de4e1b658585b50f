/*
 * Generates a 2048-bit RSA key pair per instance, publishes the public key as Base64, and decrypts
 * input with the private key through OBCrypto. If key generation fails, both fields stay null and
 * getPublicKey and decrypt throw OBException instead.
 */
package com.drarotro.easycapture.context;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.model.exceptions.OBException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Base64;

public class ContextCrypt {

	private final KeyPair keyPair;
	private final OBCrypto uncryptor;
	
	public ContextCrypt() {
		
		OBLogger logger = new OBLogger(ContextCrypt.class);
		
		KeyPair keyPair = null;
		OBCrypto uncryptor = null;
		
		// Only NoSuchAlgorithmException is caught; in that case the logger records it and the null
		// locals are assigned to the fields.
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			keyPair = kpg.generateKeyPair();
			uncryptor = new OBCrypto(keyPair.getPrivate());
		} catch (NoSuchAlgorithmException e) {
			logger.error("Can not generate public Key/pair", e);
		} 
		
		this.keyPair = keyPair;
		this.uncryptor = uncryptor;
	}
	
	public String getPublicKey() throws OBException {
		if(keyPair == null) {
			throw new OBException("KeyPair public/private has not been generated");
		}
		// getEncoded gives the standard X.509 encoding of the RSA public key, which is then
		// Base64-encoded with the basic encoder.
		return Base64.getEncoder().encodeToString(this.keyPair.getPublic().getEncoded());
	}
	

	public String decrypt(String input) throws OBException {
		if(uncryptor == null) {
			throw new OBException("KeyPair public/private has not been generated");
		}
		return uncryptor.decrypt(input);
	}

	public PublicKey getPublicKeyObj() {		
		return this.keyPair.getPublic();	
	}

}
