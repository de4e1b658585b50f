package com.drarotro.common.license.qlm.exception;

/**
 * Licence content does not match the server's answer or this computer.
 */
public class QLMInvalidLicenceException extends Exception {

    /**
     * Carries only a message; no cause is kept.
     */
    public QLMInvalidLicenceException(String message) {
        super(message);
    }
}
