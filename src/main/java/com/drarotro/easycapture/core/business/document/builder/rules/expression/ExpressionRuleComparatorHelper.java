package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBExpressionRuleComparator;

import org.joda.time.DateTime;

/**
 * Helper for OBExpressionRuleComparator.
 *
 */
public class ExpressionRuleComparatorHelper {
    /**
     * Constructor of class.
     */
    private ExpressionRuleComparatorHelper() {

    }

    /**
     * Compare two number with special comparator.
     *
     * @param expressionRuleComparator Comparator of two value.
     * @param calculated               Result to compare.
     * @param expected                 Result of calculation of current interpretation.
     * @return True or false if the comparator of two.
     */
    public static boolean isCorrect(OBExpressionRuleComparator expressionRuleComparator, double calculated, double expected) {
        // The default tolerance is 0.01, so for example 10.004 and 10.0 count as equal.
        return isCorrect(expressionRuleComparator, calculated, expected, 0.01);
    }

    /**
     * Compare two number with special comparator.
     *
     * @param expressionRuleComparator Comparator of two value.
     * @param calculated               Result to compare.
     * @param expected                 Result of calculation of current interpretation.
     * @param gap                      The lower gap used for be equal.
     * @return True or false if the comparator of two.
     */
    public static boolean isCorrect(OBExpressionRuleComparator expressionRuleComparator, double calculated, double expected, double gap) {
        // A null comparator makes this switch throw a NullPointerException instead of returning
        // false.
        switch (expressionRuleComparator) {
            case Equal:
                // The gap only affects Equal and NotEqual; the ordering comparisons below are
                // strict and ignore it.
                return DataUtil.almostEqual(calculated, expected, gap);
            case Lower:
                // The test is expected < calculated, so Lower holds when the expected value is
                // below the calculated one, e.g. expected 5 and calculated 8.
                return expected < calculated;
            case LowerOrEqual:
                return expected <= calculated;
            case Greater:
                return expected > calculated;
            case GreaterOrEqual:
                return expected >= calculated;
            case NotEqual:
                // NotEqual is the exact negation of Equal, so values within the gap count as equal
                // and fail here.
                return !DataUtil.almostEqual(calculated, expected, gap);
            default:
                return false;
        }
    }

    /**
     * Compare two number with special comparator.
     *
     * @param expressionRuleComparator Comparator of two value.
     * @param calculated               Value of actual interpretation value.
     * @param expected                 Result of calculation of current interpretation.
     * @return True or false if the comparator of two.
     */
    public static boolean isCorrect(OBExpressionRuleComparator expressionRuleComparator, String calculated, String expected) {
        switch (expressionRuleComparator) {
            case Equal:
                // Two nulls are equal; a null on only one side is not.
                return calculated == null && expected == null || calculated != null && calculated.equals(expected);
            case Lower:
                // Ordering comparisons on text compare lengths only and throw if either value is
                // null.
                return expected.length() < calculated.length();
            case LowerOrEqual:
                return expected.length() <= calculated.length();
            case Greater:
                return expected.length() > calculated.length();
            case GreaterOrEqual:
                return expected.length() >= calculated.length();
            case NotEqual:
                return calculated == null && expected != null ||
                        calculated != null && expected == null ||
                        calculated != null && !calculated.equals(expected);
            case Contain:
                // Contain is only defined for strings; the number and date overloads return false
                // for it through their default branch.
                return expected != null && expected.contains(calculated);
            default:
                return false;
        }
    }

    /**
     * Compare two dates.
     *
     * @param expressionRuleComparator Comparator of two value.
     * @param calculated               Value of actual interpretation value.
     * @param expected                 Result of calculation of current interpretation.
     * @return True or false if the comparator of two.
     */
    public static boolean isCorrect(OBExpressionRuleComparator expressionRuleComparator, DateTime calculated, DateTime expected) {
        // Dates are compared as numbers built from year and day of year
        return isCorrect(expressionRuleComparator, calculated.getYear() * 10000.0 + calculated.getDayOfYear(), expected.getYear() * 10000.0 + expected.getDayOfYear());
    }

}
