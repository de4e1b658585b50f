/*
 * Regex manager specialized to plain expressions, bound to OBRegexManager for Jackson
 * serialization and deserialization.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize(as = OBRegexManager.class)
@JsonDeserialize(as = OBRegexManager.class)
public interface IOBRegexManager extends IAOBRegexManager<IOBRegex> {
    /**
     * Each list element is written using OBRegex as its serialization type.
     */
    @JsonSerialize(contentAs = OBRegex.class)
    List<IOBRegex> getRegexList();
}
