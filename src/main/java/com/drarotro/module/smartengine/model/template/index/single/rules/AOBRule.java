/*
 * Abstract base for rules that carry a type name and an ordered list of element rules, read from
 * and written to JSON by Jackson. The "type" property picks the concrete subclass when reading,
 * `isEmpty` reports whether the rule has any elements, and `equals` compares two rules by their
 * element lists alone.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.single.rules.detector.OBDetectorRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.element.IAElementRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.AOBRuleIndexExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBRuleDateExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBRuleDecimalExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.OBRuleVarcharExpression;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.AOBRuleIndexZone;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBAlignmentRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBHorizontalAlignmentRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBPagePositionRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBSpecificOtherPageRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBSpecificPageRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBUpperThanRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBVerticalAlignmentRule;
import com.drarotro.module.smartengine.model.template.index.single.rules.position.OBZoneDifferentRule;

import java.util.List;
import java.util.Objects;

/**
 * Jackson reads "type" to choose the subclass from the names below; OBDetectorRule is registered
 * under "DetectorRule", not its class name, so JSON must use that string for it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = OBRuleVarcharExpression.class, name = "OBRuleVarcharExpression"),
        @JsonSubTypes.Type(value = OBRuleDecimalExpression.class, name = "OBRuleDecimalExpression"),
        @JsonSubTypes.Type(value = OBRuleDateExpression.class, name = "OBRuleDateExpression"),
        @JsonSubTypes.Type(value = OBHorizontalAlignmentRule.class, name = "OBHorizontalAlignmentRule"),
        @JsonSubTypes.Type(value = OBVerticalAlignmentRule.class, name = "OBVerticalAlignmentRule"),
        @JsonSubTypes.Type(value = OBPagePositionRule.class, name = "OBPagePositionRule"),
        @JsonSubTypes.Type(value = OBZoneDifferentRule.class, name = "OBZoneDifferentRule"),
        @JsonSubTypes.Type(value = OBAlignmentRule.class, name = "OBAlignmentRule"),
        @JsonSubTypes.Type(value = AOBRuleIndexExpression.class, name = "AOBRuleIndexExpression"),
        @JsonSubTypes.Type(value = AOBRuleIndexZone.class, name = "AOBRuleIndexZone"),
        @JsonSubTypes.Type(value = OBUpperThanRule.class, name = "OBUpperThanRule"),
        @JsonSubTypes.Type(value = OBSpecificPageRule.class, name = "OBSpecificPageRule"),
        @JsonSubTypes.Type(value = OBSpecificOtherPageRule.class, name = "OBSpecificOtherPageRule"),
        @JsonSubTypes.Type(value = OBDetectorRule.class, name = "DetectorRule"),
})
public abstract class AOBRule<T extends IAElementRule> implements IAOBRule<T> {
    // region Members
    private String type;
    // This can be null when the one-argument constructor was used, so `isEmpty` and `equals`
    // handle null as its own case.
    private List<T> elementsRule;
    // endregion

    // region Constructor
    public AOBRule(String type, List<T> elementsRule) {
        this.type = type;
        this.elementsRule = elementsRule;
    }

    // This leaves elementsRule null, so `isEmpty` returns true until `setElementsRule` supplies a
    // list.
    public AOBRule(String type) {
        this.type = type;
    }
    // endregion

    // region Getter && Setter
    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public List<T> getElementsRule() {
        // This returns the stored list itself, so a caller that changes it changes this rule too.
        return elementsRule;
    }

    public void setElementsRule(List<T> elementsRule) {
        this.elementsRule = elementsRule;
    }
    // endregion

    // region Tools
    @JsonIgnore
    public boolean isEmpty() {
        // @JsonIgnore keeps this out of serialized output. Both a null list and a list of size
        // zero count as empty here.
        return elementsRule == null || elementsRule.isEmpty();
    }
    // endregion

    // region Equals
    @Override
    public boolean equals(Object obj) {
        // Only elementsRule is compared; `type` and the concrete subclass are not, so two
        // different subclasses with equal lists are equal.
        AOBRule other;
        if (!(obj instanceof AOBRule)) {
            return false;
        }
        other = (AOBRule) obj;
        // Two null lists are equal, but a null list and an empty list are not: null against size 0
        // fails the next check and returns false.
        if (elementsRule == null && other.elementsRule == null) {
            return true;
        } else if (elementsRule == null || other.elementsRule == null || elementsRule.size() != other.elementsRule.size()) {
            return false;
        } else {
            // Elements are compared pairwise with `Objects.equals`, so order matters: [a, b]
            // against [b, a] returns false at the first index.
            for (int i = 0; i < elementsRule.size(); i++) {
                if (!Objects.equals(elementsRule.get(i), other.elementsRule.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }
    // endregion
}
