/*
 * Capture error codes, currently LIMIT_REACHED, plus one shared HEADER_KEY string.
 */
package com.drarotro.easycapture.core.model.exceptions;

public enum OBHTTPCaptureCodeError {
    LIMIT_REACHED;

    public static final String HEADER_KEY = "CaptureCodeError";
}
