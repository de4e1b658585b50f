/*
 * Base for index rules. It adds an index identifier and a flag saying the rule can be ignored to
 * the typed element list kept by AOBRule, and exposes both through IAOBRuleIndex. Equality adds
 * the index identifier to the parent's comparison.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules;

import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;

import java.util.List;
import java.util.Objects;

public abstract class AOBRuleIndex extends AOBRule<IAElementRule> implements IAOBRuleIndex
{
    /** can be ignored value for the rule */
    private boolean canBeIgnored;

    private String indexID;

    public AOBRuleIndex(String pType, String pIndexID, List<IAElementRule> pElementsRule, boolean pCanBeIgnored)
    {
        super(pType, pElementsRule);
        indexID = pIndexID;
        canBeIgnored = pCanBeIgnored;
    }

    /**
     * Leaves indexID null and canBeIgnored false until the setters are called.
     */
    public AOBRuleIndex(String pType) { super(pType); }

    @Override
    public void setElementsRule(List<IAElementRule> pElementsRule)
    {
        super.setElementsRule(pElementsRule);
    }

    @Override
    public boolean getCanBeIgnored()
    {
        return canBeIgnored;
    }

    public void setCanBeIgnored(boolean pCanBeIgnored)
    {
        canBeIgnored = pCanBeIgnored;
    }

    @Override
    public String getIndexID()
    {
        return indexID;
    }

    public void setIndexID(String pIndexID) {
        indexID = pIndexID;
    }

    @Override
    public boolean equals(Object obj)
    {
        // canBeIgnored takes no part in equality, so rules that differ only in that flag compare
        // equal, and Objects.equals lets two null IDs match.
        if( !(obj instanceof AOBRuleIndex) )
            return false;  // early exit

        return super.equals(obj)
                && Objects.equals(indexID, ((AOBRuleIndex) obj).indexID) ;
    }

}
