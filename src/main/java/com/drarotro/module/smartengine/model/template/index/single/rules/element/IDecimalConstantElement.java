/*
 * Contract for a rule element exposing a constant decimal value.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IDecimalConstantElement extends IAElementRule
{
    double getValue();
}
