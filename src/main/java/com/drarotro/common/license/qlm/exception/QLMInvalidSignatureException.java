package com.drarotro.common.license.qlm.exception;

/**
 * The signature of a licence answer could not be checked (bad public key or XML).
 */
public class QLMInvalidSignatureException extends Exception {

    /**
     * The cause keeps the parser or crypto failure underneath.
     */
    public QLMInvalidSignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
