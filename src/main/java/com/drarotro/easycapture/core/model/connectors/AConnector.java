/*
 * Abstract connector base that adds a service name to the id and type held by
 * OBRecordableTypedObject; the one-argument constructor leaves the name null.
 */
package com.drarotro.easycapture.core.model.connectors;

import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableTypedObject;

import org.bson.types.ObjectId;

public abstract class AConnector extends OBRecordableTypedObject{
	
	//service name
	private String name;
	
	public AConnector(ObjectId id, String type, String name) {
		super(id, type);
		this.name = name;
	}
	
	public AConnector(String pType) {
		super(pType);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}
