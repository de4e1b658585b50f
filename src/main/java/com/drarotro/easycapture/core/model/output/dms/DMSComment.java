/*
 * An immutable comment from a document management system, holding its numeric id, text, the id it
 * responds to, author, creation time and the ids of the DMS item and its config. Jackson and the
 * BSON codec both build it through the single annotated constructor, since there are no setters
 * and no no-argument constructor.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.model.users.DMSUser;

import java.util.Date;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

@OBSpecialDAORegister
public class DMSComment {
	
	@BsonProperty("id")
	private final long id;
	private final String content;
	private final long responseTo;
	private final DMSUser author;
	private final Date creationDate;
	private final String idDMS;
	private final String idDMSConfig;
	
	/**
	 * Each parameter is named for both mappers, so JSON and stored documents share the same
	 * property names.
	 */
	@JsonCreator
	@BsonCreator
	public DMSComment(@BsonProperty("id") @JsonProperty("id") long id, @BsonProperty("content") @JsonProperty("content") String content, 
			@BsonProperty("responseTo") @JsonProperty("responseTo") long responseTo, @BsonProperty("author") @JsonProperty("author") DMSUser author, 
			@BsonProperty("creationDate") @JsonProperty("creationDate") Date creationDate, @BsonProperty("idDMS") @JsonProperty("idDMS") String idDMS, 
			@BsonProperty("idDMSConfig") @JsonProperty("idDMSConfig") String idDMSConfig) {
		this.id = id;
		this.responseTo = responseTo;
		this.content = content;
		this.author = author;
		this.creationDate = creationDate;
		this.idDMS = idDMS;
		this.idDMSConfig = idDMSConfig;
	}

	public long getId() {
		return id;
	}
	
	public String getContent() {
		return content;
	}

	public long getResponseTo() {
		return responseTo;
	}

	public DMSUser getAuthor() {
		return author;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getIdDMS() {
		return idDMS;
	}

	public String getIdDMSConfig() {
		return idDMSConfig;
	}

	@JsonIgnore
	@BsonIgnore
	public String authorLogin() {
		return this.author != null && this.author.getLogin() != null ? this.author.getLogin() : "";
	}

}
