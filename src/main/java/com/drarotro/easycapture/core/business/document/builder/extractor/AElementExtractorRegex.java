/*
 * Base for extractors that validate values against regular expressions held in an OBRegexManager,
 * together with a name and a zone. Regexes are added and removed either directly or through
 * ADD_REGEX and REMOVE_REGEX update messages, and validation asks the manager for its priorities
 * and tests each priority's regexes in turn. cleanInfos drops the manager, after which validation
 * fails and updates are ignored.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.IZoneRegexExtractor;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public abstract class AElementExtractorRegex extends ElementExtractor implements IZoneRegexExtractor {

    private String name;
    private OBRegexManager regexManager;
    private ZoneExtractorInfo zoneExtractorInfo;

    public AElementExtractorRegex(String name, OBRegexManager regexManager, ZoneExtractorInfo zoneExtractorInfo,
                                  String type) {
        super(type);
        this.zoneExtractorInfo = zoneExtractorInfo;
        this.regexManager = regexManager;
        this.name = name;
    }

    /**
     * Leaves name, regex manager and zone null; they are expected to be filled through the
     * setters.
     */
    public AElementExtractorRegex(String pType) {
        super(pType);
    }

    public void setRegexManager(OBRegexManager regexManager) {
        this.regexManager = regexManager;
    }

    @Override
    public OBRegexManager getRegexManager() {
        return regexManager;
    }

    @Override
    public ZoneExtractorInfo getZoneExtractorInfo() {
        return this.zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setZoneExtractorInfo; it is kept out of JSON and BSON so the zone
     * is not serialized twice.
     */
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
     * Returns true on the first regex, in the priority order the manager reports, whose compiled
     * pattern finds a match anywhere in the value. Because find is used, the pattern \d{3} accepts
     * "ab123c". With no manager, or no compiled patterns, the result is false.
     */
    @Override
    public boolean isValueValid(String pValue) {

        if (regexManager != null) {
            for (Integer integer : regexManager.getRegexPriorities()) {
                if (regexManager.getRegexByriority(integer).stream()
                        .filter(r -> r.getPatternCompiled() != null)
                        .anyMatch(r -> r.getPatternCompiled().matcher(pValue).find())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * After this, isValueValid always returns false and addElement and removeElement do nothing
     * until a new manager is set.
     */
    @Override
    public void cleanInfos() {
        this.regexManager = null;
    }

    @Override
    public void addElement(Object value) {
        if (regexManager != null && value instanceof AOBRegex) {
            this.regexManager.add((AOBRegex) value);
        }

    }

    @Override
    public void removeElement(Object value) {
        if (regexManager != null && value instanceof AOBRegex) {
            this.regexManager.remove((AOBRegex) value);
        }

    }

    /**
     * Reports true for both keys even when the value is not an AOBRegex or there is no manager, in
     * which case nothing changes.
     */
    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        if (pMessage.isAbout(IndexUpdateMessageKey.ADD_REGEX)) {
            this.addElement(pMessage.value);
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_REGEX)) {
            this.removeElement(pMessage.value);
            return true;
        }

        return false;
    }

}
