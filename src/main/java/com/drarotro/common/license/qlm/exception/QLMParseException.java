package com.drarotro.common.license.qlm.exception;

/**
 * A licence answer is missing, unsigned or not in the expected XML form.
 */
public class QLMParseException extends Exception {

    /**
     * The cause keeps the failure that made the answer unreadable.
     */
    public QLMParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
