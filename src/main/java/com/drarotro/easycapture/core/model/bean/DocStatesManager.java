/*
 * Keeps a document's history of state changes as a list of dated records, plus an automatic split
 * flag that defaults to on. The addDocState overloads narrow from a user, to an id and name, to a
 * single list append stamped with the current date, and getByDocState reads back the latest record
 * for a state.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocStatesManager  {
    private List<DocStateStatus> docStateStatus = null;
    private boolean autoSplitEnable = true;

    public DocStatesManager(@JsonProperty("docStateStatuses") List<DocStateStatus> docStateStatus,
                            @JsonProperty("DocStateStatus") boolean pAutoSplitEnable) {
        autoSplitEnable = pAutoSplitEnable;

        this.docStateStatus = docStateStatus;
    }

    public DocStatesManager() {
        this(new ArrayList<DocStateStatus>(), true);
    }

    public List<DocStateStatus> getDocStateStatus() {
        return docStateStatus;
    }

    public void setDocStateStatus(List<DocStateStatus> docStateStatus) {
        this.docStateStatus = docStateStatus;
    }

    public DocStateStatus getByDocState(DocumentState pDocumentState) {
        if (docStateStatus == null || pDocumentState == null) return null;

        DocStateStatus selectedDoc = null;
        // Keeps the latest-dated match; on equal dates the earlier entry in the list stays, since
        // before is false.
        for (DocStateStatus doc : docStateStatus) {
            if (doc.getState() == pDocumentState &&
                    (selectedDoc == null || selectedDoc.getStateDate().before(doc.getStateDate()))) {
                selectedDoc = doc;
            }
        }

        // With no video coding record, the latest ENTRY_DONE record stands in for
        // VIDEOCODAGE_DONE.
        if (selectedDoc == null && pDocumentState == DocumentState.VIDEOCODAGE_DONE) {
            return getByDocState(DocumentState.ENTRY_DONE);
        }

        return selectedDoc;
    }

    public void addDocState(OBUser pUser, DocumentState pDocumentState, long msSincePreviousState) {
        if (pUser == null || pDocumentState == null) return;

        addDocState(pUser.getIdString(), pUser.getLogin(), pDocumentState, msSincePreviousState);
    }

    public void addDocState(String pUserID, String pUserName, DocumentState pDocumentState, long msSincePreviousState) {
        // A null user id is still recorded; only the name and state are required.
        if (pUserName == null || pDocumentState == null) return;

        addDocState(new DocStateStatus(pUserID, pUserName, pDocumentState, new Date(), msSincePreviousState));
    }

    public void addDocState(DocStateStatus pDocStateStatus) {
        // Recreates the list if a setter or deserialization left it null.
        if (docStateStatus == null) docStateStatus = new ArrayList<>();

        docStateStatus.add(pDocStateStatus);
    }

    public boolean isAutoSplitEnable() {
        return autoSplitEnable;
    }

    public void setAutoSplitEnable(boolean autoSplitEnable) {
        this.autoSplitEnable = autoSplitEnable;
    }
}
