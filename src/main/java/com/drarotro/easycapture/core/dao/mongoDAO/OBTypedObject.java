/*
 * Abstract base for Mongo-stored objects carrying a type string, whose "type" key the BSON codec
 * uses as the subclass discriminator.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key= "type")
public abstract class OBTypedObject {

	/**
	 * Type
	 */
	private String type;

	public OBTypedObject(String type){
		this.type = type;
	}

	public OBTypedObject(){
		/* Needed by mongo DB */
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
