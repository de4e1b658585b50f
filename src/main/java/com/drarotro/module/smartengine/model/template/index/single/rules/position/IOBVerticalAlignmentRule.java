package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBVerticalAlignmentRule are position rules given for all the Element contained in the List to the Zone
 *
 * Jackson compatible class for every IOBVerticalAlignmentRule use the interface
 *
 */
@JsonDeserialize(as = OBVerticalAlignmentRule.class)
public interface IOBVerticalAlignmentRule extends IAOBRuleIndexZone {

}
