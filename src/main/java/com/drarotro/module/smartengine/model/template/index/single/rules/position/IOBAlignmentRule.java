package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBAlignmentRule are position rules given for all the Element contained in the List to the Zone
 *
 * Jackson compatible class for every IOBAlignmentRule use the interface
 *
 */
@JsonDeserialize(as = OBAlignmentRule.class)
public interface IOBAlignmentRule extends IAOBRuleIndexZone {

}
