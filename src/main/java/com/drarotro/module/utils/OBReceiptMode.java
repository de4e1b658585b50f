package com.drarotro.module.utils;

/**
 * Two-value choice carrying no data; ordinals follow declaration order.
 */
public enum OBReceiptMode {

    MONO,
    MULTI
}
