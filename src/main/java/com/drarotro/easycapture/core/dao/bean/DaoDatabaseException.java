package com.drarotro.easycapture.core.dao.bean;

/**
 * Unchecked: DAO methods overridden from the generic ones may throw it.
 */
public class DaoDatabaseException extends RuntimeException {

    public DaoDatabaseException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes cause.toString().
     */
    public DaoDatabaseException(Throwable cause) {
        super(cause);
    }
}
