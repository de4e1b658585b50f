package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBPagePositionRule are position rules given to one Element in the List to the Zone
 *
 * Jackson compatible class for every IOBPagePositionRule use the interface
 */
@JsonDeserialize(as = OBPagePositionRule.class)
public interface IOBPagePositionRule extends IAOBRuleIndexZone {

}
