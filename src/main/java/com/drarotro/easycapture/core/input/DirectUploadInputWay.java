/*
 * Describes documents that came in by direct upload, keeping the buyer's id and name. Its path is
 * the buyer id, so the inherited path comparison matches uploads by buyer, and TYPE is both the
 * BSON discriminator value and the type name given to the superclass.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = DirectUploadInputWay.TYPE)
public class DirectUploadInputWay extends InputWay {
    @JsonIgnore
    public static final String TYPE = "DirectUploadInputWay";

    private String buyerID;
    private String buyerName;

    public DirectUploadInputWay(String pBuyerId, String pBuyerName) {
        super(TYPE);
        buyerID = pBuyerId;
        buyerName = pBuyerName;
    }

    public DirectUploadInputWay() {
        super(TYPE);
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String getPath() {
        // Yields the buyer id, or null when none was set, as after the no-argument constructor.
        if (buyerID != null) return buyerID;
        return null;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }
}
