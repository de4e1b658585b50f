/*
 * Models one task of a DMS workflow, with its status, workflow name, document id, OK and KO
 * messages, task id, assigned capture user and the actions it offers. Jackson and the BSON codec
 * both build it through the annotated constructor, which hands the shared identifiers to
 * DMSWorkflowTask and keeps the rest here. Every field is final except availableActions, which can
 * be swapped after loading. Equality compares this class's fields plus two parent identifiers.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.codecs.pojo.annotations.BsonProperty;

public class DMSTask extends DMSWorkflowTask
{
    private final TaskStatus taskStatus;
    private final String workflowName;
    private final String idDMSDocument;
    private final String messageOK;
    private final String messageKO;
    private final String idTask;
    private final String captureUserAssigned;
    /**
     * The only mutable field, because setAvailableActions can replace the list after construction.
     */
    private List<DMSTaskAction> availableActions;

    @JsonCreator
    @BsonCreator
    public DMSTask(
    		@BsonProperty("idWorkflowTask")   @JsonProperty("idWorkflowTask")   String idWorkflowTask,
    		@BsonProperty("workflowName")     @JsonProperty("workflowName")     String workflowName,
    		@BsonProperty("idWorkflow")       @JsonProperty("idWorkflow")       String idWorkflow,
    		@BsonProperty("idDMSConfig")      @JsonProperty("idDMSConfig")      String idDMSConfig,
    		@BsonProperty("taskName")          @JsonProperty("taskName")        String taskName,
    		@BsonProperty("taskStatus")       @JsonProperty("taskStatus")       TaskStatus taskStatus,
    		@BsonProperty("idDMSDocument")    @JsonProperty("idDMSDocument")    String idDMSDocument,
    		@BsonProperty("messageOK")        @JsonProperty("messageOK")        String messageOK,
    		@BsonProperty("messageKO")        @JsonProperty("messageKO")        String messageKO,
    		@BsonProperty("idTask")           @JsonProperty("idTask")           String idTask,
    		@BsonProperty("captureUserAssigned") @JsonProperty("captureUserAssigned") String captureUserAssigned,
            @BsonProperty("availableActions") @JsonProperty("availableActions") List<DMSTaskAction> availableActions)
    {
        // The parent takes its arguments in the order id, name, workflow, config, which is not the
        // order of this constructor's parameters.
        super(idWorkflowTask, taskName, idWorkflow, idDMSConfig);
        this.workflowName = workflowName;
        this.taskStatus = taskStatus;
        this.idDMSDocument = idDMSDocument;
        this.messageOK = messageOK;
        this.messageKO = messageKO;
        this.availableActions = availableActions;
        this.idTask = idTask;
        this.captureUserAssigned = captureUserAssigned;
    }

    public String getWorkflowName()
    {
        return this.workflowName;
    }

    public TaskStatus getTaskStatus()
    {
        return this.taskStatus;
    }

    public String getIdDMSDocument()
    {
        return this.idDMSDocument;
    }

    public String getMessageOK()
    {
        return this.messageOK;
    }

    public String getMessageKO()
    {
        return this.messageKO;
    }

    public List<DMSTaskAction> getAvailableActions()
    {
        return availableActions;
    }

    public void setAvailableActions(List<DMSTaskAction> availableActions)
    {
        this.availableActions = availableActions;
    }

    public String getIdTask() {
        return idTask;
    }

    public String getCaptureUserAssigned()
    {
        return captureUserAssigned;
    }

    /**
     * getClass() is used rather than instanceof, so a subclass instance never equals a plain
     * DMSTask. Of the parent's fields, only idWorkflowTask and idWorkflow are compared, so two
     * tasks that differ only in taskName or idDMSConfig are equal. The enum is compared with ==,
     * and the action lists are compared element by element, in order.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DMSTask dmsTask = (DMSTask) o;
        return taskStatus == dmsTask.taskStatus &&
            Objects.equals(getIdWorkflowTask(), dmsTask.getIdWorkflowTask()) &&
            Objects.equals(getIdWorkflow(), dmsTask.getIdWorkflow()) &&
            Objects.equals(captureUserAssigned, dmsTask.captureUserAssigned) &&
            Objects.equals(idTask, dmsTask.idTask) &&
            Objects.equals(workflowName, dmsTask.workflowName) &&
            Objects.equals(idDMSDocument, dmsTask.idDMSDocument) &&
            Objects.equals(messageOK, dmsTask.messageOK) &&
            Objects.equals(messageKO, dmsTask.messageKO) &&
            Objects.equals(availableActions, dmsTask.availableActions);
    }

    /**
     * Derived value, ignored by both JSON and BSON so it is never stored. It pairs the DMS config
     * id (first) with the document id (second), which together locate the document.
     */
    @JsonIgnore
    @BsonIgnore
    public OBPairValue<String, String> getDMSIDWithConfig() {
    	return new OBPairValue<String, String>(this.getIdDMSConfig(), this.getIdDMSDocument()); 
    }
   
}
