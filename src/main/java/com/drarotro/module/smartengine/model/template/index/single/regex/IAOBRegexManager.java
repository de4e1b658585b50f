/*
 * Contract for a prioritized regex collection: list the priority levels, filter by level, and test
 * a value; the derived priority list is kept out of JSON.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public interface IAOBRegexManager<T extends IAOBRegex> {
    List<T> getRegexList();
    @JsonIgnore
    List<Integer> getRegexPriorities();
    List<T> getRegexByPriority(int pPriority);
    boolean isValueValid(String pValue);
}
