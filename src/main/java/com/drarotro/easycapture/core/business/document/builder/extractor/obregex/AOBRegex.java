/*
 * Holds a regex pattern text together with a priority level, a type tag and an optional group
 * replacement string, and keeps a compiled Pattern derived from the text. The type field serves as
 * the discriminator for both BSON and Jackson polymorphic mapping onto the two subclasses listed
 * in the annotations. Setting the pattern through a constructor or setPattern recompiles it at
 * once. A compile failure is logged at debug level and leaves the compiled form null instead of
 * throwing, so callers of getPatternCompiled must handle a null result.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import java.util.Objects;
import java.util.regex.Pattern;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Object to store a regex pattern, its priority level and its compiled form.
 *
 * @see OBRegexDate
 * @see OBRegex
 *
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = OBRegex.class, name = "OBRegex"), @JsonSubTypes.Type(value = OBRegexDate.class, name = "OBRegexDate") })
public abstract class AOBRegex implements IOBRecordableTypedObject {

    private static final OBLogger logger = OBLogger.init(AOBRegex.class);
    private String pattern;
    private int priorityLevel;

    // Cache derived from pattern; its getter is excluded from JSON and BSON mapping, so only the
    // pattern text is persisted.
    private Pattern patternCompiled;

    private String type;

    private String groupsReplacement;

    public AOBRegex(String pType, String pattern, int pPriorityLevel, String groupsReplacement) {
        this.pattern = pattern;
        this.priorityLevel = pPriorityLevel;
        this.type = pType;
        this.groupsReplacement = groupsReplacement;
        resetPatternCompiled();
    }

    public AOBRegex(String pType, String pattern) {
        this(pType, pattern, 0, null);
    }

    // Leaves pattern, compiled form and replacement null and priority 0 until setters fill them
    // in.
    public AOBRegex(String pType) {
        this.type = pType;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Set the pattern and reset the compiled pattern.
     *
     * @param pattern the regex pattern
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
        resetPatternCompiled();
    }

    public String getGroupsReplacement() {
        return groupsReplacement;
    }

    public void setGroupsReplacement(String groupsReplacement) {
        this.groupsReplacement = groupsReplacement;
    }

    /**
     * @return the priority level of this regex pattern
     */
    public int getPriorityLevel() {
        return priorityLevel;
    }

    /**
     * @param priorityLevel the priority level of this regex pattern
     */
    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    // Clears the cache first so a stale Pattern never outlives a pattern change. Null or empty
    // text gives a null cache, e.g. setPattern("") makes getPatternCompiled return null. Invalid
    // syntax such as "(" is caught, logged and also leaves null.
    private void resetPatternCompiled() {
        patternCompiled = null;
        try {
            if (pattern != null && !pattern.isEmpty())
                patternCompiled = Pattern.compile(pattern);
        } catch (Exception e) {
            patternCompiled = null;
            logger.debug("Cannot compile regex : " + pattern, e);
        }
    }

    @JsonIgnore
    @BsonIgnore()
    public Pattern getPatternCompiled() {
        // A null cache means either no usable text or a failed compile, so each such call compiles
        // again and, for bad syntax, logs again.
        if (patternCompiled == null)
            resetPatternCompiled();
        return patternCompiled;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    // Equality depends only on the pattern text; priority, type and replacement are ignored, and
    // hashCode follows it.
    @Override
    public boolean equals(Object obj) {
        return obj instanceof AOBRegex && Objects.equals(pattern, ((AOBRegex) obj).pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.pattern);
    }

}
