package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

/**
 * OBExpressionRuleComparator is used to compare element with value with different type
 *
 */
public enum OBExpressionRuleComparator {
    /**
     * Contain comes last; reordering the constants changes their ordinal values.
     */
    Equal, Lower, LowerOrEqual, Greater, GreaterOrEqual, NotEqual, Contain;
}
