package com.drarotro.module.smartengine.model.template.index.single.rules.expression;

/**
 * Validation Level of the rule
 *
 */
public enum OBValidationLevel {
    /**
     * None is a constant of its own, separate from a null field.
     */
    Mandatory, Information, None;
}
