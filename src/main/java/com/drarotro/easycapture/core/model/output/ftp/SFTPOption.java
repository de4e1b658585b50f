/*
 * SFTP form of AFTPOption, tagged "SFTPOption" under the "type" key for both BSON and Jackson.
 */
package com.drarotro.easycapture.core.model.output.ftp;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = SFTPOption.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class SFTPOption extends AFTPOption {

	public static final String TYPE = "SFTPOption";
	
	public SFTPOption() {
		// Defaults are empty strings, port 0 and crypted false.
		this("", "", "", "", 0, false);
	}
	
	public SFTPOption(String login, String password, String url, String directory, int port, boolean crypted) {
		super(TYPE, login, password, url, directory, port, crypted);
	}

}
