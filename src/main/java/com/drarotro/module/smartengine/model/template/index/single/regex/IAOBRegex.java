/*
 * Read contract for a prioritized regular expression and its compiled form; Jackson omits
 * null-valued properties when serializing implementations.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.regex.Pattern;

@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IAOBRegex {
    int getPriorityLevel();
    String getPattern();

    String getGroupsReplacement();

    Pattern getPatternCompiled();
}
