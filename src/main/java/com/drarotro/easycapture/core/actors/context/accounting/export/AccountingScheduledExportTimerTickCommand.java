/*
 * Self-addressed message fired by the export actor's timer, carrying the id the actor uses to
 * reload the template on each firing.
 */
package com.drarotro.easycapture.core.actors.context.accounting.export;

import com.drarotro.easycapture.context.HostContext;

public class AccountingScheduledExportTimerTickCommand extends AccountingScheduledExportCommand {

    /**
     * The template's id string, not the Pekko timer key, which is the template's getId().
     */
    private String timerKey;

    public AccountingScheduledExportTimerTickCommand(HostContext hostContext, String pTimerKey) {
        super(hostContext);
        this.timerKey = pTimerKey;
    }

    public String getTimerKey() {
        return timerKey;
    }

    public void setTimerKey(String timerKey) {
        this.timerKey = timerKey;
    }
}
