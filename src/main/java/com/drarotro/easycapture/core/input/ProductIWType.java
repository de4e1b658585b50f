/*
 * Lists the channels an OBProductInputWay can come from.
 */
package com.drarotro.easycapture.core.input;

public enum ProductIWType {
    GATEWAY, EMAILCAPTURE, DMS_FILING
}
