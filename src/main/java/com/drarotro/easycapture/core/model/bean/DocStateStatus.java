/*
 * A mutable bean for one history entry, with a no-argument constructor and setters for every
 * field, so it can be built empty and filled field by field. msSincePreviousState is a millisecond
 * count held as a long, so a gap of two seconds is stored as 2000.
 */
package com.drarotro.easycapture.core.model.bean;

import java.util.Date;

/**
 * One step of a document's history: who moved it to which state, when, and how long after the
 * previous step.
 */
public class DocStateStatus {

    private String userID;
    private String userName;
    private DocumentState state;
    private Date stateDate;
    /**
     * Milliseconds since the previous step; nothing here derives it from stateDate, so the caller
     * must keep the two consistent.
     */
    private long msSincePreviousState;

    public DocStateStatus(String userID, String userName, DocumentState state, Date stateDate, long msSincePreviousState) {
        this.userID = userID;
        this.userName = userName;
        this.state = state;
        this.stateDate = stateDate;
        this.msSincePreviousState = msSincePreviousState;
    }

    public DocStateStatus() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public DocumentState getState() {
        return state;
    }

    public void setState(DocumentState state) {
        this.state = state;
    }

    public Date getStateDate() {
        return stateDate;
    }

    public void setStateDate(Date stateDate) {
        this.stateDate = stateDate;
    }

    public long getMsSincePreviousState() {
        return msSincePreviousState;
    }

    public void setMsSincePreviousState(long msSincePreviousState) {
        this.msSincePreviousState = msSincePreviousState;
    }
}
