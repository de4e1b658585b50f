package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * IOBRuleDateExpression is the interface of RuleDateExpression, it is used to be compatible with jackson
 *
 *
 */
@JsonDeserialize(as = OBRuleDateExpression.class)
public interface IOBRuleDateExpression extends IAOBRuleIndexExpression {

}
