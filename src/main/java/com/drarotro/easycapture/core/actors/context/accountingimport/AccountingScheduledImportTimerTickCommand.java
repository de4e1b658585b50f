/*
 * Self-message that the scheduled-import actor's timer sends when a template's schedule falls due.
 */
package com.drarotro.easycapture.core.actors.context.accountingimport;

import com.drarotro.easycapture.context.HostContext;

public class AccountingScheduledImportTimerTickCommand extends AccountingScheduledImportCommand {
    /**
     * Holds the template's id string, which the tick handler uses to reload the template.
     */
    private String timerKey;

    public AccountingScheduledImportTimerTickCommand(HostContext hostContext, String pTimerKey) {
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
