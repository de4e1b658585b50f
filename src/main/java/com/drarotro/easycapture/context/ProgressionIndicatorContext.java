/*
 * Keeps the progress indicators of one host context in two concurrent maps, one keyed by indicator
 * type and one by a caller-chosen ID. It also holds a cached index-update log list and per-DMS
 * connection statuses. Type-keyed indicators are created lazily through a caller factory and are
 * never removed here. ID-keyed ones are created, looked up and deleted explicitly.
 * resetAllProgressionFromSessionID resets both kinds for a session and drops only the ID-keyed
 * ones that report true.
 */
package com.drarotro.easycapture.context;

import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.log.OBMarkerContext;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.model.expirables.Expirable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ProgressionIndicatorContext {

    /**
     * At most one indicator per type; entries are added only through getFromType with a factory
     * and never removed by this class.
     */
    private final Map<ProgressionIndicatorType, ProgressionIndicator> progressionIndicatorType = new ConcurrentHashMap<>();

    /**
     * ID-keyed entries leave only through deleteProgressionIndicatorFromSpecificID or a session
     * reset whose resetFromSession returns true.
     */
    private final Map<String, ProgressionIndicator> progressionIndicatorSpecificID = new ConcurrentHashMap<>();

    private final OBLogger logger;

    public ProgressionIndicatorContext(HostContext pHostContext) {
        logger = new OBLogger(this.getClass(), pHostContext, OBMarkerContext.ProgressionIndicator);
    }

    /**
     * computeIfAbsent runs the factory, and writes the log line, only when no indicator is stored
     * for the type; later calls return the stored one and ignore the factory. If the factory
     * returns null, nothing is stored and null is returned, so the next call runs the factory
     * again.
     */
    public ProgressionIndicator getFromType(ProgressionIndicatorType pType, Function<ProgressionIndicatorType, ProgressionIndicator> pCreateFunction) {
        return progressionIndicatorType.computeIfAbsent(pType, t -> {
                logger.debug("Create new ProgressionIndicator of type : {}", t.getValue());
                return pCreateFunction.apply(t);
        });
    }

    /**
     * Never creates; returns null until a factory call has stored an indicator for this type.
     */
    public ProgressionIndicator getFromType(ProgressionIndicatorType pType) {
        return progressionIndicatorType.get(pType);
    }

    public ProgressionIndicator getFromSpecificID(String pSpecificID) {
        return progressionIndicatorSpecificID.get(pSpecificID);
    }

    public ProgressionIndicator createFromSpecificID(String pSpecificID) {
        return createFromSpecificID(ProgressionIndicator.class, pSpecificID, ProgressionIndicator::new);
    }

    /**
     * Reuses the stored entry only when it is an instance of clazz; a missing entry or one of
     * another class is replaced by the supplier's result. Example: if the ID holds a plain
     * ProgressionIndicator and clazz is a subclass, a new subclass instance overwrites it.
     */
    public <T extends ProgressionIndicator> T createFromSpecificID(Class<T> clazz, String pSpecificID, Supplier<T> creator) {
        ProgressionIndicator progressionIndicator = progressionIndicatorSpecificID.get(pSpecificID);
        if (clazz.isInstance(progressionIndicator)) {
            return clazz.cast(progressionIndicator);
        }
        logger.debug("Create new ProgressionIndicator for id : {}", pSpecificID);
        T newProgressionIndicator = creator.get();
        progressionIndicatorSpecificID.put(pSpecificID, newProgressionIndicator);
        return newProgressionIndicator;
    }

    /**
     * Returns true only when an entry existed for the ID; the debug line is written in both cases.
     */
    public boolean deleteProgressionIndicatorFromSpecificID(String pSpecificID) {
        logger.debug("Delete ProgressionIndicator for id : {}", pSpecificID);
        return progressionIndicatorSpecificID.remove(pSpecificID) != null;
    }

    private Expirable<IndexUpdateLogList> indexUpdateLogListExpirable;

    public Expirable<IndexUpdateLogList> getIndexUpdateLogListExpirable() {
        return indexUpdateLogListExpirable;
    }

    public void setIndexUpdateLogListExpirable(Expirable<IndexUpdateLogList> indexUpdateLogListExpirable) {
        this.indexUpdateLogListExpirable = indexUpdateLogListExpirable;
    }

    private HashMap<String, Expirable<Boolean>> dmsConnectionStatus;

    public Expirable<Boolean> getDmsConnectionStatus(String dmsConfigID) {
        // Returns null for a null ID, before any status has been set, or when the ID has no entry.
        return dmsConfigID != null && dmsConnectionStatus != null ? dmsConnectionStatus.getOrDefault(dmsConfigID, null) : null;
    }

    public void setDmsConnectionStatus(String dmsConfigID, Expirable<Boolean> dmsConnectionStatus) {
        // Null IDs and statuses are ignored, so the map never holds null; the map itself is
        // created on the first accepted call.
        if (dmsConnectionStatus == null || dmsConfigID == null) {
            return;
        }
        if (this.dmsConnectionStatus == null) {
            this.dmsConnectionStatus = new HashMap<>();
        }
        this.dmsConnectionStatus.put(dmsConfigID, dmsConnectionStatus);
    }

    public void resetAllProgressionFromSessionID(String pSessionID) {
        logger.debug("Reset all ProgressionIndicator for session : {}", pSessionID);
        // Type-keyed indicators are reset but kept, whatever resetFromSession returns.
        progressionIndicatorType.forEach((k, v) -> { if (v != null )v.resetFromSession(pSessionID); });
        // For ID-keyed indicators, the boolean from resetFromSession decides removal: keys that
        // return true are gathered first and then removed in a second pass.
        List<String> specificIDToRemove = progressionIndicatorSpecificID.entrySet().stream().filter(entry -> entry.getValue().resetFromSession(pSessionID)).map(Map.Entry::getKey).collect(Collectors.toList());
        specificIDToRemove.forEach(progressionIndicatorSpecificID::remove);
    }

    @Override
    public String toString() {
        // Builds JSON-like text with both maps as objects whose quoted keys map to each
        // indicator's own toString, without escaping. With no entries it yields
        // {"progressionIndicatorType" : {} ,"progressionIndicatorSpecificID" : {}}.
        return "{" +
                " \"progressionIndicatorType\" : {" + progressionIndicatorType.entrySet().stream().map(k->"\"" + k.getKey() + "\" : " + k.getValue().toString()).collect(Collectors.joining(",")) + "}" +
                " ,\"progressionIndicatorSpecificID\" : {" + progressionIndicatorSpecificID.entrySet().stream().map(k->"\"" + k.getKey() + "\" : " + k.getValue().toString()).collect(Collectors.joining(",")) + "}}";
    }
}
