package com.drarotro.easycapture.core.model.bean;

import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;

import java.util.List;

/**
 * One page of a document search: the documents shown, the total count, and the DMS tasks the
 * user can filter on.
 */
public class DocumentInfoContainer {

    private List<DocumentInformation> documentInformations;
    /**
     * The total number of matching documents, which can be larger than the page's list.
     */
    private long countDocuments;
    private List<DMSTask> filterTasks;

    /**
     * Both lists stay null until set.
     */
    public DocumentInfoContainer() {
    }

    public List<DocumentInformation> getDocumentInformations() {
        return documentInformations;
    }

    public void setDocumentInformations(List<DocumentInformation> documentInformations) {
        this.documentInformations = documentInformations;
    }

    public long getCountDocuments() {
        return countDocuments;
    }

    public void setCountDocuments(long countDocuments) {
        this.countDocuments = countDocuments;
    }

    public List<DMSTask> getFilterTasks() {
        return filterTasks;
    }

    public void setFilterTasks(List<DMSTask> filterTasks) {
        this.filterTasks = filterTasks;
    }
}
