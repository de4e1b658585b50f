/*
 * Lists the kinds of zone an extractor can use, from none or a fixed zone to horizontal, vertical
 * or combined zoning.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public enum ExtractorZoneType {
    None,
    ZoneFixe,
    HorizontalZoning,
    VerticalZoning,
    HorizontalAndVerticalZoning,
;

    @BsonIgnore
    @JsonIgnore
    public boolean hasExtendedZone(){
        switch (this){
            case VerticalZoning:
            case HorizontalZoning:
            case HorizontalAndVerticalZoning:
                return true;
            default:
                return false;
        }
    }
}
