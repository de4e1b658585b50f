package com.drarotro.easycapture.context.configuration.output;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Output configuration of one kind; the "type" property picks the subclass in JSON and in BSON,
 * and its values are the SubClass names, which HostConfigurationOutputs uses as keys.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
   // These names must equal the subclasses' TYPE and the SubClass constants, or stored "type"
   // values no longer resolve.
   @JsonSubTypes.Type(value = HostConfigurationOutputFolder.class, name = "HostConfigurationOutputFolder"),
   @JsonSubTypes.Type(value = HostConfigurationOutputDMS.class, name = "HostConfigurationOutputDMS")
})
public abstract class HostConfigurationOutput implements IOBRecordableTypedObject
{
	private String type;

	public enum SubClass
	{
		/**
		 * Constant names are used as keys, so renaming one breaks lookup of the stored type.
		 */
		HostConfigurationOutputFolder,
		HostConfigurationOutputDMS
	}

	public HostConfigurationOutput(String pType)
	{
		// Set at construction so a new instance is written with its discriminator.
		setType(pType);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
