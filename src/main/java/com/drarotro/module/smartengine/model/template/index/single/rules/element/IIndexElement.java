/*
 * Contract for a rule element that references an index by identifier.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IIndexElement extends IAElementRule
{
    String getIndexID();
}
