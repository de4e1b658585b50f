/*
 * Shifts a Joda DateTime forward or backward by a count of days, weeks, months or years, choosing
 * the direction from a RuleOperators value.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.DurationConstants;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.RuleOperators;

import org.joda.time.DateTime;

public class DurationConstantsHelper
{
    private DurationConstantsHelper()
    {
        // Utility class, not meant to be instantiated
    }

    public static DateTime updateDateTime(DurationConstants constant, DateTime value, int multiplier, RuleOperators operator)
    {
        // Joda DateTime is immutable, so each branch returns a new instance. Example: January 31
        // with Month, multiplier 1 and Plus gives the last day of February, because Joda clamps to
        // the month's end. A negative multiplier reverses the direction.
        if (operator == RuleOperators.Plus)
        {
            switch (constant)
            {
            case Day:
                return value.plusDays(multiplier);
            case Week:
                return value.plusWeeks(multiplier);
            case Month:
                return value.plusMonths(multiplier);
            case Year:
                return value.plusYears(multiplier);
            // Units other than Day, Week, Month and Year leave the date unchanged.
            default:
                return value;
            }
        }
        else if (operator == RuleOperators.Minus)
        {
            switch (constant)
            {
            case Day:
                return value.minusDays(multiplier);
            case Week:
                return value.minusWeeks(multiplier);
            case Month:
                return value.minusMonths(multiplier);
            case Year:
                return value.minusYears(multiplier);
            default:
                return value;
            }
        }

        // Any operator other than Plus or Minus, including null, returns the input unchanged.
        return value;
    }
}
