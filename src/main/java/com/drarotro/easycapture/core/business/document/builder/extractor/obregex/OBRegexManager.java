/*
 * Holds the list of regex entries and groups them by priority level. getRegexPriorities returns
 * the distinct levels from highest to lowest, and getRegexByriority returns the entries for one
 * level in list order, so a caller can walk the levels and fetch each group. The list is created
 * on the first add, and both queries return a new empty list when it is null or empty.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class OBRegexManager {

    private List<AOBRegex> regexList;

    public OBRegexManager(List<AOBRegex> pList) {
        // Keeps the caller's list itself, so later add and remove calls change that list.
        regexList = pList;
    }

    public OBRegexManager() {
    }

    public List<AOBRegex> getRegexList() {
        return regexList;
    }

    public void setRegexList(List<AOBRegex> pList) {
        regexList = pList;
    }

    /**
     * Derived from regexList, so it is left out of JSON and BSON. Example: levels 1, 3, 1 give [3,
     * 1].
     */
    @JsonIgnore
    @BsonIgnore
    public List<Integer> getRegexPriorities() {
        if (regexList != null && !regexList.isEmpty())
            return regexList.stream().map(AOBRegex::getPriorityLevel).distinct()
                    .sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        else
            return new ArrayList<>();
    }

    public List<AOBRegex> getRegexByriority(int pPriority) {
        if (regexList != null && !regexList.isEmpty())
            return regexList.stream().filter(obRegex -> obRegex.getPriorityLevel() == pPriority)
                    .collect(Collectors.toList());
        else
            return new ArrayList<>();
    }

    public void add(AOBRegex pObjectToAdd) {
        if (regexList == null)
            regexList = new ArrayList<>();
        regexList.add(pObjectToAdd);
    }

    public void remove(AOBRegex pObjectToRemove) {
        if (regexList != null)
            regexList.removeIf(r -> r.equals(pObjectToRemove));
    }
}
