/*
 * Records a count for each archiving category alongside the progression state. addResult stores
 * one value per key, replacing any earlier one, and reset and each successful start empty the map.
 */
package com.drarotro.common.utils.progression;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.HashMap;
import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Object used to store the archiving step informations and progression state
 *
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
public class ProgressionIndicatorArchiving extends ProgressionIndicator {

    public static final String TYPE = "ProgressionIndicatorArchiving";

    private final Map<ARCHIVING_KEY, Long> results;

    /**
     * Enum om the availables keys to identify archiving archiving process result
     */
    public enum ARCHIVING_KEY {
        BUNDLE,
        LOG,
        DOCUMENT,
        ACCOUNT_INACTIVE,
        THIRDPART_INACTIVE,
        BUYER_INACTIVE,
        ACCOUNT_ORPHAN,
        BUNDLE_ORPHAN,
        THIRDPART_ORPHAN,
        BUYER_ORPHAN,
        DOCUMENT_ORPHAN,
        ACCOUNT_ENTRIES_ORPHAN,
        TEMPLATE
    }

    public ProgressionIndicatorArchiving() {
        super(TYPE);
        results = new HashMap<>();
    }

    public Map<ARCHIVING_KEY, Long> getResults() {
        return results;
    }

    @Override
    public void terminate() {
        super.terminate();
    }

    @Override
    protected void baseReset() {
        super.baseReset();
        // Still null during the superclass constructor's reset call, because the final field is
        // assigned only after super returns.
        if (results != null) {
            this.getResults().clear();
        }
    }

    @Override
    public synchronized boolean start() {
        boolean startResult = super.start();
        if (startResult) {
            // Clears counters, owner, maxItems and results after a successful start, so maxItems
            // has to be set again before increments can count.
            this.baseReset();
        }
        return startResult;
    }

    public void addResult(ARCHIVING_KEY pKey,
                          long pResult) {
        // Replaces rather than adds: storing 4 and then 7 for LOG leaves 7.
        results.put(pKey, pResult);
    }
}
