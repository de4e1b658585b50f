package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * IOBRuleDecimalExpression is the interface of RuleDecimalExpression, it is used to be compatible with jackson
 *
 */
@JsonDeserialize(as = OBRuleDecimalExpression.class)
public interface IOBRuleDecimalExpression extends IAOBRuleIndexExpression {

    /**
     * Get the gap allowed for the rule.
     *
     * @return the gap
     */
    double getGap();
}
