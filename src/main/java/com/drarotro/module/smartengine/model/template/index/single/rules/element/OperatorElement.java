/*
 * Rule element carrying one arithmetic RuleOperators value, such as Plus or a brace, with equality
 * decided by that operator alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public class OperatorElement extends AElementRule implements IOperatorElement
{
    public static final String TYPE = "OperatorElement";

    private RuleOperators ruleOperator;

    public OperatorElement(RuleOperators pOperator)
    {
        super(TYPE);
        ruleOperator = pOperator;
    }

    /**
     * Leaves ruleOperator null until setRuleOperator is called.
     */
    public OperatorElement() {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Enum values are compared by identity, so two elements with a null operator are equal.
        if (obj instanceof OperatorElement)
        {
            OperatorElement objOperatorIndexElement = (OperatorElement) obj;
            return ruleOperator == objOperatorIndexElement.ruleOperator;
        } else
            return false; // early exit wrong object
    }

    @Override
    public RuleOperators getRuleOperator()
    {
        return ruleOperator;
    }

    public void setRuleOperator(RuleOperators pRuleOperator)
    {
        ruleOperator = pRuleOperator;
    }
}
