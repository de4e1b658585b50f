package com.drarotro.easycapture.core.accounting.configuration;

/**
 * Rule an entry line's analytical breakdown is checked against: BalancedOnLastLine makes the last
 * line absorb the rounding gap so the lines add up to the amount, NotFull accepts a partial
 * breakdown.
 */
public enum AnalyticalBreakDownValidation {
    /**
     * For example, 100 split in three at 2 decimals gives 33.33, 33.33 and 34.34? No: 33.33, 33.33
     * and 33.34.
     */
    BalancedOnLastLine,
    NotFull;

    /**
     * Used when no rule is set.
     */
    public static AnalyticalBreakDownValidation getDefault() {
        return BalancedOnLastLine;
    }
}
