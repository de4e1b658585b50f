package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

/**
 * The search constraint for a rule at search period
 *
 */
public enum OBSearchConstraint {

    /**
     * None is a constant of its own, separate from a null field.
     */
    DeductionEnable, DeductionDisable, None
}
