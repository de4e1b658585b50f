package com.drarotro.module.smartengine.model.template.index.single.rules;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * Generic interface with no regard of the implementing class. Means could be either an index or document
 *
 * @param <T> interface of list of element type
 */
public interface IAOBRule<T extends IAElementRule>
{
    /**
     * Generic view of a rule: a type name plus its ordered list of elements.
     */
    String getType();

    List<T> getElementsRule();
}
