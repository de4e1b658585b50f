package com.drarotro.module.smartengine.model.template.index.single.rules.element;

/**
 * Only Today exists, so every DateConstantElement either holds Today or null.
 */
public enum DateConstants
{
    /** constant date which gets substituted with todays date for the calculation */
    Today;

}
