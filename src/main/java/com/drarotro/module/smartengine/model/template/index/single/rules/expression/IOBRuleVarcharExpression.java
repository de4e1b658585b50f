package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * IOBRuleVarcharExpression is the interface of RuleVarcharExpression, it is used to be compatible with jackson
 *
 */
@JsonDeserialize(as = OBRuleVarcharExpression.class)
public interface IOBRuleVarcharExpression extends IAOBRuleIndexExpression {

}
