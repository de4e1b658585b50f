package com.drarotro.easycapture.core.accounting.entries;

/**
 * Side of an entry line.
 */
public enum Meaning {
    DEBIT,
    CREDIT;

    /**
     * Calling it twice gives back the side it started from.
     */
    public Meaning getOpposite() {
        return this == DEBIT ? CREDIT : DEBIT;
    }
}
