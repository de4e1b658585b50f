package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;

/**
 * Abstract class for every OBRuleIndexZone which is a specific page on a Document
 *
 */
public abstract class AOBSpecificPageRule extends AOBRuleIndexZone implements IAOBSpecificPageRule {

    /**
     * The Constructor for AOBSpecificPageRule
     *
     * @param indexID - the index ID
     * @param elementsRule - the list of elementsRule
     * @param canBeIgnored - if the element can be ignored
     * @param type - the type
     */
    public AOBSpecificPageRule(final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored, final String type) {
        // Unlike the other zone constructors, the type comes last here; it is passed to the parent
        // in first position.
        super(type, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for AOBSpecificPageRule
     *
     * @param pType - the type of the Object
     */
    public AOBSpecificPageRule(final String pType) {
        // Only the type is set; the index ID, elements and ignore flag are filled in later, as
        // Jackson does.
        super(pType);
    }




}
