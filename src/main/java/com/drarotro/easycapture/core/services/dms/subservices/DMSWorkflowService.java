/*
 * Reads and drives document workflows on one or more DMS servers over HTTP: fetching a user's
 * tasks, listing workflows, working out each document's workflow status and executing a task for a
 * user. Each entry point resolves a DMSConfig from a user's or pair's config id and picks a V2 or
 * V3 endpoint from that config's DMS version. It then maps the JSON reply to DMSTask, DMSWorkflow
 * or TaskStatus values. Batch status checks group document ids by config, run one async chain per
 * config and merge the results. A synchronized map caches the workflow taxonomy id per config
 * across calls, and most DMS failures are logged and turned into null, empty results or
 * NotProcessed rather than thrown.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskAction;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflow;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.ADMSService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;

import static com.drarotro.common.utils.DataUtil.getValueFromJson;
import static java.util.concurrent.CompletableFuture.completedFuture;

/**
 * Uses members inherited from ADMSService, such as getDmsConfig, the V2/V3 request builders,
 * logger, timeoutSend, checkConnexion and logDMSErrorResponse, together with the version constants
 * it compares against.
 */
public class DMSWorkflowService extends ADMSService implements IDMSWorkflowService {


    /**
     * Factories turn the host context into per-host services; handleExternTaskValidation uses both
     * to update the local document after a DMS task is executed.
     */
    private final IDocumentBeanServiceFactory documentBeanServiceFactory;
    AccountEntryDAOFactory accountEntryDAOFactory;
    /**
     * Maps a DMS config id to the id of that server's taxonomy named "workflow". The synchronized
     * wrapper only makes each single get or put atomic, so two threads that both miss can both
     * query the server, and the later put wins.
     */
    private final Map<String, String> typeWorkflowIDs = Collections.synchronizedMap(new HashMap<>());

    @SuppressWarnings("unused")
    @Inject
    public DMSWorkflowService(OBConfiguration configuration,
                              WSClient wSClient,
                              IDocumentBeanServiceFactory documentBeanServiceFactory,
                              ILogServiceFactory pLogServiceFactory,
                              AppInformationDAOFactory pAppInformationDAOFactory,
                              AccountEntryDAOFactory accountEntryDAOFactory,
                              IMessagesI18nFactory pMessagesI18nFactory,
                              DMSConfigDAOFactory pDMSConfigDAOFactory,
                              @Assisted List<DMSConfig> dmsConfig,
                              @Assisted HostContext hostContext) {

        // Hands the base class a logger bound to this class and host, and the DmsGeneric
        // progression type.
        super(configuration, hostContext,
                new OBLogger(DMSWorkflowService.class, hostContext),
                wSClient,
                pAppInformationDAOFactory,
                pLogServiceFactory,
                pMessagesI18nFactory,
                pDMSConfigDAOFactory,
                ProgressionIndicatorType.DmsGeneric);

        this.accountEntryDAOFactory = accountEntryDAOFactory;
        this.documentBeanServiceFactory = documentBeanServiceFactory;
        // The assisted list of configs is handed to initDMSConfig after both injected factories
        // are assigned.
        initDMSConfig(dmsConfig);
    }


