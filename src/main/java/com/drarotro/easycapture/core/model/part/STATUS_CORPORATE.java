package com.drarotro.easycapture.core.model.part;

/**
 * State of a buyer or third part; a STANDBY one is kept but no longer offered.
 */
public enum STATUS_CORPORATE {
    /**
     * Only these two states exist.
     */
    ACTIVE, STANDBY
}
