/*
 * OBException subtype for the ftp package, whose message-only and message-with-cause constructors
 * pass their arguments straight to the parent.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.core.model.exceptions.OBException;

public class OBFTPException extends OBException {
    
    public OBFTPException(String message) {
        super(message);
    }
    
    public OBFTPException(String message, Throwable cause) {
        super(message, cause);
    }
}