    @Override
    public CompletionStage<DMSTask> getTask(String pIDTask, DMSUser pUser, boolean forcev3) {
        // A null or empty task id, or a null user, gives an already completed null future instead
        // of an error, so callers must handle a null task.
        if (pIDTask == null || pIDTask.isEmpty() || pUser == null) return CompletableFuture.completedFuture(null);
        DMSConfig dmsConfig = getDmsConfig(pUser.getIdDMSConfig());
        if (dmsConfig == null) return CompletableFuture.completedFuture(null);
        // thenComposeAsync is used instead of thenApply because the retry branch returns another
        // CompletionStage, not a plain value.
        return getTaskWsRequest(dmsConfig, pIDTask, pUser, forcev3).get()
                .thenComposeAsync(response -> {
                    if (response != null) {
                        if (response.getStatus() == 200) {
                            // Passing true reads msgOk and msgKo and skips availableActions, so a
                            // single task carries its messages but no action list.
                            return completedFuture(buildDmsTask(response.asJson(), true, pUser));
                        }
                        // Older DMS versions: retry once through the V3 API
                        else if (!forcev3 && dmsConfig.getDmsVersion() != null && dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_6_11_3) < 0) {
                            // The recursive call sets forcev3, so getTaskWsRequest takes the V3
                            // path and this branch cannot fire again; the retried chain has its
                            // own exceptionally handler.
                            return getTask(pIDTask, pUser, true);
                        }

                        // Reached on a non-200 status when no retry applies; the body is logged
                        // and the stage completes with null.
                        logger.error("Unable to getTask : " + pIDTask + " " + response.getBody());
                    }

                    return completedFuture(null);
                }).exceptionally(e -> {
                    // Catches failures of the request or of the response handling; the connection
                    // check runs before null is returned.
                    logger.error("Unable to getTask error : " + pIDTask + " " + dmsConfig.getLogin(), e);
                    checkConnexion(dmsConfig, true, false);
                    return null;
                });

    }

    private WSRequest getTaskWsRequest(DMSConfig dmsConfig, String pIDTask, DMSUser pUser, boolean forceV3) {
        // && binds tighter than ||, so forceV3 alone selects V3. Otherwise V3 is chosen when
        // isHigherThan against DMS_VERSION_6_11_3 is zero or positive. For example, forceV3 false
        // with a version below 6.11.3 goes to the V2 path "wf/task/{id}".
        if (forceV3 || dmsConfig != null && dmsConfig.getDmsVersion() != null && dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_6_11_3) >= 0) {
            return getWSV3DMSRequest("/tasks/ws/task/" + pIDTask, dmsConfig.getIdString(), pUser);
        }
        return getWSV2DMSRequest("wf/task/" + pIDTask, dmsConfig, pUser);
    }


    /**
     * Blocking call. It POSTs the validation to the V3 execute endpoint, waits up to timeoutSend
     * milliseconds, and on 200 returns a new DMSTaskValidation built from the original and the
     * reply. A missing config, a non-200 status or any exception gives null.
     */
    private DMSTaskValidation validateTaskForDocument(DMSTaskValidation dmsTaskValidation, DMSUser pUser) {
        DMSConfig dmsConfig = getDmsConfig(pUser.getIdDMSConfig());
        if (dmsConfig == null) return null;
        try {
            WSRequest resWsRequest = getWSV3DMSRequest("/tasks/ws/task/" + dmsTaskValidation.getIdTask() + "/execute",
                    dmsConfig.getIdString(), pUser);

            // The host's display decimal format is passed to buildJsonObject; the same format is
            // used again when reading the reply.
            CompletionStage<WSResponse> responseFuture = resWsRequest.setContentType("application/json")
                    .post(dmsTaskValidation.buildJsonObject(this.hostContext
                            .getHostConfiguration()
                            .getHostConfigurationDisplay().getDisplayDecimal().getDecimalFormat()));

            // A timeout or a failed request surfaces here as an exception and is handled by the
            // catch below.
            WSResponse response = responseFuture.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);
            if (response != null) {
                if (response.getStatus() == 200) {

                    // An activity log entry is written only when the validation carries no user
                    // action. The text comes from "log.task.execute", formatted with the task id
                    // and the message for "validated" or "rejected", chosen by getValidateTask.
                    if (dmsTaskValidation.getDmsTaskUserAction() == null) {
                        IMessagesI18n messagesI18n = messagesI18nFactory.create(hostContext);
                        String taskMessageValidation = messagesI18n.getMessage(dmsTaskValidation.getValidateTask() ? "validated" : "rejected");
                        logServiceFactory.create(hostContext).sendAddLog(new Log(
                                String.format(messagesI18n.getMessage("log.task.execute"),
                                        dmsTaskValidation.getIdTask(),
                                        taskMessageValidation),
                                Log.ACTION.SEND,
                                Log.TOPIC.DOCUMENTS,
                                dmsTaskValidation.getIdBean(),
                                pUser.getLogin()));
                    }

                    return new DMSTaskValidation(dmsTaskValidation, response.asJson(), hostContext.getHostConfiguration().getHostConfigurationDisplay().getDisplayDecimal().getDecimalFormat());
                } else {
                    logDMSErrorResponse(response, "Can not validate workflow task");
                }
            }
        } catch (Exception e) {
            logger.error("Can not validate workflow task", e);
            // The connection check runs only on exceptions; a non-200 reply is just logged.
            checkConnexion(dmsConfig, true, false);
        }

        return null;
    }

    /**
     * Per-document V2 lookup. When the document's wfStatus is Refused or Validated, that
     * workflow-level result is returned as is; otherwise the status of the named workflow task is
     * read from the task history. A null or empty id, or a null config, gives NotProcessed without
     * a request.
     */
    private CompletionStage<TaskStatus> checkIfDocumentHasValidateTaskOrWorkflow(DMSConfig dmsConfig, String idDMS, String idWorkflowTask) {
        if (idDMS != null && !idDMS.isEmpty() && dmsConfig != null) {
            return getWSV2DMSRequest("wf/document/" + idDMS, dmsConfig)
                    .get()
                    .thenApplyAsync(wsResponse -> {
                        if (wsResponse.getStatus() == 200) {
                            JsonNode responseDocument = wsResponse.asJson();


                            // findValue returns the first "wfStatus" anywhere in the reply. If it
                            // is absent, asInt is called on null, and the resulting exception ends
                            // in the exceptionally handler as NotProcessed.
                            TaskStatus workflowStatus = TaskStatus.getFromIntValue(responseDocument.findValue("wfStatus").asInt());

                            if (workflowStatus != TaskStatus.Refused && workflowStatus != TaskStatus.Validated) {
                                try {
                                    return getWorkflowTaskStatus(idWorkflowTask, responseDocument);
                                } catch (IOException e) {
                                   // The checked IOException is wrapped so it can leave the
                                   // lambda; exceptionally below then turns it into NotProcessed.
                                   throw new CompletionException("Unable to parse workflowStatus", e);
                                }
                            }
                            else {
                                return workflowStatus;
                            }
                        } else {
                            logDMSErrorResponse(wsResponse, "Unable to get Document task for " + idDMS);
                            return TaskStatus.NotProcessed;
                        }
                    }).exceptionally(e -> {
                        logger.error("Unable to get Document task", e);
                        return TaskStatus.NotProcessed;
                    });
        }
        return completedFuture(TaskStatus.NotProcessed);
    }

    /**
     * findValues collects every "tasksHistory" node under "wfDocument"; the list's toString is
     * JSON text such as "[[t1,t2],[t3]]", which readTree parses into an array of history arrays.
     * Each inner array is scanned, and the first entry whose idWorkflowTask matches decides the
     * status. A missing wfDocument yields "[]", so the loops do nothing and NotProcessed is
     * returned.
     */
    private TaskStatus getWorkflowTaskStatus(String idWorkflowTask, JsonNode responseDocument) throws IOException {
        if (idWorkflowTask != null && !idWorkflowTask.isEmpty()) {
            String responseWFHistory = responseDocument.findPath("wfDocument").findValues("tasksHistory").toString();
            ObjectMapper mapper = new ObjectMapper();
            for (JsonNode jsTask : mapper.readTree(responseWFHistory)) {
                if (jsTask != null && jsTask.isArray()) {
                    ArrayNode jsArray = (ArrayNode) jsTask;
                    for (JsonNode jsonChild : jsArray) {

                        if (jsonChild != null && jsonChild.findValue("idWorkflowTask") != null && jsonChild.findValue("taskStatus") != null) {
                            String jsonIDWFTask = jsonChild.findValue("idWorkflowTask").asText();
                            if (jsonIDWFTask != null && jsonIDWFTask.equals(idWorkflowTask)) {
                                // Returns on the first match, so later history entries for the
                                // same task id are ignored.
                                return TaskStatus.getFromValue(jsonChild.findValue("taskStatus").asText());
                            }
                        }
                    }
                }
            }
        }
        return TaskStatus.NotProcessed;
    }

    @Override
    public CompletionStage<Map<OBPairValue<String, String>, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow(List<OBPairValue<String, String>> idDMSs, DMSWorkflowTask task) {

        // An empty list returns an empty map without any request.
        if (idDMSs.isEmpty()) return completedFuture(Collections.emptyMap());

        // Pairs are (DMS config id, document id): query each DMS config separately
        List<CompletableFuture<Stream<Entry<OBPairValue<String, String>, TaskStatus>>>> dmsTasks =
                idDMSs.stream()
                        .collect(Collectors.groupingBy(OBPairValue::getKey))
                        .entrySet()
                        .stream()
                        .map(e -> checkIfDocumentsHasValidateTaskOrWorkflowByDMSConfig(task, e.getValue(), e.getKey()))
                        .map(CompletionStage::toCompletableFuture).toList();

        // allOf waits for every per-config chain, so the join calls inside the callback do not
        // block. toMap cannot meet duplicate keys: the config ids of the groups differ, and within
        // a group the document ids are unique map keys. Pairs with a null document id or an
        // unknown config do not appear in the result.
        return CompletableFuture.allOf(dmsTasks.toArray(new CompletableFuture[0]))
                .thenApplyAsync(unused -> dmsTasks.stream()
                        .flatMap(CompletableFuture::join)
                        .collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
    }

    /**
     * The parameter e holds the pairs of one config group. The result is a stream of entries keyed
     * back by (config id, document id).
     */
    private CompletionStage<Stream<Entry<OBPairValue<String, String>, TaskStatus>>> checkIfDocumentsHasValidateTaskOrWorkflowByDMSConfig(DMSWorkflowTask task,
                                                                                                                                          List<OBPairValue<String, String>> e,
                                                                                                                                          String dmsCOnfigId) {
        DMSConfig dmsConfig = getDmsConfig(dmsCOnfigId);
        // An unknown config contributes nothing, so its documents are absent from the merged map
        // and not marked NotProcessed.
        if (dmsConfig == null) return completedFuture(Stream.empty());

        // The Set drops duplicate and null document ids before any request is built.
        Set<String> idDMSsForConfig = e.stream().map(OBPairValue::getValue).filter(Objects::nonNull).collect(Collectors.toSet());
        CompletionStage<Map<String, TaskStatus>> resultStatus = null;

        // From version 6.10.5 on, the workflow-scoped query is tried first. It yields null when
        // the task has no idWorkflow, which lets the checks below choose another path.
        if (dmsConfig.getDmsVersion() != null && dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_6_10_5) >= 0) {
            resultStatus = checkIfDocumentsHasValidateTaskOrWorkflow6105(dmsConfig, idDMSsForConfig, task);
        }

        if (resultStatus == null) {
            // The per-document V2 path is used when the task names an idWorkflowTask, the version
            // is unknown, or the version is below 7.2.4; otherwise one batch call is made. For
            // example, version 7.3 with a task holding an idWorkflowTask but no idWorkflow takes
            // the per-document path, and version 7.3 with a null task takes the batch path.
            if ((task != null && task.getIdWorkflowTask() != null) || dmsConfig.getDmsVersion() == null || dmsConfig.getDmsVersion().isHigherThan(DMS_VERSION_7_2_4) < 0) {
                resultStatus = checkIfDocumentsHasValidateTaskOrWorkflowOld(dmsConfig, idDMSsForConfig, task != null ? task.getIdWorkflowTask() : null);
            } else {
                resultStatus = checkIfDocumentsHasValidateTaskOrWorkflow724(dmsConfig, idDMSsForConfig);
            }
        }

        // Re-keys each document id into a pair with this config id so the caller can merge results
        // from several configs.
        return resultStatus.thenApplyAsync(statusMap -> statusMap.entrySet()
                .stream().collect(Collectors.toMap(m -> new OBPairValue<>(dmsCOnfigId, m.getKey()), Entry::getValue)).entrySet()
                .stream());
    }

    /**
     * One V3 GET carries all ids joined by commas. Each array entry gives statusWorkflow and
     * idDocument, and a document that appears more than once has its statuses merged through
     * getBestStatus, with null as the stored value the first time. A failure gives an empty map,
     * so those documents are left out of the result.
     */
    private CompletionStage<Map<String, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow724(DMSConfig dmsConfig, Set<String> idDMSs) {
        if (idDMSs != null && !idDMSs.isEmpty()) {
            return getWSV3DMSRequest("/workflow/ws/documentsworkflowstatus?idDocuments=" + String.join(",", idDMSs),
                    dmsConfig.getIdString())
                    .get()
                    .thenApplyAsync(wsResponse -> {

                        Map<String, TaskStatus> status = new HashMap<>();

                        if (wsResponse.getStatus() == 200) {
                            JsonNode responseJson = wsResponse.asJson();
                            if (responseJson != null && responseJson.isArray()) {
                                ArrayNode docStatus = (ArrayNode) responseJson;

                                for (JsonNode docStats : docStatus) {
                                    TaskStatus workflowStatus = TaskStatus.getFromValue(docStats.findValue("statusWorkflow").asText());
                                    String idDMS = docStats.findValue("idDocument").asText();
                                    if (idDMS != null && !idDMS.isEmpty()) {
                                        status.put(idDMS, TaskStatus.getBestStatus(workflowStatus, status.get(idDMS)));
                                    }
                                }
                            }
                        } else {
                            logDMSErrorResponse(wsResponse, "Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow724");
                        }
                        return status;
                    }).exceptionally(e -> {
                        logger.error("Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow724", e);
                        return new HashMap<>();
                    });
        }

        return completedFuture(Collections.emptyMap());
    }

    private CompletionStage<Map<String, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflowOld(DMSConfig dmsConfig, Set<String> idDMSs, String idWorkflowTask) {
        // Sends one V2 request per document in parallel. Each status is paired with its id so the
        // map can be rebuilt after allOf, and an empty set gives an empty map with no request.
        List<CompletableFuture<Pair<String, TaskStatus>>> statuses = idDMSs.stream().map(i ->
                        checkIfDocumentHasValidateTaskOrWorkflow(dmsConfig, i, idWorkflowTask)
                                .thenApplyAsync(taskStatus -> Pair.of(i, taskStatus)))
                .map(CompletionStage::toCompletableFuture)
                .collect(Collectors.toList());

        return CompletableFuture.allOf(statuses.toArray(new CompletableFuture[0]))
                .thenApplyAsync(unused -> statuses.stream()
                        .map(CompletableFuture::join)
                        .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    // Looks up (and caches) the id of the "workflow" task taxonomy
    private String getTypeIDWorkflow(String dmsConfigID) {
        // Once set, the cached taxonomy id of each dmsConfigID is returned. A failed
        // lookup leaves it null, so the next call queries again.
        String cachedTypeWorkflowID = typeWorkflowIDs.get(dmsConfigID);
        if (cachedTypeWorkflowID != null)
            return cachedTypeWorkflowID;

        try {
            // getWSV3DMSRequest is called with the config id; a null request skips the lookup and
            // returns null.
            WSRequest request = getWSV3DMSRequest("/tasks/ws/taxonomies", dmsConfigID);
            if (request != null) {
                CompletionStage<WSResponse> responseFuture = request.get();

                // Blocks up to timeoutSend milliseconds. This method is reached from async stages,
                // so the wait happens on whichever thread runs that stage.
                WSResponse wsResponse = responseFuture.toCompletableFuture().get(timeoutSend, TimeUnit.MILLISECONDS);
                if (wsResponse.getStatus() == 200) {
                    JsonNode responseJson = wsResponse.asJson();
                    if (responseJson != null && responseJson.isArray()) {
                        ArrayNode jsonTaxonomies = (ArrayNode) responseJson;
                        for (JsonNode jsonTaxonomy : jsonTaxonomies) {
                            String name = jsonTaxonomy.findValue("name").asText();
                            // The name is compared ignoring case, and the first taxonomy named
                            // "workflow" is taken.
                            if ("workflow".equalsIgnoreCase(name)) {
                                typeWorkflowID = jsonTaxonomy.findValue("idTaxonomy").asText();
                                typeWorkflowIDs.put(dmsConfigID, typeWorkflowID);
                                return typeWorkflowID;
                            }
                        }
                    }
                } else {
                    logDMSErrorResponse(wsResponse, "Unable to getTypeIDWorkflow");
                }
            }

        } catch (Exception e) {
            logger.error("Unable to getTypeIDWorkflow", e);
        }
        return null;
    }

    // Returns null when no workflow is given, so the caller falls back to the older checks
    private CompletionStage<Map<String, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow6105(DMSConfig dmsConfig, Set<String> idDMSs, DMSWorkflowTask workflowTask) {
        // Runs two steps: a workflow-level status for every document, then a task-level query for
        // just the documents that step reports as NotProcessed.
        if (workflowTask != null && workflowTask.getIdWorkflow() != null && !workflowTask.getIdWorkflow().isEmpty()) {
            return checkIfDocumentsHasValidateTaskOrWorkflow6105FromWF(dmsConfig, idDMSs, workflowTask.getIdWorkflow())
                    .thenComposeAsync(statusFromWF -> {
                        Set<String> iDDMSsInsideWorkflow = idDMSs.stream().filter(idDMS -> {
                            // A document missing from the workflow reply defaults to Waiting here,
                            // so only documents explicitly reported as NotProcessed go on to the
                            // task query.
                            TaskStatus result = statusFromWF.getOrDefault(idDMS, TaskStatus.Waiting);
                            return result == TaskStatus.NotProcessed;
                        }).collect(Collectors.toSet());
                        // If no document is NotProcessed, the set is empty and the task query
                        // completes with an empty map without sending a request.
                        return checkIfDocumentsHasValidateTaskOrWorkflow6105FromTask(dmsConfig, iDDMSsInsideWorkflow, workflowTask.getIdWorkflowTask())
                                .thenApplyAsync(statusFromTasks -> idDMSs
                                        .stream()
                                        .collect(Collectors.toMap(idDMS -> idDMS, idDMS -> {
                                            // In the final merge a missing document defaults to
                                            // NotProcessed, and for NotProcessed documents a task
                                            // status replaces it when one exists. For ids {A,B,C}
                                            // with a workflow reply of A=Validated, B=NotProcessed
                                            // and C absent, only B is queried. If the task reply
                                            // has B=Waiting, the result is A=Validated, B=Waiting,
                                            // C=NotProcessed.
                                            TaskStatus status = statusFromWF.getOrDefault(idDMS, TaskStatus.NotProcessed);
                                            if (status == TaskStatus.NotProcessed) {
                                                status = statusFromTasks.getOrDefault(idDMS, status);
                                            }
                                            return status;
                                        })));
                    });
        }
        return null;
    }

    private CompletionStage<Map<String, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow6105FromWF(DMSConfig dmsConfig, Set<String> idDMSs, String idWorkflow) {

        // Called before the argument checks, so the first call for a config can block on the
        // taxonomy lookup.
        String idWorkflowType = getTypeIDWorkflow(dmsConfig.getIdString());
        // A request is sent only with non-empty ids, a workflow id and a resolved workflow
        // taxonomy id. Otherwise the empty map means no workflow status, so the caller treats
        // every document as NotProcessed.
        if (idDMSs != null && !idDMSs.isEmpty() && idWorkflow != null && !idWorkflow.isEmpty() && idWorkflowType != null && !idWorkflowType.isEmpty()) {
            return getWSV3DMSRequest("/workflow/ws/workflowDocument?idWorkflow=" + idWorkflow + "&idDocument=" + String.join(",", idDMSs),

                    dmsConfig.getIdString())
                    .get()
                    .thenApplyAsync(wsResponse -> {

                        Map<String, TaskStatus> status = new HashMap<>();

                        if (wsResponse.getStatus() == 200) {
                            JsonNode responseJson = wsResponse.asJson();
                            if (responseJson != null && responseJson.isArray()) {
                                ArrayNode jsonTasks = (ArrayNode) responseJson;

                                for (JsonNode jsonTask : jsonTasks) {
                                    TaskStatus workflowStatus = TaskStatus.getFromValue(jsonTask.findValue("statusWorkflow").asText());
                                    String idDMS = jsonTask.findValue("idDocument").asText();
                                    if (idDMS != null && !idDMS.isEmpty()) {
                                        // Repeated entries for one document are merged with
                                        // getBestStatus, as in the 7.2.4 batch path.
                                        status.put(idDMS, TaskStatus.getBestStatus(workflowStatus, status.get(idDMS)));
                                    }
                                }
                            }
                        } else {
                            logDMSErrorResponse(wsResponse, "Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromWF");
                        }
                        return status;
                    }).exceptionally(e -> {
                        logger.error("Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromWF", e);
                        return new HashMap<>();
                    });
        }

        return completedFuture(Collections.emptyMap());
    }

    /**
     * Queries tasks of the workflow taxonomy for one workflow task and the given documents.
     * ignoreActor=1 is sent with the request, and each task's nested "document" supplies the id
     * its status belongs to.
     */
    private CompletionStage<Map<String, TaskStatus>> checkIfDocumentsHasValidateTaskOrWorkflow6105FromTask(DMSConfig dmsConfig, Set<String> idDMSs, String idWorkflowTask) {

        String idWorkflowType = getTypeIDWorkflow(dmsConfig.getIdString());
        if (idDMSs != null && !idDMSs.isEmpty() && idWorkflowTask != null && !idWorkflowTask.isEmpty() && idWorkflowType != null && !idWorkflowType.isEmpty()) {
            // Ids are joined with commas and the values are put into the URL as they are, so ids
            // containing ',' or '&' would change the query.
            return getWSV3DMSRequest("/tasks/ws/tasks?ignoreActor=1&idTaxonomy=" + idWorkflowType + "&idWorkflowTasks=" + idWorkflowTask + "&idDocument=" + String.join(",", idDMSs),

                    dmsConfig.getIdString())
                    .get()
                    .thenApplyAsync(wsResponse -> {

                        Map<String, TaskStatus> status = new HashMap<>();

                        if (wsResponse.getStatus() == 200) {
                            JsonNode responseJson = wsResponse.asJson();
                            if (responseJson != null && responseJson.isArray()) {
                                ArrayNode jsonTasks = (ArrayNode) responseJson;
                                for (JsonNode jsonTask : jsonTasks) {

                                    JsonNode document = jsonTask.findValue("document");
                                    if (document != null) {
                                        TaskStatus workflowStatus = TaskStatus.getFromValue(jsonTask.findValue("status").asText());
                                        String idDMS = document.findValue("idDocument").asText();
                                        if (idDMS != null && !idDMS.isEmpty()) {
                                            // A plain put, unlike the workflow query: when several
                                            // tasks name the same document, the last one in the
                                            // reply wins.
                                            status.put(idDMS, workflowStatus);
                                        }
                                    }
                                }
                            }
                        } else {
                            logDMSErrorResponse(wsResponse, "Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromTask");
                        }
                        return status;
                    }).exceptionally(e -> {
                        logger.error("Unable to get Document tasks status in checkIfDocumentsHasValidateTaskOrWorkflow6104FromTask", e);
                        // A failure gives an empty map, so the caller keeps the workflow-level
                        // NotProcessed for those documents.
                        return Collections.emptyMap();
                    });
        }

        return completedFuture(Collections.emptyMap());
    }

    @Override
    public CompletionStage<List<DMSWorkflow>> getWorkflows() {
        // One request per configured DMS, run in parallel. The lists are joined in config order,
        // and a failing config contributes an empty list through its exceptionally handler.
        List<CompletableFuture<List<DMSWorkflow>>> dmsWorkflowsFutures = getDmsConfigs().stream().map(this::getWorkflowsFromDMSConfig)
                .map(CompletionStage::toCompletableFuture)
                .collect(Collectors.toList());

        return CompletableFuture.allOf(dmsWorkflowsFutures.toArray(new CompletableFuture[0]))
                .thenApplyAsync(unused -> dmsWorkflowsFutures.stream()
                        .map(CompletableFuture::join)
                        .flatMap(Collection::stream).collect(Collectors.toList()));
    }

    private CompletionStage<List<DMSWorkflow>> getWorkflowsFromDMSConfig(DMSConfig dmsConfig) {
        // Each workflow takes its id and its "workflow" name, and each entry of workflowTasks
        // becomes a DMSWorkflowTask tagged with the workflow id and this config id.
        return getWSV3DMSRequest("/workflow/ws/workflows", dmsConfig.getIdString())
                .get().thenApplyAsync(wsResponse -> {
                    List<DMSWorkflow> workflows = new ArrayList<>();
                    if (wsResponse.getStatus() == 200) {
                        JsonNode response = wsResponse.asJson();

                        if (response != null && response.isArray()) {
                            for (JsonNode jsWorkflow : response) {
                                if (jsWorkflow != null) {
                                    String idWorkflow = DataUtil.getValueFromJson(jsWorkflow, "idWorkflow");
                                    String workflowName = DataUtil.getValueFromJson(jsWorkflow, "workflow");

                                    List<DMSWorkflowTask> tasks = new ArrayList<>();

                                    JsonNode jsTasks = jsWorkflow.findValue("workflowTasks");

                                    if (jsTasks != null && jsTasks.isArray()) {
                                        for (JsonNode jsTask : jsTasks) {
                                            String idTask = DataUtil.getValueFromJson(jsTask, "idWorkflowTask");
                                            String taskName = DataUtil.getValueFromJson(jsTask, "taskName");
                                            tasks.add(new DMSWorkflowTask(idTask, taskName, idWorkflow, dmsConfig.getIdString()));
                                        }
                                    }

                                    workflows.add(new DMSWorkflow(idWorkflow, dmsConfig.getIdString(), workflowName, tasks));
                                }
                            }
                        }
                    } else {
                        logDMSErrorResponse(wsResponse, "Unable to get Workflow");
                    }
                    return workflows;
                }).exceptionally(e -> {
                    logger.error("Unable to get Workflow", e);
                    return Collections.emptyList();
                });
    }

    @Override
    public CompletionStage<List<DMSTask>> getTasks(DMSUser pUser, TaskStatus pTaskStatus) {
        // A null user or an unknown config gives an empty list without a request.
        if (pUser == null) return CompletableFuture.completedFuture(Collections.emptyList());
        DMSConfig dmsConfig = getDmsConfig(pUser.getIdDMSConfig());
        if (dmsConfig == null) return CompletableFuture.completedFuture(Collections.emptyList());
        // The large limit asks for all tasks in one reply. The status filter is appended only when
        // a status is given, so a null status sends just "?limit=999999".
        String statusParam = "?limit=999999";
        statusParam += pTaskStatus != null ? "&status=" + pTaskStatus.toStringValue() : "";
        return getWSV3DMSRequest("/tasks/ws/tasks" + statusParam, dmsConfig.getIdString(), pUser)
                .get()
                .thenApplyAsync(wsResponse -> {
                    List<DMSTask> dmsTasks = new ArrayList<>();
                    if (wsResponse.getStatus() == 200) {
                        // elements() walks array items or object field values, and each item is
                        // built with isFullVersion false, so available actions are read and
                        // messages are not.
                        Iterator<JsonNode> jsonIterator = wsResponse.asJson().elements();
                        while (jsonIterator.hasNext()) {
                            JsonNode jsTask = jsonIterator.next();
                            dmsTasks.add(buildDmsTask(jsTask, false, pUser));
                        }
                    } else {
                        logDMSErrorResponse(wsResponse, "Unable to get tasks for user " + pUser.getLogin());
                    }
                    return dmsTasks;
                }).exceptionally(e -> {
                    logger.error("Unable to get tasks for user " + pUser.getLogin(), e);
                    // Only exceptions trigger the connection check; a non-200 reply is just logged
                    // and gives an empty list.
                    checkConnexion(dmsConfig, true, false);
                    return Collections.emptyList();
                });
    }

    @Override
    public List<DMSTask> buildTaskFilter(List<DocumentBean> filteredDocumentBeans, DMSUser user) {
        if (filteredDocumentBeans == null) return Collections.emptyList();
        return filteredDocumentBeans.stream()
                .filter(f -> f.getDocumentOutputs() != null)
                .flatMap(f -> f.getDocumentOutputs().getOutputByClass(DocumentOutputDMS.class).stream())
                .map(o -> o.getTask(user))
                .filter(Objects::nonNull)
                .filter(t -> t.getIdWorkflowTask() != null)
                .filter(ListOperationUtils.distinctByKey(DMSWorkflowTask::getIdWorkflowTask))
                .collect(Collectors.toList());
    }

    /**
     * Several field names are given for the name, workflow id and workflow task id, so replies
     * that use either spelling are read.
     */
    private DMSTask buildDmsTask(JsonNode jsTask, boolean isFullVersion, DMSUser pDMSUser) {
        List<DMSTaskAction> availableActions = new ArrayList<>();
        String taskName = getValueFromJson(jsTask, "actionName", "action", "name");
        String idTask = getValueFromJson(jsTask, "idTask");
        String workflowID = getValueFromJson(jsTask, "id_workflow", "idWorkflow");
        String workflowIDTask = getValueFromJson(jsTask, "id_workflow_task", "idWorkflowTask");
        // The workflow id is used as the workflow name, since no name field is read from the
        // reply.
        String workflowName = workflowID;
        String taskStatusValue = getValueFromJson(jsTask, "status");
        String idDocument = getValueFromJson(jsTask, "idDocument");
        String messageOK = isFullVersion ? getValueFromJson(jsTask, "msgOk") : null;
        String messageKO = isFullVersion ? getValueFromJson(jsTask, "msgKo") : null;
        JsonNode jsAvailableActionList = jsTask.findValue("availableActions");
        // Actions are parsed only for list entries; values that fromDMSValue does not recognize
        // come back null and are skipped.
        if (!isFullVersion && jsAvailableActionList != null && jsAvailableActionList.isArray()) {
            Iterator<JsonNode> jsonIterator = jsAvailableActionList.elements();
            while (jsonIterator.hasNext()) {
                JsonNode jsAvailableAction = jsonIterator.next();
                DMSTaskAction action = DMSTaskAction.fromDMSValue(jsAvailableAction.asText());
                if (action != null) {
                    availableActions.add(action);
                }
            }
        }
        // The config id and user id come from the user, not from the reply.
        return new DMSTask(workflowIDTask, workflowName, workflowID, pDMSUser.getIdDMSConfig(), taskName, TaskStatus.getFromValue(taskStatusValue), idDocument, messageOK, messageKO, idTask, pDMSUser.getIdString(), availableActions);
    }

    @Override
    public List<DocumentBean> filtrerDocumentBeanFromTaskID(List<DocumentBean> filteredDocument, String taskID, DMSUser dmsUser) {
        // A null, empty or "_" task id means no filter, and the input list is returned as is, null
        // included. Otherwise a document is kept when any of its DMS outputs has a task for this
        // user with that idWorkflowTask.
        if (filteredDocument != null && taskID != null && !taskID.equals("") && !taskID.equals("_"))
            return filteredDocument.stream()
                    .filter(f -> f.getDocumentOutputs() != null)
                    .filter(f -> f.getDocumentOutputs().getOutputByClass(DocumentOutputDMS.class).stream()
                            .anyMatch(o -> {
                                DMSTask tempTask = o.getTask(dmsUser);
                                return tempTask != null && taskID.equals(tempTask.getIdWorkflowTask());
                            }))
                    .collect(Collectors.toList());

        return filteredDocument;
    }

    @Override
    public DMSTaskValidation handleExternTaskValidation(OBUser user, DMSTaskValidation dmsTaskValidation) {
        DMSTaskValidation result = null;

        // Acts only for a DMSUser with a validation that names a task; any other input returns
        // null without contacting the DMS.
        if (dmsTaskValidation != null && dmsTaskValidation.getIdTask() != null && user instanceof DMSUser) {
            DMSUser dmsUser = (DMSUser) user;

            // Both services are created before the DMS call, so they exist even when validation
            // fails.
            IDocumentBeanService documentBeanService = documentBeanServiceFactory.create(hostContext);
            AccountEntryDAO accountEntryDAO = accountEntryDAOFactory.create(hostContext);
            // Blocking: waits for the DMS execute call, up to the timeout applied in
            // validateTaskForDocument.
            result = validateTaskForDocument(dmsTaskValidation, dmsUser);

            // Local changes follow only a successful validation with no user action, the same case
            // in which validateTaskForDocument writes its log entry.
            if (result != null && result.getDmsTaskUserAction() == null) {
                DocumentBean bean = documentBeanService.getDocById(result.getIdBean());

                if (bean != null) {
                    // After a reject, if the user's setting asks for it, the document's current
                    // account entry is deleted first and then the document is put in the trash
                    // with DELETE_AFTER_REJECTION. In every other case the external task is
                    // cleared from the outputs and the bean is saved.
                    if (dmsUser.isDeleteDocAfterReject() && !dmsTaskValidation.getValidateTask()) {
                        accountEntryDAO.deleteCurrentAccountEntryByDocummentBean(bean.getIdString());
                        documentBeanService.putInTrash(bean, DocumentState.DELETE_AFTER_REJECTION, dmsUser);
                    } else {
                        bean.getDocumentOutputs().resetExternalTask(dmsTaskValidation.getIdTask());
                        documentBeanService.saveDocumentBean(bean);
                    }
                }
            }

        }


        // Holds the validation built from the DMS reply, or null when nothing was executed or the
        // call failed.
        return result;
    }



}
