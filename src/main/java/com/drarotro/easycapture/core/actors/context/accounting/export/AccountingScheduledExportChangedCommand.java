/*
 * Message telling the accounting export actor that a template's scheduling may have changed; the
 * actor reloads the template by the carried id, then cancels its timer and re-arms it if an option
 * is set.
 */
package com.drarotro.easycapture.core.actors.context.accounting.export;

import com.drarotro.easycapture.context.HostContext;

public class AccountingScheduledExportChangedCommand extends AccountingScheduledExportCommand {

    /**
     * A null id makes the actor ignore the message.
     */
    private String templateExportID;

    public AccountingScheduledExportChangedCommand(HostContext hostContext, String pTemplateID) {
        super(hostContext);
        this.templateExportID = pTemplateID;
    }

    public String getTemplateExportID() {
        return templateExportID;
    }

    public void setTemplateExportID(String templateExportID) {
        this.templateExportID = templateExportID;
    }
}
