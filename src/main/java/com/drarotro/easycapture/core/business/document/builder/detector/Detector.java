package com.drarotro.easycapture.core.business.document.builder.detector;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.IZoneRegexExtractor;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.drarotro.easycapture.core.model.docData.ValueExtended;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * A regex searched in a zone of each page; the smart split compares what it finds on consecutive
 * pages to tell where a document ends.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // The name in "type" selects the subclass when JSON is read, so each subclass's TYPE must
        // be listed here. A value not listed here cannot be deserialized.
        @JsonSubTypes.Type(value = Separator.class, name = Separator.TYPE),
        @JsonSubTypes.Type(value = Unifier.class, name = Unifier.TYPE)
})
public abstract class Detector extends OBTypedObject implements IZoneRegexExtractor {

    private String id;
    private String name;
    private ZoneExtractorInfo zoneExtractorInfo;
    private OBRegexManager regexManager;

    // The type is passed to OBTypedObject, and the JSON names above are the subclasses' TYPE
    // constants, so a subclass should pass its own TYPE here.
    public Detector(String id, String name, ZoneExtractorInfo zoneExtractorInfo, OBRegexManager regexManager, String type) {
        super(type);
        this.id = id;
        this.name = name;
        this.zoneExtractorInfo = zoneExtractorInfo;
        this.regexManager = regexManager;
    }

    /**
     * True when the document must be split between the previous page and the current one, given
     * the values this detector found on each.
     */
    public abstract boolean splitBetween(List<ValueExtended> previousValues, List<ValueExtended> currentValues);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The zone and the regexes together make this an IZoneRegexExtractor. Both are kept as given
    // and may be null until set.
    @Override
    public ZoneExtractorInfo getZoneExtractorInfo() {
        return zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    @Override
    public OBRegexManager getRegexManager() {
        return regexManager;
    }

    public void setRegexManager(OBRegexManager regexManager) {
        this.regexManager = regexManager;
    }
}
