/*
 * Defines a scheduled option that carries one flag, deleteAccounts, and is tagged with the
 * discriminator "type" set to TYPE, so BSON and Jackson can rebuild this subclass. The no-argument
 * constructor leaves the flag at its Java default of false.
 */
package com.drarotro.easycapture.core.model.scheduling.options;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = AccountingCustomScheduledOption.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class AccountingCustomScheduledOption extends ACustomScheduledOption
{
	
	/**
	 * This value is passed to the superclass and also used as the BSON discriminator value, so
	 * stored documents depend on it staying the same.
	 */
	public static final String TYPE = "AccountingCustomScheduledOption" ;

	public AccountingCustomScheduledOption(final boolean pDeleteAccounts )
	{
		super(TYPE) ;
		deleteAccounts = pDeleteAccounts ;
	}

	public AccountingCustomScheduledOption()
	{
		super(TYPE) ;
	}
	
	private boolean deleteAccounts ;

	public boolean getDeleteAccounts()
	{
		return deleteAccounts ;
	}

	public void setDeleteAccounts(boolean pDeleteAccounts)
	{
		deleteAccounts = pDeleteAccounts ;
	}

	

}
