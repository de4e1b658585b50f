/*
 * Holds the result of validating one workflow task: whether it was accepted, the bean and task
 * ids, and an optional user action, and turns them into the JSON sent onward. Jackson builds
 * instances through the annotated constructor. The copying constructor keeps the flag and ids and
 * rebuilds the action from a raw JSON node. buildJsonObject then writes the task status and, only
 * when an action exists, a taskActionInfo block holding it.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.easycapture.core.model.output.dms.workflow.userAction.DMSTaskUserAction;

/*
 * Oggetto di mapping in formato JsonNode della validazione di una Task
 */
public class DMSTaskValidation {

    /**
     * Decides the status written by buildJsonObject: true gives DONE, false gives REJECT.
     */
    private boolean validateTask;
    private String idBean;
    private String idTask;
    /**
     * May be null; buildJsonObject then leaves out taskActionInfo entirely.
     */
    private DMSTaskUserAction dmsTaskUserAction;

    @JsonCreator
    public DMSTaskValidation(
            @JsonProperty("validateTask") boolean validateTask,
            @JsonProperty("idBean") String idBean,
            @JsonProperty("idTask") String idTask,
            @JsonProperty("dmsTaskUserAction") DMSTaskUserAction dmsTaskUserAction) {
        this.validateTask = validateTask;
        this.idBean = idBean;
        this.idTask = idTask;
        this.dmsTaskUserAction = dmsTaskUserAction;
    }

    public DMSTaskValidation(DMSTaskValidation dmsTaskValidation, JsonNode pTaskUserAction, String pDecimalFormat){
        // dmsTaskValidation must not be null, since its getters are called. Its own action is
        // discarded: the builder returns null when the node has no recognised taskActionInfo type,
        // so the copy can end up without an action.
        this(dmsTaskValidation.getValidateTask(), dmsTaskValidation.getIdBean(), dmsTaskValidation.getIdTask(), DMSTaskUserAction.dmsTaskUserActionBuilder(pTaskUserAction, pDecimalFormat));
    }

    public boolean getValidateTask() {
        return validateTask;
    }

    public void setValidateTask(boolean validateTask) {
        this.validateTask = validateTask;
    }

    public String getIdBean() {
        return idBean;
    }

    public void setIdBean(String idBean) {
        this.idBean = idBean;
    }

    public String getIdTask() {
        return idTask;
    }

    public void setIdTask(String idTask) {
        this.idTask = idTask;
    }

    public DMSTaskUserAction getDmsTaskUserAction() {
        return dmsTaskUserAction;
    }

    public void setDmsTaskUserAction(DMSTaskUserAction dmsTaskUserAction) {
        this.dmsTaskUserAction = dmsTaskUserAction;
    }

    public ObjectNode buildJsonObject(String pDecimalFormat){
        ObjectNode json = JsonNodeFactory.instance.objectNode();

        // build task
        ObjectNode task = json.putObject("task");
        // For validateTask false with no action, the result is {"task":{"status":"REJECT"}}.
        task.put("status", validateTask ? "DONE" : "REJECT");

        if (dmsTaskUserAction != null) {
            // build taskActionInfo
            ObjectNode taskActionInfo= json.putObject("taskActionInfo");
            ArrayNode userAction = taskActionInfo.putArray("userAction");
                // The array always holds exactly one element, rendered by the concrete action with
                // the same decimal format.
                userAction.add(dmsTaskUserAction.buildJsonObject(pDecimalFormat));
        }
        return json;
    }
}
