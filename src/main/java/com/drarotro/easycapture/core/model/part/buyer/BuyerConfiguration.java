/*
 * Stores, as its own record with an ObjectId, the link between a buyer, given by its ID string,
 * and an OCR host configuration. The JsonCreator constructor lets JSON build it from all three
 * values at once. Nothing here checks that buyerID names an existing buyer.
 */
package com.drarotro.easycapture.core.model.part.buyer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import org.bson.types.ObjectId;

public class BuyerConfiguration extends OBRecordableObject {

    /**
     * A plain string, not an ObjectId, so it must be compared as text.
     */
    private String buyerID;

    private HostConfigurationOCR configurationOCR;

    @JsonCreator
    public BuyerConfiguration(ObjectId id, String buyerID, HostConfigurationOCR configurationOCR) {
        super(id);
        this.buyerID = buyerID;
        this.configurationOCR = configurationOCR;
    }

    public BuyerConfiguration() {
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public HostConfigurationOCR getConfigurationOCR() {
        return configurationOCR;
    }

    public void setConfigurationOCR(HostConfigurationOCR configurationOCR) {
        this.configurationOCR = configurationOCR;
    }
}
