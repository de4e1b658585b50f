package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.single.rules.IAOBRuleIndex;

/**
 * IAOBRuleIndexExpression is the interface of AOBRuleIndexExpression it must be used to be jackson compatible.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
//@formatter:off
@JsonSubTypes({ 
	// Each name must match the TYPE constant of its class, because the "type" property written at
	// construction is what Jackson reads back to pick the subclass. A new expression class must be
	// added here too or it cannot be read back.
	@JsonSubTypes.Type(value = OBRuleDateExpression.class, name = OBRuleDateExpression.TYPE), 
	@JsonSubTypes.Type(value = OBRuleDecimalExpression.class, name = OBRuleDecimalExpression.TYPE), 
	@JsonSubTypes.Type(value = OBRuleVarcharExpression.class, name = OBRuleVarcharExpression.TYPE) })
//@formatter:on
public interface IAOBRuleIndexExpression extends IAOBRuleIndex {

    /**
     * Get the comparator of the Object
     *
     * @return the comparator
     */
    OBExpressionRuleComparator getComparator();

    /**
     * Get the level of validation
     *
     * @return the OBValidationLevel
     */
    OBValidationLevel getValidationLevel();

    /**
     * Get the Constraint
     *
     * @return the search constraint
     */
    OBSearchConstraint getSearchConstraint();

}
