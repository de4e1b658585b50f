/*
 * Carries the options of one database clean run: the buyer IDs it targets and, for each archiving
 * key, a date string whose presence turns that step on and whose value bounds it. DbService reads
 * it through shouldClean, getDateValue and getNBStep, and logs it with toLogs. The user and
 * session ID are set in code only, because Jackson skips them.
 */
package com.drarotro.easycapture.core.services.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.progression.ProgressionIndicatorArchiving;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import play.libs.Json;

public class CleanDBParameters {
    private List<String> buyers;
    private Map<ProgressionIndicatorArchiving.ARCHIVING_KEY, String> itemsToClean;
    private OBUser user;
    private String sessionID;

    public List<String> getBuyers() {
        return buyers;
    }

    public void setBuyers(List<String> buyers) {
        this.buyers = buyers;
    }

    public Map<ProgressionIndicatorArchiving.ARCHIVING_KEY, String> getItemsToClean() {
        return itemsToClean;
    }

    public void setItemsToClean(Map<ProgressionIndicatorArchiving.ARCHIVING_KEY, String> itemsToClean) {
        this.itemsToClean = itemsToClean;
    }

    @JsonIgnore
    public OBUser getUser() {
        return user;
    }

    @JsonIgnore
    public void setUser(OBUser user) {
        this.user = user;
    }

    @JsonIgnore
    public String getSessionID() {
        return sessionID;
    }

    @JsonIgnore
    public void setSessionID(final String sessionID) {
        this.sessionID = sessionID;
    }

    public boolean shouldClean(ProgressionIndicatorArchiving.ARCHIVING_KEY pKey) {
        return itemsToClean != null && itemsToClean.containsKey(pKey);
    }

    /**
     * Nine steps of cleanDBpriv always run, and each key in itemsToClean adds one, so the keys LOG
     * and DOCUMENT give 11.
     */
    public int getNBStep() {
        int result = 9;
        if ( itemsToClean != null) {
            result += itemsToClean.size();
        }
        return result;
    }

    /**
     * Returns null when the key is absent or its value fails to parse, because any exception is
     * swallowed here.
     */
    public GregorianCalendar getDateValue(ProgressionIndicatorArchiving.ARCHIVING_KEY pKey) {
        try {
            if (!shouldClean(pKey)) {
                return null;
            }
            return DateUtil.parseJsonDateParameter(itemsToClean.get(pKey));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Built by hand: buyers a and b give { buyers : ["a","b"] followed by itemsToClean as JSON,
     * and null buyers print [].
     */
    public String toLogs() {
        return "{ buyers : " + ((buyers == null ) ? "[]" :
                 "["+buyers.stream().map(b -> "\"" + b + "\"").collect(Collectors.joining(",")) +"]")
                +",\nitemsToClean : " + Json.stringify(Json.toJson(itemsToClean))+"}";
    }
}
