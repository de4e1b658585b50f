package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBSpecificOtherPageRule are Index Rules to concerned a Zone on one Element in the list given -> the specific page
 *
 * Jackson compatible class for every IOBSpecificOtherPageRule use the interface
 *
 */
@JsonDeserialize(as = OBSpecificOtherPageRule.class)
public interface IOBSpecificOtherPageRule extends IAOBSpecificPageRule {

}
