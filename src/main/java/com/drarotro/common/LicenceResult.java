/*
 * Five fixed values; they compare by identity and their ordinals follow declaration order.
 */
package com.drarotro.common;

public enum LicenceResult {
    NO_LICENCE, TOO_MANY_CONNECTION, OK, INVALID_LICENCE, INVALID_SESSION;
}
