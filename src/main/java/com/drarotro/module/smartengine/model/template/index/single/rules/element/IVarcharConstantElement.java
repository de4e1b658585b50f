/*
 * Contract for a rule element exposing a constant string value.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IVarcharConstantElement extends IAElementRule
{
    String getStringConstant();
}
