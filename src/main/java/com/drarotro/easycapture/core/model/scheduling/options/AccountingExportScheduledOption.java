/*
 * Defines a scheduled option that has no fields of its own and is identified only by the
 * discriminator "type" set to TYPE, for both BSON and Jackson.
 */
package com.drarotro.easycapture.core.model.scheduling.options;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = AccountingExportScheduledOption.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountingExportScheduledOption extends ACustomScheduledOption
{
	
	public static final String TYPE = "AccountingExportScheduledOption" ;

	public AccountingExportScheduledOption()
	{
		super(TYPE) ;
	}
	
}
