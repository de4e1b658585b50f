/*
 * Regular expression for dates with an added format string; Jackson reads and writes it as
 * OBRegexDate.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(as = OBRegexDate.class)
@JsonDeserialize(as = OBRegexDate.class)
public interface IOBRegexDate extends IAOBRegex {
    String getFormat();
}
