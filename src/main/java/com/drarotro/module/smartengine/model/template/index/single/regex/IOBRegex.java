/*
 * Marker type for plain regular expressions that makes Jackson read and write them as OBRegex.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonDeserialize(as = OBRegex.class)
@JsonSerialize(as = OBRegex.class)
public interface IOBRegex extends IAOBRegex {
}
