/*
 * Holds a DMS workflow's id, name, config id and tasks as plain mutable state that Jackson fills
 * through the constructor. Each setter replaces its field directly.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DMSWorkflow
{
	private String idWorkflow;
	private String name;
    /**
     * Typed to the base task class. The constructor and setter store the reference they are given.
     */
    private List<DMSWorkflowTask> workflowTasks;

    private String idDMSConfig;
 
	/**
	 * The id is read from the JSON key "idWorflow", spelled as written, so input using
	 * "idWorkflow" leaves this field null.
	 */
	@JsonCreator
    public DMSWorkflow(@JsonProperty("idWorflow")  String idWorkflow,
            @JsonProperty("idDMSConfig") String idDMSConfig,
            @JsonProperty("name") String name, 
            @JsonProperty("workflowTasks") List<DMSWorkflowTask> workflowTasks)
    {
    	this.idWorkflow = idWorkflow;
        this.name = name;
        this.workflowTasks = workflowTasks;
        this.idDMSConfig = idDMSConfig;
    }

    public String getIdWorkflow() {
		return idWorkflow;
	}

	public void setIdWorkflow(String idWorflow) {
		this.idWorkflow = idWorflow;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<DMSWorkflowTask> getWorkflowTasks()
	{
		return this.workflowTasks;
	}

	public void setWorkflowTasks(List<DMSWorkflowTask> workflowTasks)
	{
		this.workflowTasks = workflowTasks;
	}

	public String getIdDMSConfig() {
		return idDMSConfig;
	}

	public void setIdDMSConfig(String idDMSConfig) {
		this.idDMSConfig = idDMSConfig;
	}
	
	
}
