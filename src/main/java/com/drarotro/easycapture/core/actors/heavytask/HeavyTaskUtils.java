/*
 * Generates operation identifiers as 24-character hex strings of fresh BSON ObjectIds.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import org.bson.types.ObjectId;

public abstract class HeavyTaskUtils {
	
	public static String generateOperationID(){
		ObjectId id1 = new ObjectId();
		return id1.toHexString();
	}
	
}
