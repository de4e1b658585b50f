package com.drarotro.easycapture.core.business.document.builder.type;

/**
 * How an index is shown for edition.
 */
public enum DisplayState {
    /**
     * It is the only constant, so every index is shown as alterable.
     */
    ALTERABLE
}
