/*
 * Pairs a CaptureItem with a DMSList, and isUsable reports true only when both are present and
 * each reports itself usable.
 */
package com.drarotro.easycapture.core.model.output.dms.list;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.general.CaptureItem;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class DMSListMappingItem {
    private CaptureItem captureItem;
    private DMSList dmsList;

    @JsonCreator
    public DMSListMappingItem(CaptureItem captureItem, DMSList dmsList) {
        this.captureItem = captureItem;
        this.dmsList = dmsList;
    }

    public DMSListMappingItem() {
        this(null,null);
    }

    public CaptureItem getCaptureItem() {return captureItem;}
    public DMSList getDmsList() {return dmsList;}

    /**
     * Ignored by both BSON and JSON, so this derived flag is never stored; the null checks run
     * first, so a missing half yields false instead of a NullPointerException.
     */
    @BsonIgnore
    @JsonIgnore
    public boolean isUsable() {
        return captureItem != null && captureItem.isUsable() && dmsList != null && dmsList.isUsable();
    }

    public void setCaptureItem(CaptureItem captureItem) {this.captureItem = captureItem;}
    public void setDmsList(DMSList dmsList) {this.dmsList = dmsList;}
}
