package com.drarotro.easycapture.core.model.bean.output;

/**
 * Classe qui définit un "output" de document bundling
 *
 */
public abstract class ADocumentBundledOutput extends DocumentOutput {

    /**
     * Passes the state and connector ID straight to DocumentOutput; bundled subclasses add their
     * own fields.
     */
    public ADocumentBundledOutput(String type, STATE state, String connectorOutputID) {
        super(type, state, connectorOutputID);
    }

    /**
     * Leaves state and connector ID null, to be set later.
     */
    public ADocumentBundledOutput(String type) {
        super(type);
    }
}
