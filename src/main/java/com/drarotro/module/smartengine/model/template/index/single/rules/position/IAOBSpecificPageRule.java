package com.drarotro.module.smartengine.model.template.index.single.rules.position;

/**
 * IAOBSpecificPageRule is the interface of AOBSpecificPageRule it must be used to be jackson compatible.
 *
 */
public interface IAOBSpecificPageRule extends IAOBRuleIndexZone {

}
