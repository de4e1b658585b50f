package com.drarotro.common.utils.log;

/**
 *
 * Interface use to modelize a Marker parameter to use in the log system
 *
 *
 */
public interface IOBMarkerParameter {
    /**
     * The key and value are written into a log marker as key=value.
     */
    String getKey();
    String getValue();
}
