/*
 * Abstract base for watcher settings, holding the retry timings and the maximum number of move
 * attempts that every watcher kind shares. The type string is written under the key type for both
 * JSON and BSON, so a stored configuration is read back as the matching subclass. Subclasses pass
 * their own type name to one of the constructors.
 */
package com.drarotro.easycapture.context.configuration.watcher;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator( key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ 
   // Each name here must equal the subclass's BSON discriminator value and the type it passes to
   // the constructor, so that the JSON and BSON forms name the same subclass.
   @JsonSubTypes.Type(value = HostConfigurationWatcherFolder.class, name="HostConfigurationWatcherFolder"),
   @JsonSubTypes.Type(value = HostConfigurationWatcherDMS.class, name="HostConfigurationWatcherDMS")
}) 
public abstract class HostConfigurationWatcher implements IOBRecordableTypedObject
{
	public static final long DEFAULT_TIME_BEFORE_RETRY_MOVE = 10000L;
	public static final int DEFAULT_MAX_TRY_TO_MOVE = 5;
	
	private long timeBeforeRetryError;
	private long timeBeforeRetryMove;
	private int maxTryToMove;
	private String type;
	
	public enum SubClass
	{
		HostConfigurationWatcherFolder,
		HostConfigurationWatcherDMS
	}
	
	public HostConfigurationWatcher(long pTimeBeforeRetryError, long pTimeBeforeRetryMove, int pMaxTryToMove, String pType)
	{
		setType(pType);
		setTimeBeforeRetryError(pTimeBeforeRetryError);
		setTimeBeforeRetryMove(pTimeBeforeRetryMove);
		setMaxTryToMove(pMaxTryToMove);
	}
	
	public HostConfigurationWatcher(String pType)
	{
		setType(pType);
		// These are the defaults used when only the type is given: 180000 before an error retry,
		// plus the class constants for move retries.
		setTimeBeforeRetryError(180000L);
		setTimeBeforeRetryMove(DEFAULT_TIME_BEFORE_RETRY_MOVE);
		setMaxTryToMove(DEFAULT_MAX_TRY_TO_MOVE);
	}
	
	public int getMaxTryToMove() {
		return maxTryToMove;
	}

	public void setMaxTryToMove(int maxTryToMove) {
		this.maxTryToMove = maxTryToMove;
	}

	public long getTimeBeforeRetryMove() {
		return timeBeforeRetryMove;
	}

	public void setTimeBeforeRetryMove(long timeBeforeRetryMove) {
		this.timeBeforeRetryMove = timeBeforeRetryMove;
	}

	public long getTimeBeforeRetryError() {
		return timeBeforeRetryError;
	}

	public void setTimeBeforeRetryError(long timeBeforeRetryError) {
		this.timeBeforeRetryError = timeBeforeRetryError;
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
