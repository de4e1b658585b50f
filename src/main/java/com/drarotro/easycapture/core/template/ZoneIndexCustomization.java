/*
 * Value holder that ties an index id to a rectangular zone and an extractor zone type, with plain
 * getters and setters over the three fields.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;

public class ZoneIndexCustomization {

    private String indexID;

    private Rectangle zone;

    private OBExtractorZoneType extractorZoneType;

    /**
     * Marked as the constructor Jackson uses when it creates instances from JSON.
     */
    @JsonCreator
    public ZoneIndexCustomization(String indexID, Rectangle zone, OBExtractorZoneType extractorZoneType) {
        this.indexID = indexID;
        this.zone = zone;
        this.extractorZoneType = extractorZoneType;
    }

    public OBExtractorZoneType getExtractorZoneType() {
        return extractorZoneType;
    }

    public void setExtractorZoneType(OBExtractorZoneType extractorZoneType) {
        this.extractorZoneType = extractorZoneType;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public Rectangle getZone() {
        return zone;
    }

    public void setZone(Rectangle zone) {
        this.zone = zone;
    }

    /**
     * Always returns the constant "Value", whatever zone type is stored, and is left out of JSON
     * output.
     */
    @JsonIgnore
    public String getZoneType() {
        return "Value";
    }
}
