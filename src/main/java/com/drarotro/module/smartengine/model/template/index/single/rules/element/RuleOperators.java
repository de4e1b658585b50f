package com.drarotro.module.smartengine.model.template.index.single.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Arithmetic operation: Plus, Minus, Divide, Modulo, Multiplier (of 2 entries)<br>
 * <br>
 * Levels prioritized from low to high.<br>
 *  1. Plus, Minus<br>
 *  2. Divide, Modulo, Multiplier<br>
 *  3. Brace (no priority setting since the internal result has to be calculated first)
 */
public enum RuleOperators
{
    /**
     * Declaration order does not set priority; getPriorityLevel does.
     */
    Plus,
    Minus,
    Divide,
    Modulo,
    Multiplier,
    OpeningBrace,
    ClosingBrace;

    /**
     * Level returned for both braces; also the highest value getPriorityLevel can give.
     */
    @JsonIgnore
    public static final int MAX_PRIORITY_LEVEL = 3;

    @JsonIgnore
    public String getString()
    {
        switch (this)
        {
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
                // Reached only if a constant is added without a case here.
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Getting the priority level for the operators.
     * Levels prioritized from low to high.<br>
     *  1. Plus, Minus<br>
     *  2. Divide, Modulo, Multiplier<br>
     *  3. Brace
     */
    @JsonIgnore
    public int getPriorityLevel()
    {
        // Higher number binds tighter: in 2 + 3 * 4, Multiplier (2) is applied before Plus (1).
        switch (this)
        {
            case Plus:
            case Minus:
                return 1;
            case Divide:
            case Modulo:
            case Multiplier:
                return 2;
            case OpeningBrace:
            case ClosingBrace:
                return MAX_PRIORITY_LEVEL;
            default:
                // Reached only if a constant is added without a case here.
                throw new IncompatibleClassChangeError();
        }
    }

}
