/*
 * Holds the two DMS interval settings of a host watcher on top of the retry settings kept by
 * HostConfigurationWatcher, and is stored under the "type" discriminator
 * HostConfigurationWatcherDMS. The no-argument constructor fills both intervals with the defaults,
 * while the full constructor keeps only positive values.
 */
package com.drarotro.easycapture.context.configuration.watcher;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "HostConfigurationWatcherDMS")
public class HostConfigurationWatcherDMS extends HostConfigurationWatcher {

    public static final String TYPE = "HostConfigurationWatcherDMS";
    public static final int DEFAULT_DMS_INTERVAL_TIME = 90;
    public static final int DEFAULT_DMS_INTERVAL_TIME_AFTER_FAIL = 3600;
    private int dmsIntervalTime;
    private int dmsIntervalTimeAfterFail;

    public HostConfigurationWatcherDMS(long pTimeBeforeRetryError, long pTimeBeforeRetryMove, int pMaxTryToMove,
                                       int pDmsIntervalTime, int dmsIntervalTimeAfterFail) {
        super(pTimeBeforeRetryError, pTimeBeforeRetryMove, pMaxTryToMove, TYPE);

        // A zero or negative argument skips the setter, so the field keeps its int default of 0
        // rather than DEFAULT_DMS_INTERVAL_TIME; the after-fail interval below follows the same
        // rule.
        if (pDmsIntervalTime > 0) {
            this.setDmsIntervalTime(pDmsIntervalTime);
        }
        if (dmsIntervalTimeAfterFail > 0) {
            this.setDmsIntervalTimeAfterFail(dmsIntervalTimeAfterFail);

        }
    }

    public HostConfigurationWatcherDMS() {
        super(TYPE);

        // Applies the defaults, 90 and 3600.
        this.setDmsIntervalTime(DEFAULT_DMS_INTERVAL_TIME);
        this.setDmsIntervalTimeAfterFail(DEFAULT_DMS_INTERVAL_TIME_AFTER_FAIL);
    }

    public int getDmsIntervalTime() {
        return dmsIntervalTime;
    }

    public void setDmsIntervalTime(int dmsIntervalTime) {
        this.dmsIntervalTime = dmsIntervalTime;
    }

    public int getDmsIntervalTimeAfterFail() {
        return dmsIntervalTimeAfterFail;
    }

    public void setDmsIntervalTimeAfterFail(int dmsIntervalTimeAfterFail) {
        this.dmsIntervalTimeAfterFail = dmsIntervalTimeAfterFail;
    }
}
