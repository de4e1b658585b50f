/*
 * Defines two cluster task priority levels and lists them lowest first.
 */
package com.drarotro.module.cluster.queue;

import java.util.Arrays;
import java.util.List;

public enum ClusterTaskPriority {
    NORMAL,
    HIGH;

    /**
     * Arrays.asList returns a fixed-size list, so adding or removing elements throws
     * UnsupportedOperationException.
     */
    public static List<ClusterTaskPriority> getTaskPrioritiesAsc(){
        return Arrays.asList(NORMAL,HIGH);
    }
}
