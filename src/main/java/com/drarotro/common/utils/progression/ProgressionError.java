/*
 * Enumerates the failure kinds a progression indicator can end with, each pairing a numeric code
 * with a message key.
 */
package com.drarotro.common.utils.progression;

public enum ProgressionError {

    INTERNAL_ERROR(1, "log.message.progression.error.internal.error"),
    GATEWAY_NOT_CONNECTED(2, "log.message.progression.error.gateway.notconnected"),
    GATEWAY_TIMEOUT(3, "log.message.progression.error.gateway.timeout"),
    GATEWAY_ERROR(4, "log.message.progression.error.gateway.error"),
    GATEWAY_INVALID_RESPONSE(5, "log.message.progression.error.gateway.invalidresponse"),
    DOWNLOAD_ERROR(6, "log.message.progression.error.download");

    /**
     * Distinct for each constant, from 1 to 6. This number, not the enum name, is what
     * ProgressionIndicator.getErrorCode returns.
     */
    public final int code;

	public final String messageID;

    ProgressionError(final int c, final String messageID) {
        this.code = c;
        this.messageID = messageID;
    }
}
