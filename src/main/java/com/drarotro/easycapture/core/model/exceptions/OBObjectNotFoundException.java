/*
 * Exception built either from a free message or from an object type and ObjectId, which it formats
 * into one message.
 */
package com.drarotro.easycapture.core.model.exceptions;

import org.bson.types.ObjectId;

public class OBObjectNotFoundException extends OBException {
	public OBObjectNotFoundException(String message) {
		super(message);
	}

	public OBObjectNotFoundException(ObjectId objectId, String objectType) {
		super("Object not found : " + objectType + " with ID : " + objectId);
	}
}
