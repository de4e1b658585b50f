package com.drarotro.module.smartengine.model.template.index.single.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Getting the priority level for the logical operators: <br>
 * <br>
 * Levels prioritized from low to high.<br>
 *  1. or<br>
 *  2. and<br>
 *  3. not<br>
 *  4. brace (no priority setting since the internal result has to be calculated first)
 *
 */
public enum LogicalOperators
{
    /**
     * Declaration order does not set priority; getPriorityLevel does.
     */
    And,
    Or,
    OpeningBrace,
    ClosingBrace,
    /** basically a NOT, but universally named */
    Negation;

    /**
     * Level returned for both braces; also the highest value getPriorityLevel can give.
     */
    @JsonIgnore
    public static final int MAX_LEVEL_PRIORITY = 4;

    @JsonIgnore
    public String getString()
    {
        switch (this)
        {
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
                // Reached only if a constant is added without a case here.
                throw new IncompatibleClassChangeError();
        }
    }

    /** calculates the rule for the logical op with the given 2 boolean values */
    @JsonIgnore
    public boolean calculate(boolean pFirst, boolean pSecond)
    {
        switch (this)
        {
            case And:
                return pFirst && pSecond;
            case Or:
                return pFirst || pSecond;
            case Negation:
                // Negation with both inputs equal gives the NOT of that input: true becomes false.
                return !pFirst || !pSecond;
            default:
                // Braces carry no boolean result here and return true.
                return true;
        }
    }

    /** calculates the rule for negation operator */
    public boolean calculate(boolean pFirst)
    {
        return calculate(pFirst, pFirst);
    }

    /** Getting the priority level for the logical operators.
     * Levels prioritized from low to high.<br>
     *  1. or<br>
     *  2. and<br>
     *  3. not<br>
     *  4. brace (no priority setting since the internal result has to be calculated first)
     */
    @JsonIgnore
    public int getPriorityLevel()
    {
        // Higher number binds tighter: Or 1, And 2, Negation 3, braces 4.
        switch (this)
        {
            case And:
                return 2;
            case Or:
                return 1;
            case OpeningBrace:
            case ClosingBrace:
                return MAX_LEVEL_PRIORITY;
            case Negation:
                return 3;
            default:
                // Reached only if a constant is added without a case here.
                throw new IncompatibleClassChangeError();
        }
    }

}
