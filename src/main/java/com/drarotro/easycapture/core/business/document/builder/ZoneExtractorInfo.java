/*
 * Holds a rectangle and a zone type describing where an extractor searches on a page. When no type
 * has been set, the getter derives one from the rectangle and stores it: ZoneFixe when a non-empty
 * rectangle exists, otherwise None.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class ZoneExtractorInfo {

    private Rectangle zone;

    private OBExtractorZoneType zoneType;

    public ZoneExtractorInfo() {
    }

    public ZoneExtractorInfo(Rectangle zone, OBExtractorZoneType zoneType) {
        this.zone = zone;
        this.zoneType = zoneType;
    }

    public Rectangle getZone() {
        return zone;
    }

    public void setZone(Rectangle zone) {
        this.zone = zone;
    }

    public OBExtractorZoneType getZoneType() {
        // Fills the field in on first read, so later reads return the stored type even if the zone
        // changes afterwards.
        if (zoneType == null) {
            if (zone != null && !zone.isEmpty()) {
                zoneType = OBExtractorZoneType.ZoneFixe;
            } else {
                zoneType = OBExtractorZoneType.None;
            }
        }
        return zoneType;
    }

    public void setZoneType(OBExtractorZoneType zoneType) {
        this.zoneType = zoneType;
    }

    @BsonIgnore
    @JsonIgnore
    public boolean isEmpty() {
        // Empty means there is no rectangle, or the rectangle reports itself as a null rectangle.
        return zone == null || zone.isNullRectangle();
    }

    public boolean hasZoneWithExtension() {
        // Reads the field rather than the getter, so an unset type never counts as an extension.
        // Only types other than ZoneFixe and None do.
        return !isEmpty() && zoneType != null && zoneType != OBExtractorZoneType.ZoneFixe && zoneType != OBExtractorZoneType.None;
    }
}
