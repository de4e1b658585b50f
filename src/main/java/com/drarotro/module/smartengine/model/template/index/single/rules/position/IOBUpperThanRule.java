package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBUpperThanRule are position rules used to calculate if one element is upper than other Element
 *
 * @see AOBRuleIndexZone
 *
 * Jackson compatible class for every IOBUpperThanRule use the interface
 *
 */
@JsonDeserialize(as = OBUpperThanRule.class)
public interface IOBUpperThanRule extends IAOBRuleIndexZone {

}
