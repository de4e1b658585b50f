/*
 * Applies a RuleOperators arithmetic operator to two doubles, raising OBDivisionByZeroException
 * for division by zero.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.RuleOperators;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class RuleOperatorsHelper
{
    private RuleOperatorsHelper()
    {
        // Utility class, not meant to be instantiated
    }

    @JsonIgnore
    @BsonIgnore
    public static double calculate(RuleOperators operator, double p1, double p2) throws OBDivisionByZeroException
    {
        switch (operator)
        {
        case Plus:
            return p1 + p2;
        case Minus:
            return p1 - p2;
        case Divide:
            // Written as two comparisons so that 0.0, -0.0 and NaN divisors all fail the test and
            // throw.
            if (p2 > 0 || p2 < 0)
            {
                return p1 / p2;
            }
            throw new OBDivisionByZeroException("Try to divide by zero");
        case Modulo:
            // A zero p2 is not checked here, and under Java floating-point rules it yields NaN.
            return p1 % p2;
        case Multiplier:
            return p1 * p2;
        default:
            // Operators without an arithmetic case give 0.
            return 0;
        }
    }
}
