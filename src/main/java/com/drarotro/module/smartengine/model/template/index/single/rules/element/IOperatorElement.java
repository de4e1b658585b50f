package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IOperatorElement extends IAElementRule
{
    /** returns the operator of the element */
    RuleOperators getRuleOperator();
}
