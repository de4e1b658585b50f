/*
 * Watcher settings for a folder, which add a watcher timeout to the base retry settings. Both
 * constructors hand TYPE to the base class, so the stored type field matches the BSON
 * discriminator value and the JSON subtype name.
 */
package com.drarotro.easycapture.context.configuration.watcher;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator( key = "type", value = HostConfigurationWatcherFolder.TYPE)
public class HostConfigurationWatcherFolder extends HostConfigurationWatcher
{
	public static final String TYPE = "HostConfigurationWatcherFolder";
	public static final long DEFAULT_FOLDER_WATCHER_TIMEOUT = 5000L;

	private long watcherTimeOut;

	public HostConfigurationWatcherFolder(long pTimeBeforeRetryError, long pTimeBeforeRetryMove, int pMaxTryToMove,
			long pWatcherTimeOut)
	{
		super(pTimeBeforeRetryError, pTimeBeforeRetryMove, pMaxTryToMove, TYPE);
		setWatcherTimeOut(pWatcherTimeOut);
	}

	public HostConfigurationWatcherFolder() 
	{
		super(TYPE);
		// Without arguments the timeout is 5000, alongside the base defaults.
		setWatcherTimeOut(DEFAULT_FOLDER_WATCHER_TIMEOUT);
	}

	public long getWatcherTimeOut() {
		return watcherTimeOut;
	}

	public void setWatcherTimeOut(long watcherTimeOut) {
		this.watcherTimeOut = watcherTimeOut;
	}
}
