/*
 * Pairs one DocIndexType with the OBRegexManager that goes with it, as an OBRecordableObject keyed
 * by an ObjectId. Fields come either from the full constructor or from the no-argument constructor
 * followed by the setters.
 */
package com.drarotro.easycapture.core.template.index;

import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import org.bson.types.ObjectId;

public class TypeIndexModel extends OBRecordableObject
{
	private DocIndexType type;
	private OBRegexManager regexManager;
	
	public TypeIndexModel(final ObjectId pObjectId, final DocIndexType pType, final OBRegexManager pRegexManager)
	{
		super(pObjectId);
		this.type = pType;
		this.regexManager = pRegexManager;
	}
	
	/**
	 * Sets neither field, so both getters return null until the setters run.
	 */
	public TypeIndexModel()
	{
	}
	
	public DocIndexType getType() 
	{
		return type;
	}
	
	public void setType(DocIndexType pType) 
	{
		this.type = pType;
	}

	public OBRegexManager getRegexManager() 
	{
		return regexManager;
	}

	public void setRegexManager(OBRegexManager pRegexManager) 
	{
		this.regexManager = pRegexManager;
	}
}
