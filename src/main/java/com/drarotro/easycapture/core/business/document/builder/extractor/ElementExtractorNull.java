/*
 * Placeholder extractor that accepts every value and ignores every change. Its name is always the
 * fixed marker, whatever was passed in or set. It holds only a zone, and one shared instance is
 * available through getInstance, although the public constructors can still create separate ones.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = ElementExtractorNull.TYPE)
public class ElementExtractorNull extends ElementExtractor {

    public static final String TYPE = "ElementExtractorNull";
    private static final String NULL_MARKER = "Null Marker";

    /**
     * Created lazily by getInstance; the shared object is mutable, so a zone set on it is seen by
     * every caller that uses it.
     */
    private static ElementExtractorNull instance = null;

    private String name;
    private ZoneExtractorInfo zoneExtractorInfo;

    public ElementExtractorNull() {
        super(TYPE);
        this.name = NULL_MARKER;
    }

    public ElementExtractorNull(String name, ZoneExtractorInfo zoneExtractorInfo) {
        super(TYPE);
        this.zoneExtractorInfo = zoneExtractorInfo;
        this.name = name;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two shared instances.
     */
    public static synchronized ElementExtractorNull getInstance() {
        if (instance == null) {
            instance = new ElementExtractorNull();
        }

        return instance;
    }

    @Override
    public ZoneExtractorInfo getZoneExtractorInfo() {
        return this.zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    /**
     * Ignores the stored name field, so setName and the two-argument constructor have no visible
     * effect here.
     */
    @Override
    public String getName() {
        return NULL_MARKER;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public void SetZoneInfo(ZoneExtractorInfo info) {
        this.zoneExtractorInfo = info;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public ZoneExtractorInfo getZoneInfo() {
        return this.zoneExtractorInfo;
    }

    /**
     * Every value is accepted, including null, because the argument is never read.
     */
    @Override
    public boolean isValueValid(String pValue) {
        return true;
    }

    @Override
    public void cleanInfos() {

    }

    @Override
    public void addElement(Object value) {

    }

    @Override
    public void removeElement(Object value) {

    }

    /**
     * Always false, meaning no message ever changes this extractor.
     */
    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        return false;
    }

}
