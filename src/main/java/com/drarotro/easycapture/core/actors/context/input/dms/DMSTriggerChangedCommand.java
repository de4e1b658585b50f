/*
 * Carries the automatic trigger setting for a DMS input: whether watches repeat on a timer, and
 * the delays between them.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.input.IInputKey;

public class DMSTriggerChangedCommand extends InputDMSCommand {

    private final boolean automaticTrigger;

    /**
     * InputDMSActor reads this as the number of seconds to wait before the next automatic watch
     * after a successful one.
     */
    private final int duration;

    /**
     * Seconds to wait before the next automatic watch after a failed one; for example, 300 gives a
     * five-minute back-off.
     */
    private final int durationAfterFail;

    public DMSTriggerChangedCommand(HostContext hostContext, IInputKey inputWay, boolean automaticTrigger, int duration, int durationAfterFail) {
        super(hostContext,inputWay);
        this.automaticTrigger = automaticTrigger;
        this.duration = duration;
        this.durationAfterFail = durationAfterFail;
    }

    public boolean isAutomaticTrigger() {
        return automaticTrigger;
    }

    public int getDuration() {
        return duration;
    }

    public int getDurationAfterFail() {
        return durationAfterFail;
    }
}
