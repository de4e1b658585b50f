/*
 * Lets Jackson read any zone rule through this interface: it takes the type id from the "type"
 * property the objects already carry and maps it to one of the eight concrete classes listed
 * below. Since the property is existing, Jackson writes no extra type field of its own.
 */
package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.single.rules.IAOBRuleIndex;

/**
 * Jackson compatible class for every OBRuleIndexZone use the interface
 * Referenced Class are fake extends but it is needed for jackson working
 *
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
// @formatter:off
@JsonSubTypes({ 
		// Each name is the class's TYPE constant, the same value its constructors pass up as the
		// type. A new zone rule class needs an entry here, or by default Jackson cannot resolve
		// its type id.
		@JsonSubTypes.Type(value = OBAlignmentRule.class, name = OBAlignmentRule.TYPE),
		@JsonSubTypes.Type(value = OBHorizontalAlignmentRule.class, name = OBHorizontalAlignmentRule.TYPE),
		@JsonSubTypes.Type(value = OBPagePositionRule.class, name = OBPagePositionRule.TYPE),
		@JsonSubTypes.Type(value = OBSpecificOtherPageRule.class, name = OBSpecificOtherPageRule.TYPE),
		@JsonSubTypes.Type(value = OBSpecificPageRule.class, name = OBSpecificPageRule.TYPE),
		@JsonSubTypes.Type(value = OBUpperThanRule.class, name = OBUpperThanRule.TYPE),
		@JsonSubTypes.Type(value = OBVerticalAlignmentRule.class, name = OBVerticalAlignmentRule.TYPE),
		@JsonSubTypes.Type(value = OBZoneDifferentRule.class, name = OBZoneDifferentRule.TYPE)
		})
// @formatter:on
public interface IAOBRuleIndexZone extends IAOBRuleIndex {

}
