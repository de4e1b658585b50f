package com.drarotro.easycapture.core.model.output.dms.workflow;

/**
 * An action a DMS task offers to its actor; the DMS names them with the task status it leads to.
 */
public enum DMSTaskAction
{
    VALIDATE,
    REJECT;

    /**
     * Reads an entry of a task's "availableActions"; an unknown value gives null.
     */
    public static DMSTaskAction fromDMSValue(String pValue)
    {
        // Upper-cases the value first, so matching ignores case; a null value is passed on as
        // null.
        return switch (TaskStatus.getFromValue(pValue == null ? null : pValue.toUpperCase()))
        {
            case Validated -> VALIDATE;
            case Refused -> REJECT;
            default -> null;
        };
    }
}
