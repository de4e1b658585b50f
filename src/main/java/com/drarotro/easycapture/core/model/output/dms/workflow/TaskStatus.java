/*
 * Normalizes task status across string codes, integer codes and pairs of statuses. getFromValue
 * and getFromIntValue map DMS values into the enum, toStringValue maps back to string codes, and
 * getBestStatus merges a workflow status with a task status.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow;

public enum TaskStatus
{
    Validated,
    Refused,
    NotProcessed,
    Waiting;

    /**
     * The match is case-sensitive, and null or any unlisted code gives NotProcessed. That includes
     * "WAITING" and "PROCESSING", so feeding back the output of toStringValue returns Validated or
     * Refused unchanged but turns Waiting into NotProcessed.
     */
    public static TaskStatus getFromValue(String pValue)
    {
        if (pValue == null)
            return TaskStatus.NotProcessed;
        else
            return switch (pValue)
            {
                case "DONE", "ACCEPTED" -> TaskStatus.Validated;
                case "REJECT", "REJECTED" -> TaskStatus.Refused;
                default -> TaskStatus.NotProcessed;
            };
    }

    /**
     * The precedence is Validated, then Refused, then Waiting, then NotProcessed, whichever
     * argument holds it. For example, (Refused, Validated) gives Validated, (Waiting,
     * NotProcessed) gives Waiting, and two nulls give NotProcessed.
     */
    public static TaskStatus getBestStatus(TaskStatus workflowStatus, TaskStatus taskStatus)
    {
        return
                workflowStatus == TaskStatus.Validated || taskStatus == TaskStatus.Validated ? TaskStatus.Validated :
                workflowStatus == TaskStatus.Refused || taskStatus  == TaskStatus.Refused ? TaskStatus.Refused :
                workflowStatus == TaskStatus.Waiting || taskStatus  == TaskStatus.Waiting ? TaskStatus.Waiting :
                   TaskStatus.NotProcessed;
    }

    public String toStringValue()
    {
        return switch (this)
        {
            case Validated -> "DONE";
            case Refused -> "REJECT";
            case Waiting -> "WAITING";
            case NotProcessed -> "PROCESSING";
            default -> "";
        };
    }

    /**
     * Only 2 and 3 are mapped, to Refused and Validated. Every other int, such as 0 or 1, gives
     * NotProcessed, and no int gives Waiting.
     */
    public static TaskStatus getFromIntValue(int pWFStatus)
    {
        return
            pWFStatus == 2 ? Refused :
            pWFStatus == 3 ? Validated :
            NotProcessed;
    }

}
