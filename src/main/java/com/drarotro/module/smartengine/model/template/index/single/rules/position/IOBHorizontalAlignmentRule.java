package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBHorizontalAlignmentRule are position rules given for all the Element contained in the List to the Zone
 *
 * Jackson compatible class for every IOBHorizontalAlignmentRule use the interface
 *
 */
@JsonDeserialize(as = OBHorizontalAlignmentRule.class)
public interface IOBHorizontalAlignmentRule extends IAOBRuleIndexZone {

}
