/*
 * An audit entry recording who performed which action on which topic and target, sealed by a
 * checksum over those fields. The short constructor stamps the current time and seals the entry at
 * once. The full constructor restores a stored entry with its saved checksum, which checkIsValid
 * can then recompute and compare.
 */
package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.crypto.CryptoUtil;

import java.util.Date;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

public class Log extends ChecksumTree  {
	
	public enum ACTION{ABSORPTION, DELETE, ADD, UPDATE, START, STOP, INTERPRET, SEND, SPLIT, MERGE, VALIDATE, EXPORT, REINTERPRET, EXECUTE, IMPORT}
	public enum TOPIC{DOCUMENTS, USERS, GROUPS, TEMPLATES, ACCOUNTS, APPLICATION, LICENCES, SUPPLIERS, THIRDPART, BUYERS, OUTPUT, ACCOUNT_ENTRY, ACCOUNT_BUNDLE, DMS, THIRDPART_TEMPLATES, DOCUMENT_TYPE, THIRDPART_TYPE, LEDGER_TYPE, SCRIPT}
	public static final String APPLICATION_ID = "APPLICATION";
	
	private Date date;
	private String message;
	private ACTION action;
	private String user;
	private TOPIC topic;
	private long identifier;
	private String targetID;
	
	public Log(ObjectId id, long identifier, Date date, String parent, String message, ACTION action, String user, TOPIC topic, String targetID, String checksum) {
		super(id, checksum, parent);
		this.identifier = identifier;
		this.date = date;
		this.message = message;
		this.action = action;
		this.user=user;
		this.topic=topic;
		this.targetID=targetID;
	}
	
	/**
	 * The identifier stays 0 and the parent stays null here; if the identifier is set later,
	 * refreshChecksum must be called or validation fails.
	 */
	public Log(String message, Log.ACTION action, Log.TOPIC topic, String targetID, String user) {
		this.message = message;
		this.action = action;
		this.topic = topic;
		this.targetID = targetID;
		this.user = user;
		this.date = new Date();
		this.checksum = this.generateChecksum();
	}
	
	public Log(){
		
	}
	
	@Override
	protected String generateChecksum(){
		String key = "";
		key += this.identifier;
		key += this.date;
		key += this.message;
		key += this.action;
		key += this.user;
		key += this.topic;
		key += this.targetID;
		key += "<log-checksum-salt>";
		return CryptoUtil.generateSHA1String(key);
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public long getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Setters do not reseal the entry; call this after changing any hashed field.
	 */
	public void refreshChecksum(){
		this.checksum = this.generateChecksum();
	}

	public ACTION getAction() {
		return action;
	}

	public void setAction(ACTION action) {
		this.action = action;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public TOPIC getTopic() {
		return topic;
	}

	public void setTopic(TOPIC topic) {
		this.topic = topic;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
	
	@JsonIgnore
	@BsonIgnore
	public boolean messageMatches(String regex) {
		return this.message!=null && regex !=null && this.message.matches(regex); 
	}
}
