package com.drarotro.common.license.qlm.exception;

/**
 * The licence server could not be reached.
 */
public class QLMNetworkException extends Exception {

    /**
     * The cause keeps the I/O failure that hid the server.
     */
    public QLMNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
