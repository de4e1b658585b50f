/*
 * Contract for a rule element that references a detector by identifier.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IDetectorElement extends IAElementRule
{
    String getDetectorID();
}
