/*
 * Contract for a rule element exposing one PageConstants value.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.element;

public interface IPageConstantElement extends IAElementRule
{
    PageConstants getValue();
}
