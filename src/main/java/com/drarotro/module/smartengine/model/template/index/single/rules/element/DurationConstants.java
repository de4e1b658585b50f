package com.drarotro.module.smartengine.model.template.index.single.rules.element;

/**
 * Units a duration constant can take.
 */
public enum DurationConstants
{
    /** Duration of one day */
    Day,
    /** Duration of one week */
    Week,
    /** Duration of one month */
    Month,
    /** Duration ot one year */
    Year
}
