/*
 * A single keyword holds a text, a zone stored in percent of the page, and a favorite flag.
 * Callers pass the page's pixel rectangle to changeZoneInPercentFrom, which caches a pixel-space
 * copy of the zone. optionValueZone exposes that copy, so it stays empty until the conversion has
 * run and produced a non-empty rectangle. Emptiness and the text rendering both come from the
 * keyword string alone.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.beehive.model.ILinkedValueZone;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

import scala.Option;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class Keyword extends AKeyword implements ILinkedValueZone {
    protected String keyword;
    protected Rectangle zone;

    /**
     * Only changeZoneInPercentFrom assigns it.
     */
    private Rectangle zoneInPixel;
    private boolean favorite = false;

    public Keyword(Rectangle rect, String type, String keyword, boolean favorite) {
        super(type);
        this.zone = rect;
        this.keyword = keyword;
        this.favorite = favorite;
    }

    public Keyword(final String type) {
        super(type);
    }

    public String getKeyword() {
        return keyword;
    }

    @JsonIgnore
    @BsonIgnore
    public Object associatedObject() {
        return null;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @JsonIgnore
    @BsonIgnore
    public Option<IOBBeehiveZone> optionValueZone() {
        // A rectangle whose coordinates are all zero or below counts as no zone, so such a pixel
        // zone is reported as absent.
        if ((zoneInPixel != null) && (!zoneInPixel.isEmpty())) {
            return Option.apply(zoneInPixel);
        }
        return Option.empty();
    }

    @JsonIgnore
    @BsonIgnore
    public Rectangle concreteZone() {
        return zone;
    }

    public void setZone(Rectangle zone) {
        this.zone = zone;
    }

    public IOBBeehiveZone getZone() {
        return this.zone;
    }

    @Override
    public void changeZoneInPercentFrom(Rectangle pagePixelZone) {
        if ((zone == null) || (pagePixelZone == null))
            return;
        // Each percent coordinate is scaled by the page's X2 or Y2, e.g. x1 = 10 with a page X2 of
        // 2000 gives 200 pixels. A null zone or page returns early and leaves any earlier pixel
        // zone in place.
        zoneInPixel = new Rectangle(
            zone.getX1()* (pagePixelZone.getX2()) / 100,
                zone.getY1()* (pagePixelZone.getY2()) / 100,
                zone.getX2()* (pagePixelZone.getX2()) / 100,
                zone.getY2()* (pagePixelZone.getY2()) / 100);
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public boolean empty() {
        return keyword == null || keyword.isEmpty();
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public String getValueAsString() {
        return getKeyword();
    }

    @Override
    public boolean getFavorite() { return favorite; }
    public void setFavorite(boolean fav) { favorite = fav; }
}
