/*
 * Plain FTP settings that add an activeMode flag to the shared connection fields. The public
 * constructors chain to a protected one that takes the type string, so FTPSOption can reuse the
 * activeMode handling under its own type.
 */
package com.drarotro.easycapture.core.model.output.ftp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = FTPOption.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class FTPOption extends AFTPOption {

	public static final String TYPE = "FTPOption";
	private boolean activeMode;

	public FTPOption() {
		// Empty instance: empty strings, port 0, activeMode false, crypted false.
		this("", "", "", "", 0,false, false);
	}
	
	public FTPOption(String pUsername, String pPass, String url, String pDirectory, int pPort, boolean pActiveMode, boolean pCrypt) {
		this(FTPOption.TYPE, pUsername, pPass, url, pDirectory, pPort, pActiveMode, pCrypt);
	}
	/**
	 * Takes the type as a parameter so a subclass records its own discriminator rather than
	 * FTPOption.TYPE.
	 */
	protected FTPOption(String pType, String pUsername, String pPass, String url, String pDirectory,int pPort, boolean pActiveMode,
			boolean pCrypt) {
		super(pType, pUsername, pPass, url, pDirectory,pPort, pCrypt);
		activeMode = pActiveMode;
	}



	public boolean getActiveMode() {
		return activeMode;
	}



	public void setActiveMode(boolean activeMode) {
		this.activeMode = activeMode;
	}



}
