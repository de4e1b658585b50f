package com.drarotro.easycapture.core.accounting.entries;

/**
 * How an entry line was generated: from the template alone, bound to an index line, by period
 * division, or as a discount-rate line (and its rounding gap).
 */
public enum GenerationType {
    NONE,
    INDEX_BINDING,
    PERIOD_DIVISION,
    DISCOUNT_RATE,
    /**
     * The line carrying the rounding gap of the discount-rate lines.
     */
    DISCOUNT_RATE_GAP
}
