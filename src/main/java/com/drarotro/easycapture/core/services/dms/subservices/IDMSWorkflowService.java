/*
 * Declares DMS workflow operations: fetching tasks and workflows, handling task validations,
 * filtering documents by task, and checking task or workflow status for document versions. The
 * task, workflow and status lookups return CompletionStage values. Validation handling, filtering
 * and filter building return their results directly.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflow;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;

public interface IDMSWorkflowService {

	CompletionStage<DMSTask> getTask(String config, DMSUser user, boolean withValudationPages);

	DMSTaskValidation handleExternTaskValidation(OBUser obUser, DMSTaskValidation validation);

	/**
	 * Works on an in-memory list of DocumentBean, using a task filter string and the user.
	 */
	List<DocumentBean> filtrerDocumentBeanFromTaskID(List<DocumentBean> documents, String taskFilter, DMSUser user);

	/**
	 * Builds DMSTask entries from the given documents for the user, without returning a
	 * CompletionStage.
	 */
	List<DMSTask> buildTaskFilter(List<DocumentBean> docs, DMSUser user);

	CompletionStage<List<DMSTask>> getTasks(DMSUser user, TaskStatus status);

	CompletionStage<List<DMSWorkflow>> getWorkflows();

	/**
	 * The result map uses the same OBPairValue pair type passed in as its keys, with a TaskStatus
	 * for each.
	 */
	CompletionStage<Map<OBPairValue<String, String>, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow(List<OBPairValue<String, String>> listIdVersionIds,
			DMSWorkflowTask task);


}
