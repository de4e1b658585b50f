/*
 * FTPS settings: FTPOption plus an isImplicit flag, saved and loaded under the "FTPSOption" type.
 */
package com.drarotro.easycapture.core.model.output.ftp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = FTPSOption.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class FTPSOption extends FTPOption {

	public static final String TYPE = "FTPSOption";
	public boolean isImplicit; 

	public FTPSOption() {
		// Empty instance: empty strings, port 0, and activeMode, isImplicit and crypted all false.
		this("", "", "", "", 0,false, false, false);
	}
	
	public FTPSOption(String pUsername, String pPass, String url, String pDirectory, int pPort, boolean pActiveMode, boolean pIsImplicit,
			boolean pCrypt) {
		// Passing FTPSOption.TYPE through the protected FTPOption constructor makes saved objects
		// carry "FTPSOption" as their type.
		super(FTPSOption.TYPE, pUsername, pPass, url,pDirectory, pPort,  pActiveMode, pCrypt);
		this.isImplicit=pIsImplicit;
	}

	public boolean getIsImplicit() {
		return isImplicit;
	}
	public void setIsImplicit(boolean pIsImplicit) {
		this.isImplicit = pIsImplicit;
	}
	
}
