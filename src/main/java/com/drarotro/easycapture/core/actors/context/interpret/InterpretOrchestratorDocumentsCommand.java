/*
 * Immutable command that carries a buyer ID, a third-party ID, a parent template ID, a type ID and
 * two flags for an interpretation orchestrator. The constructor sets every field once and the
 * getters hand the values back as given.
 */
package com.drarotro.easycapture.core.actors.context.interpret;

import com.drarotro.easycapture.context.HostContext;

public class InterpretOrchestratorDocumentsCommand extends InterpretOrchestratorCommand{
    private final String buyerID;
    private final String pThirdPartID;
    private final String parentTemplateID;
    private final boolean reinterpretEmptyThirdPart;
    private final String pTypeID;
    private final boolean doSmartSplit;

    /**
     * No argument is checked, so null IDs are stored as they are, and the host context goes to the
     * parent command unchanged.
     */
    public InterpretOrchestratorDocumentsCommand(HostContext hostContext, String buyerID, String pThirdPartID, String parentTemplateID, boolean reinterpretEmptyThirdPart, String pTypeID, boolean doSmartSplit) {
        super(hostContext);
        this.buyerID = buyerID;
        this.pThirdPartID = pThirdPartID;
        this.parentTemplateID = parentTemplateID;
        this.reinterpretEmptyThirdPart = reinterpretEmptyThirdPart;
        this.pTypeID = pTypeID;
        this.doSmartSplit = doSmartSplit;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public String getpThirdPartID() {
        return pThirdPartID;
    }

    public String getParentTemplateID() {
        return parentTemplateID;
    }

    public boolean isReinterpretEmptyThirdPart() {
        return reinterpretEmptyThirdPart;
    }

    public String getpTypeID() {
        return pTypeID;
    }

    public boolean getDoSmartSplit() {
        return this.doSmartSplit;
    }
}
