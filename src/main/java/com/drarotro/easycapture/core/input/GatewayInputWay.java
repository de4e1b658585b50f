/*
 * Describes documents received through a gateway, holding the gateway id, a folder path on that
 * gateway and the buyer ids it serves. The path is built from the gateway id and folder path, so
 * two gateway ways compare equal through the base class only when both parts together match after
 * cleaning. TYPE names the subtype for both JSON and BSON mapping.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = GatewayInputWay.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class GatewayInputWay extends InputWay {
    @JsonIgnore
    public static final String TYPE = "GatewayInputWay";

    /**
     * Unlike the direct upload way, one gateway way can serve several buyers.
     */
    private List<String> buyerIDs;

    private String gatewayID;
    private String gatewayFolderPath;

    public GatewayInputWay(List<String> pBuyerIds, String gatewayID, String gatewayFolderPath) {
        super(TYPE);
        buyerIDs = pBuyerIds;
        this.gatewayID = gatewayID;
        this.gatewayFolderPath = gatewayFolderPath;
    }

    public GatewayInputWay() {
        super(TYPE);
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String getPath() {
        // Joined with no separator: gateway id "gw1" and folder "/in" give "gw1/in".
        return gatewayID + gatewayFolderPath;
    }

    public List<String> getBuyerIDs() {
        return buyerIDs;
    }

    public void setBuyerIDs(List<String> buyerIDs) {
        this.buyerIDs = buyerIDs;
    }

    public String getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(String gatewayID) {
        this.gatewayID = gatewayID;
    }

    public String getGatewayFolderPath() {
        return gatewayFolderPath;
    }

    public void setGatewayFolderPath(String gatewayFolderPath) {
        this.gatewayFolderPath = gatewayFolderPath;
    }
}
