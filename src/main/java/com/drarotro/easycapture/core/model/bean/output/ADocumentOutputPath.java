/*
 * An output with a path, destination and export way; type, state and connector id go to
 * DocumentOutput, and the export way stays null until set.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;

/**
 * An output written to a path of a destination, with the way it was exported.
 */
public abstract class ADocumentOutputPath extends DocumentOutput {

    private String path;
    private ADocumentConnector.DESTINATION_OUTPUT destinationOutput;
    /**
     * Not taken by the constructor; setExportWay is the only way to fill it.
     */
    private String exportWay;

    public ADocumentOutputPath(String type, STATE state, String path, String connectorOutputID, ADocumentConnector.DESTINATION_OUTPUT destinationOutput) {
        super(type, state, connectorOutputID);
        this.path = path;
        this.destinationOutput = destinationOutput;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ADocumentConnector.DESTINATION_OUTPUT getDestinationOutput() {
        return destinationOutput;
    }

    public void setDestinationOutput(ADocumentConnector.DESTINATION_OUTPUT destinationOutput) {
        this.destinationOutput = destinationOutput;
    }

    public String getExportWay() {
        return exportWay;
    }

    public void setExportWay(String exportWay) {
        this.exportWay = exportWay;
    }
}
