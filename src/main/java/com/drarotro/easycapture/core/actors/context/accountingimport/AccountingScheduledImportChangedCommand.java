/*
 * Tells the scheduled-import actor that an import template was created or changed, so the actor
 * re-reads it and rebuilds its timer.
 */
package com.drarotro.easycapture.core.actors.context.accountingimport;

import com.drarotro.easycapture.context.HostContext;

public class AccountingScheduledImportChangedCommand extends AccountingScheduledImportCommand {
    /**
     * With a null id, the actor ignores the command.
     */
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
