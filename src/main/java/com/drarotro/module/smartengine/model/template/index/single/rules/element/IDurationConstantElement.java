/*
 * Contract for a rule element exposing one DurationConstants value.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IDurationConstantElement extends IAElementRule
{
    DurationConstants getDurationConstant();
}
