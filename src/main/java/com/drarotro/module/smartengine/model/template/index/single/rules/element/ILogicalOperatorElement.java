/*
 * Contract for a rule element carrying one LogicalOperators value.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface ILogicalOperatorElement extends IAElementRule
{
    LogicalOperators getRuleOperator();
}
