/*
 * Tracks the state of a long-running job: a status, a clamped item counter, an owning session and
 * an optional error. The normal cycle is start, which only succeeds from NONE, FINISH or ERROR,
 * then increments, then terminate or terminateOnError. resetFromSession clears the state on behalf
 * of a session. A shared type discriminator lets Jackson and BSON rebuild the right subclass.
 */
package com.drarotro.common.utils.progression;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Jackson and BSON both read the "type" property to pick the class, and each registered name
 * equals the TYPE constant that the matching constructor stores through setType.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ProgressionIndicatorAccountingImport.class, name = "ProgressionIndicatorAccountingImport"),
        @JsonSubTypes.Type(value = ProgressionIndicatorAggregator.class, name = "ProgressionIndicatorAggregator"),
        @JsonSubTypes.Type(value = ProgressionIndicatorArchiving.class, name = "ProgressionIndicatorArchiving"),
        @JsonSubTypes.Type(value = ProgressionIndicator.class, name = "ProgressionIndicator")
})
public class ProgressionIndicator extends OBTypedObject {

    public static final String TYPE = "ProgressionIndicator";
    // Passing this value to resetFromSession resets the indicator whichever session owns it.
    public static final String TOKEN_ALL_USER = "rm-rf/T0talR3set";

    private PROGRESSION_STATUS status;

    private long currentItem;

    private long maxItems;

    private String userSessionID;

    private ProgressionError errorCode;
    private String errorMessage;

    public ProgressionIndicator() {
        reset();
        this.setType(TYPE);
    }

    public ProgressionIndicator(String pType) {
        reset();
        this.setType(pType);
    }

    public PROGRESSION_STATUS getStatus() {
        return status;
    }

    public void setStatus(PROGRESSION_STATUS status) {
        this.status = status;
    }

    public long getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(long currentItem) {
        this.currentItem = currentItem;
    }

    public long getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(long maxItems) {
        this.maxItems = maxItems;
    }

    public Integer getErrorCode() {
        return errorCode == null ? null : errorCode.code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setUserSessionID(String sessionID) {
        this.userSessionID = sessionID;
    }

    public String getUserSessionID() {
        return this.userSessionID;
    }

    // Returns the indicator to NONE, clearing counters, owner and error. The constructors call it,
    // so subclass overrides of baseReset run before subclass fields are assigned.
    public void reset() {
        baseReset();
        status = PROGRESSION_STATUS.NONE;
        this.errorCode = null;
        this.errorMessage = null;
    }

    protected void baseReset() {
        currentItem = 0;
        maxItems = 0;
        userSessionID = null;
    }

    public boolean resetFromSession(String userSessionID) {
        // Allowed when the indicator has no owner, the caller owns it, or the caller passes the
        // all-users token. A null caller matches only an unowned indicator.
        if (this.userSessionID == null || this.userSessionID.equals(userSessionID) || (userSessionID != null && userSessionID.equals(TOKEN_ALL_USER))) {
            // An indicator in ERROR keeps its status, code and message and only has its counters
            // and owner cleared, while any other status goes back to NONE.
            if (status == PROGRESSION_STATUS.ERROR) {
                baseReset();
            } else {
                reset();
            }
            return true;
        }
        return false;
    }

    public boolean canStart() {
        return (status == PROGRESSION_STATUS.NONE || status == PROGRESSION_STATUS.FINISH || status == PROGRESSION_STATUS.ERROR);
    }

    // Synchronized so that the canStart check and the switch to INIT happen together on this
    // instance. maxItems and the owner are kept, and only the counter and the error are cleared.
    public synchronized boolean start() {
        if (this.canStart()) {
            status = PROGRESSION_STATUS.INIT;
            currentItem = 0;
            errorMessage = null;
            errorCode = null;
            return true;
        }
        return false;
    }

    public void incrementCurrent(long incrementCount) {
        // Clamped to maxItems: with maxItems 10 and currentItem 9, adding 5 leaves 10. While
        // maxItems is still 0, the counter stays at 0.
        currentItem += incrementCount;

        if (currentItem > maxItems) {
            currentItem = maxItems;
        }
    }

    public void incrementCurrent() {
        this.incrementCurrent(1L);
    }

    // Never overwrites ERROR, so a failed indicator stays failed after a later terminate.
    public void terminate() {
        if (status != PROGRESSION_STATUS.ERROR) {
            status = PROGRESSION_STATUS.FINISH;
        }
    }

    // Sets ERROR before calling terminate, so the status survives that call. Any subclass override
    // of terminate is still invoked here.
    public void terminateOnError(ProgressionError pErrorCode, String pErrorMessage) {
        status = PROGRESSION_STATUS.ERROR;
        errorCode = pErrorCode;
        errorMessage = pErrorMessage;
        terminate();
    }

    @Override
    public String toString() {
        // Builds JSON-like text by hand, and a null session appears as "null" in quotes.
        return "{\"status\" : \"" + status.name() + "\", \"currentItem\" : " + currentItem + ", \"maxItems\" :" + maxItems + ", \"userSessionID\" : \"" + userSessionID + "\"}";
    }
}
