/*
 * Message a template's single-shot timer sends to the scheduled import actor; its key is the
 * template id string, used to reload the template when the tick arrives.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;

public class AccountingScheduledImportTimerTickCommand extends AccountingScheduledImportCommand {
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
