/*
 * Keeps a list of regular expressions and derives from it the distinct priority levels, the
 * expressions at a given level, and whether a value matches. isValueValid walks the levels from
 * highest to lowest and returns true at the first level where any expression matches. The list is
 * held by reference and may stay null until add creates it.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class AOBRegexManager<T extends IAOBRegex> implements IAOBRegexManager<T> {
    private List<T> regexList;

    public AOBRegexManager(List<T> pRegexList) {
        this.regexList = pRegexList;
    }
    public AOBRegexManager() {
    }

    @Override
    public List<T> getRegexList() {
        return regexList;
    }

    public void setRegexList(List<T> pRegexList) {
        this.regexList = pRegexList;
    }

    @JsonIgnore
    @Override
    public List<Integer> getRegexPriorities() {
        if(regexList == null || regexList.isEmpty()) {
            return new ArrayList<>();
        }
        // Null entries are skipped, and levels are deduplicated and sorted descending; for
        // priorities 0, 2, 2, 1 the result is [2, 1, 0].
        return regexList.stream().filter(Objects::nonNull).map(IAOBRegex::getPriorityLevel).distinct().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }

    @Override
    public List<T> getRegexByPriority(int pPriority) {
        if(this.regexList == null || this.regexList.isEmpty()){
            return new ArrayList<>();
        }
        // Returns a new list on each call; a level that no expression has yields an empty list.
        return this.regexList.stream().filter((regex) -> regex.getPriorityLevel() == pPriority).collect(Collectors.toList());
    }


    public void add(T value) {
        if(this.regexList == null) {
            this.regexList = new ArrayList<>();
        }
        this.regexList.add(value);
    }

    public void remove(T value) {
        if(this.regexList != null) {
            // Removes every entry equal to the value, so duplicates all go; for AOBRegex entries
            // only the pattern text is compared.
            this.regexList.removeIf(regex -> regex.equals(value));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AOBRegexManager<?> that = (AOBRegexManager<?>) o;
        return Objects.equals(regexList, that.regexList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regexList);
    }

    @Override
    public boolean isValueValid(final String pValue) {
        // On cherche dans l'ensemble des regex pour chaque niveau de priorité si au moins une valeur match
        for(Integer priorityLevel : this.getRegexPriorities()) {
            // Expressions that failed to compile are skipped; find() accepts a match anywhere in
            // the value, not only across the whole value, so pattern [0-9] accepts "ab1".
            if(this.getRegexByPriority(priorityLevel).stream().filter(regex -> regex.getPatternCompiled() != null).anyMatch(regex -> regex.getPatternCompiled().matcher(pValue).find()) ){
                return true;
            }
        }
        return false;
    }
}
