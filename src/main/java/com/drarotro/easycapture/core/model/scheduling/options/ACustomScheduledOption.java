package com.drarotro.easycapture.core.model.scheduling.options;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Settings of a scheduled job that only its kind of job reads; the "type" field picks the
 * subclass for both BSON and JSON.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
		// Each listed subclass's TYPE must match the stored "type" value; a subclass not listed
		// here cannot be read from JSON.
		@JsonSubTypes.Type(value = AccountingCustomScheduledOption.class, name = AccountingCustomScheduledOption.TYPE),
		@JsonSubTypes.Type(value = AccountingExportScheduledOption.class, name = AccountingExportScheduledOption.TYPE)
})
public abstract class ACustomScheduledOption extends OBTypedObject
{

	public ACustomScheduledOption(String pType)
	{
		super(pType) ;
	}

}
