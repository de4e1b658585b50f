/*
 * Request body for an OM import sent through the gateway. It adds a GatewaySageConfiguration and
 * an import type to the inherited result rows, error text and part counters of the JSON-node body.
 * Jackson leaves out null fields when writing it and reads it through the all-arguments
 * constructor.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omimport;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayBodyJsonNode;
import com.drarotro.easycapture.core.model.gateway.request.om.GatewaySageConfiguration;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GatewayBodyOMImport extends AGatewayBodyJsonNode {

    private GatewaySageConfiguration sageConfiguration;
    private OMImportType importType;

    /**
     * Jackson binds incoming JSON through this constructor. The four inherited values go to the
     * parent before the two local fields are set.
     */
    @JsonCreator
    public GatewayBodyOMImport(List<ObjectNode> pResult, String pError, GatewaySageConfiguration sageConfiguration,
                               OMImportType importType, Integer nbTotalPart, Integer partNumber) {
        super(pResult, pError, nbTotalPart, partNumber);
        this.sageConfiguration = sageConfiguration;
        this.importType = importType;
    }

    /**
     * Builds an outgoing request with no result, no error and null part counters. Because of
     * NON_NULL, only the configuration and the import type are written.
     */
    public GatewayBodyOMImport(GatewaySageConfiguration sageConfiguration, OMImportType importType) {
        this(null, null, sageConfiguration, importType, null, null);
    }

    public GatewaySageConfiguration getSageConfiguration() {
        return sageConfiguration;
    }

    public void setSageConfiguration(GatewaySageConfiguration sageConfiguration) {
        this.sageConfiguration = sageConfiguration;
    }

    public OMImportType getImportType() {
        return importType;
    }

    public void setImportType(OMImportType importType) {
        this.importType = importType;
    }

}
