package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Defines the logical operators which can be applied in rule
 */
public enum LogicalOperators {
	And, Or, OpeningBrace, ClosingBrace, Negation;

	/**
	 * Must equal the highest value returned by getPriorityLevel, which is the level of the braces.
	 */
	@JsonIgnore
	@BsonIgnore
	public static final int MAX_LEVEL_PRIORITY = 4;

	@JsonIgnore
	@BsonIgnore
	public String getString() {
		switch (this) {
			case And:
				return "AND";
			case Or:
				return "OR";
			case OpeningBrace:
				return "(";
			case ClosingBrace:
				return ")";
			case Negation:
				return "!";
			default:
				return "";
		}
	}

	@JsonIgnore
	@BsonIgnore
	public boolean calculate(boolean pLeft, boolean pRight) {
		switch (this) {
			case And:
				return pLeft && pRight;
			case Negation:
				// Negation yields NAND; called through calculate(boolean) with the same value
				// twice, it gives !pValue.
				return !pLeft || !pRight;
			case Or:
				return pLeft || pRight;
			case OpeningBrace:
			// Braces are not computed, so they return a neutral true.
			case ClosingBrace:
			default:
				return true;
		}
	}

	/**
	 * To calculate for a value only
	 *
	 * @param pValue The value to apply operator
	 * @return The result of the calculation
	 */
	public boolean calculate(boolean pValue) {
		// Passes the value as both operands so that binary operators also work on a single value;
		// for And and Or this returns the value unchanged.
		return calculate(pValue, pValue);
	}

	@JsonIgnore
	@BsonIgnore
	public int getPriorityLevel() {
		// Higher binds tighter: Negation 3, And 2, Or 1, braces 4.
		switch (this) {
			case And:
				return 2;
			case Negation:
				return 3;
			case Or:
				return 1;
			case OpeningBrace:
			case ClosingBrace:
				return 4;
			default:
				return 0;
		}
	}
}
