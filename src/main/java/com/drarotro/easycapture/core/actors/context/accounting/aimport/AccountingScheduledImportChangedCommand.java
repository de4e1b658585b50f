/*
 * Tells the scheduled import actor that an import template changed, by its id; the actor cancels
 * and reschedules that template's timer, and ignores the message when the id is null.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;

public class AccountingScheduledImportChangedCommand extends AccountingScheduledImportCommand {
    private String templateImportID;

    public AccountingScheduledImportChangedCommand(HostContext hostContext, String pTemplateID) {
        super(hostContext);
        this.templateImportID = pTemplateID;
    }

    public String getTemplateImportID() {
        return templateImportID;
    }

    public void setTemplateImportID(String templateImportID) {
        this.templateImportID = templateImportID;
    }
}
