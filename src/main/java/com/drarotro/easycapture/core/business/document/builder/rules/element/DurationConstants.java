/*
 * Shifts a date by a multiple of a calendar unit: Plus adds, Minus subtracts, and any other
 * operator returns the date unchanged.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.joda.time.DateTime;

/**
 * Contains durations with operators to apply them on a date
 */
public enum DurationConstants {

	Day, Week, Month, Year;

	@JsonIgnore
	@BsonIgnore
	public DateTime updateDateTime(DateTime pDate, int pMultiplier, RuleOperators pOperator) {
		if (pOperator == RuleOperators.Plus) {
			switch (this) {
			case Day:
				// A negative multiplier reverses direction, e.g. Plus with -2 on Week goes back
				// two weeks.
				return pDate.plusDays(pMultiplier);

			case Week:
				return pDate.plusWeeks(pMultiplier);

			case Month:
				// Joda clamps to the month's last valid day, e.g. Jan 31 plus 1 month gives Feb 28
				// or 29.
				return pDate.plusMonths(pMultiplier);

			case Year:
				return pDate.plusYears(pMultiplier);

			default:
				break;
			}
		} else if (pOperator == RuleOperators.Minus) {
			switch (this) {
			case Day:
				return pDate.minusDays(pMultiplier);

			case Week:
				return pDate.minusWeeks(pMultiplier);

			case Month:
				return pDate.minusMonths(pMultiplier);

			case Year:
				return pDate.minusYears(pMultiplier);

			default:
				break;
			}
		}
		// Reached for any other operator, e.g. Multiplier or null.
		return pDate;
	}
}
