/*
 * Arithmetic operators for rule expressions, each with a printable symbol, an evaluation on two
 * doubles and a priority level. Multiplication-type operators (2) bind tighter than Plus and Minus
 * (1), and braces rank highest at MAX_PRIORITY_LEVEL.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Defines the operators which can be applied in rule
 */
public enum RuleOperators {
	Plus, Minus, Divide, Modulo, Multiplier, OpeningBrace, ClosingBrace;

	@JsonIgnore
	@BsonIgnore
	public static final int MAX_PRIORITY_LEVEL = 3;

	@JsonIgnore
	@BsonIgnore
	public String getString() {
		switch (this) {
			case Plus:
				return "+";
			case Minus:
				return "-";
			case Divide:
				return "/";
			case Modulo:
				return "%";
			case Multiplier:
				return "*";
			case OpeningBrace:
				return "(";
			case ClosingBrace:
				return ")";
			default:
				return "";
		}
	}

	@JsonIgnore
	@BsonIgnore
	public double calculate(double pLeft, double pRight) throws OBDivisionByZeroException {
		switch (this) {
			case Plus:
				return pLeft + pRight;
			case Minus:
				return pLeft - pRight;
			case Divide:
				// Both comparisons fail for 0, -0.0 and NaN, so those throw, while 5 / -2 gives
				// -2.5.
				if (pRight > 0 || pRight < 0) {
					return pLeft / pRight;
				}
				throw new OBDivisionByZeroException("Try to divide by zero");
			case Modulo:
				// No zero check here: 5 % 0 yields NaN, and the sign follows the left operand,
				// e.g. -7 % 3 is -1.
				return pLeft % pRight;
			case Multiplier:
				return pLeft * pRight;
			// Braces only group terms, so evaluating them yields 0.
			case OpeningBrace:
			case ClosingBrace:
			default:
				return 0;
		}
	}

	@JsonIgnore
	@BsonIgnore
	public int getPriorityLevel() {
		switch (this) {
			case Plus:
			case Minus:
				return 1;
			case Divide:
			case Modulo:
			case Multiplier:
				return 2;
			case OpeningBrace:
			case ClosingBrace:
				return 3;
			default:
				return 0;
		}
	}
}
