package com.drarotro.module.smartengine.model.template.index.single.rules.position;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * OBSpecificPageRule are Index Rules to concerned a Zone on one Element in the list given -> the specific page
 *
 * Jackson compatible class for every IOBSpecificPageRule use the interface
 *
 */
@JsonDeserialize(as = OBSpecificPageRule.class)
public interface IOBSpecificPageRule extends IAOBSpecificPageRule {

}
