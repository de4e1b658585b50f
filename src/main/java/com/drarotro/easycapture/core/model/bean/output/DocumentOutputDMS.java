/*
 * Records a document sent to a DMS: the DMS document ID, the DMS configuration ID, the workflow
 * tasks attached to the document and an audit trail of task validations. The task and validation
 * lists start null and are created on first add, so every reader checks for null. getTask finds
 * the task assigned to a capture user within that user's configuration, and hasTask looks a task
 * up by its ID. getDMSDocument turns the stored IDs into a DMSDocument, and the log message
 * appends the document ID when one is known.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Classe qui définit un "output" de capture vers une GED
 *
 */
@BsonDiscriminator(key = "type", value = DocumentOutputDMS.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DocumentOutputDMS extends DocumentOutput {

    /**
     * Discriminator value used in JSON and BSON; it must stay equal to the name registered on
     * DocumentOutput.
     */
    public static final String TYPE = "DocumentOutputDMS";

    /**
     * Identifiant du document GED
     */
    private String idDMSDocument;
    /**
     * Tâches du document GED
     */
    private List<DMSTask> tasks;

    /**
     * Validations de tâches du document GED
     */
    private List<DMSTaskValidation> taskValidations;
    /**
     * Identifiant de la configuration de la GED
     */
    private String idDMSConfig;

    public DocumentOutputDMS(DocumentOutput.STATE state, String connectorOutputID, String idDMSDocument, String idDMSConfig,
            List<DMSTask> tasks, List<DMSTaskValidation> taskValidations) {
        super(TYPE, state, connectorOutputID);
        this.idDMSDocument = idDMSDocument;
        this.tasks = tasks;
        this.taskValidations = taskValidations;
        this.idDMSConfig = idDMSConfig;
    }

    public DocumentOutputDMS(DocumentOutput.STATE pState, String connectorOutputID, String pDocumentID, String idDMSConfig,
            List<DMSTaskValidation> taskValidations) {
        this(pState, connectorOutputID, pDocumentID, idDMSConfig, null, taskValidations);
    }

    public DocumentOutputDMS(String connectorOutputID, String idDMSConfig) {
        this(DocumentOutput.STATE.WAITING, connectorOutputID, null, idDMSConfig, null, null);
    }

    /**
     * Default state is WAITING, with every ID and both lists null.
     */
    public DocumentOutputDMS() {
        this(DocumentOutput.STATE.WAITING, null, null, null, null);
    }

    public String getIdDMSDocument() {
        return idDMSDocument;
    }

    public void setIdDMSDocument(String idDMSDocument) {
        this.idDMSDocument = idDMSDocument;
    }

    public List<DMSTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<DMSTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Returns the first task whose assigned capture user equals the user's string ID and whose DMS
     * configuration equals the user's. Configurations are compared with Objects.equals, so two
     * null configurations match. Returns null when there are no tasks, no user or no match.
     */
    public DMSTask getTask(DMSUser pUser) {
        if (tasks == null || pUser == null) {
            return null;
        }

        for (DMSTask task : tasks) {
            if (task != null
                    && task.getCaptureUserAssigned() != null
                    && task.getCaptureUserAssigned().equals(pUser.getIdString())
                    && Objects.equals(task.getIdDMSConfig(), pUser.getIdDMSConfig())) {
                return task;
            }
        }
        return null;
    }

    public void addTask(DMSTask pTask) {
        if (pTask == null) {
            return;
        }

        // Lazily creates the list so that outputs built or loaded without tasks can still accept
        // them.
        if (tasks == null) {
            tasks = new ArrayList<>();
        }

        tasks.add(pTask);
    }

    public void removeTask(DMSTask pTask) {
        if (pTask == null || tasks == null) {
            return;
        }

        // List.remove drops only the first element equal to the argument, so a task added twice
        // through addTask leaves one copy behind.
        tasks.remove(pTask);
    }

    public List<DMSTaskValidation> getTaskValidations() {
        return taskValidations;
    }

    public void setTaskValidations(List<DMSTaskValidation> taskValidations) {
        this.taskValidations = taskValidations;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getLogMessage(IMessagesI18n messagesI18n, boolean sendAuto) {
        if (getState() == DocumentOutput.STATE.SENT) {
            if (sendAuto) {
                return messagesI18n.getMessage("log.message.document.send.automatically.dms") + getIdDMSToString();
            } else {
                return messagesI18n.getMessage("log.message.document.send.manually.dms") + getIdDMSToString();
            }
        }

        // Any state other than SENT, including WAITING or IN_PROGRESS, produces the failure text
        // followed by the document ID and the error message. For example, with ID "D1" and error
        // "timeout" the tail is " : D1 timeout".
        return messagesI18n.getMessage("log.message.document.send.manually.dms.failed") + getIdDMSToString() + getErrorMessage();
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public int getPriorityLevel() {
        return 3;
    }

    /**
     * Get l'id du document DMS à affiché
     *
     * @return
     */
    @BsonIgnore
    @JsonIgnore
    private String getIdDMSToString() {
        // For example, ID "D1" yields " : D1", while a null or empty ID yields an empty string so
        // nothing is appended.
        if (idDMSDocument != null && !idDMSDocument.isEmpty()) {
            return " : " + idDMSDocument;
        }
        return "";
    }

    /**
     * Ajoute une validation de tâche à l'Audit trail de DMS
     *
     * @param validationTask
     * @param dmsUser
     */
    public void addTaskValidation(DMSTaskValidation validationTask, DMSUser dmsUser) {
        if (validationTask == null || dmsUser == null) {
            return;
        }

        if (taskValidations == null) {
            taskValidations = new ArrayList<>();
        }

        // The caller's validation object is stored by reference and then stamped with the current
        // date and the DMS user's ID, so any date or user ID it already had is overwritten.
        taskValidations.add(validationTask);
        validationTask.setDate(new Date());
        validationTask.setUserIDDMS(dmsUser.getIdDMSUser());
    }

    /**
     * Vérifie si le document contient une tâche ayant pour id "idTask"
     *
     * @param idTask
     * @return true si la tâche existe
     */
    public boolean hasTask(String idTask) {
        // Objects.equals makes a null idTask match tasks whose ID is null; a null task list gives
        // false.
        return tasks != null && tasks.stream().anyMatch(t -> Objects.equals(t.getIdTask(), idTask));
    }

    public String getIdDMSConfig() {
        return idDMSConfig;
    }

    public void setIdDMSConfig(String idDMSConfig) {
        this.idDMSConfig = idDMSConfig;
    }

    @JsonIgnore
    @BsonIgnore
    public DMSDocument getDMSDocument() {
        // Returns null without a document ID. Otherwise it builds a new DMSDocument on every call
        // from the document ID and configuration ID only, passing null for the other three
        // arguments.
        if (idDMSDocument == null || idDMSDocument.isEmpty()) {
            return null;
        }
        return new DMSDocument(idDMSDocument, null, idDMSConfig, null, null);
    }
}
