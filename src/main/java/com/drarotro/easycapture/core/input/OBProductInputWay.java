/*
 * Describes an input way for products coming from a source, carrying the buyer IDs and a
 * ProductIWType that says which channel produced it. It uses the same "type" discriminator scheme
 * for Jackson and BSON, and TYPE is passed to the superclass. The path and log ID are computed
 * from sourceID and sourcePath and are not serialized.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = OBProductInputWay.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class OBProductInputWay extends InputWay {
    @JsonIgnore
    public static final String TYPE = "OBProductInputWay";

    private List<String> buyerIDs;
    private ProductIWType inputType;
    private String sourceID;
    private String sourcePath;

    /**
     * The parameter order differs from the field order, and the buyer list reference is stored as
     * given.
     */
    public OBProductInputWay(ProductIWType inputType, List<String> pBuyerIds, String sourceID, String sourcePath) {
        super(TYPE);
        this.buyerIDs = pBuyerIds;
        this.sourceID = sourceID;
        this.sourcePath = sourcePath;
        this.inputType = inputType;
    }

    public OBProductInputWay() {
        super(TYPE);
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String getPath() {
        // The two values are joined with no separator, so "s1" and "/in" give "s1/in". A null
        // field becomes the text "null" through string concatenation.
        return sourceID + sourcePath;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String getLogID() {
        // The same inputs give "s1 - /in" here, which keeps the two parts apart in log lines.
        return sourceID + " - " + sourcePath;
    }

    public List<String> getBuyerIDs() {
        return buyerIDs;
    }

    public void setBuyerIDs(List<String> buyerIDs) {
        this.buyerIDs = buyerIDs;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setInputType(ProductIWType inputType) {
        this.inputType = inputType;
    }

    public String getSourceID() {
        return sourceID;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public ProductIWType getInputType() {
        return inputType;
    }

}
