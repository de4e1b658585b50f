/*
 * Holds one record of a user validating a DMS workflow task. It stores which DMS user, task,
 * workflow, workflow task, document and DMS configuration the record concerns, whether the task
 * was validated, and when. DocumentOutputDMS collects these records in its task validation list,
 * and adding one through addTaskValidation overwrites its date and user ID.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Date;

public class DMSTaskValidation {

    private String userIDDMS;
    private String idTask;
    private String idWorkflow;
    private String idWorkflowTask;
    private String idDMSDocument;
    private String idDMSConfig;
    private boolean validateTask;
    private Date date;

    /**
     * Jackson is told to build instances through this constructor. The parameters taskID,
     * workflowID, workflowTaskID and validated do not match the field names; they are stored in
     * idTask, idWorkflow, idWorkflowTask and validateTask.
     */
    @JsonCreator
    public DMSTaskValidation(String userIDDMS, String taskID, String workflowID, String workflowTaskID,
            boolean validated, Date date, String idDMSDocument, String idDMSConfig) {
        this.userIDDMS = userIDDMS;
        this.idTask = taskID;
        this.idWorkflow = workflowID;
        this.idWorkflowTask = workflowTaskID;
        this.validateTask = validated;
        this.date = date;
        this.idDMSDocument = idDMSDocument;
        this.idDMSConfig = idDMSConfig;
    }

    /**
     * No-argument constructor leaves every field null and validateTask false, so the object can be
     * filled through setters.
     */
    public DMSTaskValidation() {
    }

    public String getUserIDDMS() {
        return userIDDMS;
    }

    public void setUserIDDMS(String userIDDMS) {
        this.userIDDMS = userIDDMS;
    }

    public String getIdTask() {
        return idTask;
    }

    public void setIdTask(String idTask) {
        this.idTask = idTask;
    }

    public String getIdWorkflow() {
        return idWorkflow;
    }

    public void setIdWorkflow(String idWorkflow) {
        this.idWorkflow = idWorkflow;
    }

    public String getIdWorkflowTask() {
        return idWorkflowTask;
    }

    public void setIdWorkflowTask(String idWorkflowTask) {
        this.idWorkflowTask = idWorkflowTask;
    }

    public boolean getValidateTask() {
        return validateTask;
    }

    public void setValidateTask(boolean validateTask) {
        this.validateTask = validateTask;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getIdDMSDocument() {
        return idDMSDocument;
    }

    public void setIdDMSDocument(String idDMSDocument) {
        this.idDMSDocument = idDMSDocument;
    }

    public String getIdDMSConfig() {
        return idDMSConfig;
    }

    public void setIdDMSConfig(String idDMSConfig) {
        this.idDMSConfig = idDMSConfig;
    }
}
