/*
 * Regex manager specialized to date expressions, bound to OBRegexDateManager for Jackson
 * serialization and deserialization.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize(as = OBRegexDateManager.class)
@JsonDeserialize(as = OBRegexDateManager.class)
public interface IOBRegexDateManager extends IAOBRegexManager<IOBRegexDate>{
    /**
     * Each list element is serialized with OBRegexDate's properties, so the format is written.
     */
    @JsonSerialize(contentAs = OBRegexDate.class)
    List<IOBRegexDate> getRegexList();
}
