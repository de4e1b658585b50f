/*
 * Immutable command holding the parameters of a request to interpret several documents. The
 * constructor fixes its priority and stores each argument, and the getters only return those
 * values to whatever code handles the command.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

/**
 * Command asking the interpretation of several documents
 */
public class InterpretDocumentsCommand extends InterpretCommand {

    /**
     * Every field is final and set once in the constructor; no argument is checked, so null
     * identifiers are stored as passed.
     */
    private final String buyerID;
    private final String pThirdPartID;
    private final String parentTemplateID;
    private final boolean reinterpretEmptyThirdPart;
    private final String pTypeID;
    private final boolean doSmartSplit;

    public InterpretDocumentsCommand(final HostContext hostContext, final String buyerID, final String pThirdPartID,
            final String parentTemplateID, final boolean reinterpretEmptyThirdPart, final String pTypeID,
            final boolean doSmartSplit) {
        // Priority is not a constructor argument, so every instance of this command runs at NORMAL
        // priority.
        super(hostContext, HeavyTaskPriority.NORMAL);
        this.buyerID = buyerID;
        this.pThirdPartID = pThirdPartID;
        this.parentTemplateID = parentTemplateID;
        this.reinterpretEmptyThirdPart = reinterpretEmptyThirdPart;
        this.pTypeID = pTypeID;
        this.doSmartSplit = doSmartSplit;
    }

    public String getBuyerID() {
        return this.buyerID;
    }

    public String getpThirdPartID() {
        return this.pThirdPartID;
    }

    public String getParentTemplateID() {
        return this.parentTemplateID;
    }

    public boolean isReinterpretEmptyThirdPart() {
        return this.reinterpretEmptyThirdPart;
    }

    public String getpTypeID() {
        return this.pTypeID;
    }

    /**
     * Returns the boolean with a get prefix, unlike isReinterpretEmptyThirdPart, which uses is.
     */
    public boolean getDoSmartSplit() {
        return this.doSmartSplit;
    }
}
