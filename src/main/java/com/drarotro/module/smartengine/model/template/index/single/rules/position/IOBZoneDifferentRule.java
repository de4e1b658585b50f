package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBZoneDifferentRule are position rules used to calculate if one zone is different than other Element
 *
 * @see AOBRuleIndexZone
 *
 * Jackson compatible class for every IOBZoneDifferentRule use the interface
 *
 */
@JsonDeserialize(as = OBZoneDifferentRule.class)
public interface IOBZoneDifferentRule extends IAOBRuleIndexZone {

}
