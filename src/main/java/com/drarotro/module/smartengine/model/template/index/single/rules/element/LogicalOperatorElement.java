/*
 * Rule element carrying one LogicalOperators value, such as And or an opening brace, with equality
 * decided by that operator alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

/**
 * Element holding a logical operator of a rule.
 */
public class LogicalOperatorElement extends AElementRule implements ILogicalOperatorElement
{
    public static final String TYPE = "LogicalOperatorElement";

    private LogicalOperators ruleOperator;

    public LogicalOperatorElement(LogicalOperators pOperator)
    {
        super(TYPE);
        ruleOperator = pOperator;
    }

    /**
     * Leaves ruleOperator null until setRuleOperator is called.
     */
    public LogicalOperatorElement() {
        super(TYPE);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Enum values are compared by identity, so two elements with a null operator are equal,
        // and any other class yields false.
        if (obj instanceof LogicalOperatorElement)
        {
            LogicalOperatorElement objLogicalIndexElement = (LogicalOperatorElement) obj;
            return ruleOperator == objLogicalIndexElement.ruleOperator;
        } else
            return false; // early exit wrong object
    }

    @Override
    public LogicalOperators getRuleOperator()
    {
        return ruleOperator;
    }

    public void setRuleOperator(LogicalOperators pRuleOperator)
    {
        ruleOperator = pRuleOperator;
    }
}
