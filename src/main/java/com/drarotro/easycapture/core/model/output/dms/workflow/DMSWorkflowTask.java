/*
 * Holds the identity shared by every workflow task: its own id, its name, the workflow it belongs
 * to and the DMS config it runs under. All fields are final and set only by the constructor that
 * Jackson and BSON use, so subclasses such as DMSTask must pass them through super.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonProperty;

public class DMSWorkflowTask
{
	private final String idWorkflowTask;
	private final String idWorkflow;
	private final String taskName;

	private final String idDMSConfig;
	
	
    /**
     * The parameter order is id, name, workflow, config. A subclass that swaps the string
     * arguments compiles but stores the wrong values.
     */
    @JsonCreator
    @BsonCreator
    public DMSWorkflowTask(@BsonProperty("idWorkflowTask") @JsonProperty("idWorkflowTask") String idWorkflowTask, @BsonProperty("taskName") @JsonProperty("taskName") String taskName,
    		 @BsonProperty("idWorkflow") @JsonProperty("idWorkflow") String idWorkflow, 
    		 @BsonProperty("idDMSConfig") @JsonProperty("idDMSConfig") String idDMSConfig)
    {
        this.idWorkflowTask = idWorkflowTask;
        this.taskName = taskName;
        this.idWorkflow = idWorkflow;
        this.idDMSConfig = idDMSConfig;
    }

    public String getIdWorkflowTask()
    {
        return this.idWorkflowTask;
    }

    public String getTaskName()
    {
        return this.taskName;
    }

    public String getIdWorkflow() {
        return idWorkflow;
    }

	public String getIdDMSConfig() {
		return idDMSConfig;
	}
    
}
