package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.single.rules.AOBRuleIndex;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;
import java.util.Objects;

/**
 * The abstract class parent of all OBRuleIndexZone
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class AOBRuleIndexZone extends AOBRuleIndex implements IAOBRuleIndexZone {

    /**
     * Constructor for AOBRuleIndexZone
     *
     * @param _type - the type of the AOBRuleIndexZone
     * @param indexID - The index ID
     * @param elementsRule - The list of element Rule
     * @param canBeIgnored - if the element can be ignored
     */
    public AOBRuleIndexZone(final String _type, final String indexID, final List<IAElementRule> elementsRule,
            final boolean canBeIgnored) {
        super(_type, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Constructor for AOBRuleIndexZone
     *
     * @param pType - the type of the Object
     */
    public AOBRuleIndexZone(final String pType) {
        super(pType);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof final AOBRuleIndexZone other) {
            // Besides the shared fields, two zone rules must carry the same type string to be
            // equal, so rules of different kinds built from the same index ID and elements never
            // match.
            return super.equals(obj) && Objects.equals(getType(), other.getType());
        }
        // Any object outside this hierarchy, null included, is never equal to a zone rule.
        return false;
    }
}
