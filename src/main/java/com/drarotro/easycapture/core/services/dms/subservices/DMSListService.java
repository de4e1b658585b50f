/*
 * Reads and updates the value lists held by a remote DMS through its "/filing/ws/list" HTTP
 * endpoints, and fills those lists with third-party names from local storage. Reads come in a
 * blocking form (getDMSLists and the private getDMSList), which waits up to timeoutSend
 * milliseconds, and in an asynchronous form (the public getDMSList and loadDMSTypeLists), which
 * returns a CompletionStage. The synchronizeList entry points each build a map from DMS config to
 * mapping items and pass it to privSynchronizeList. That method claims the shared progression
 * indicator and sends the work to the capture actor as a DMSCommand. For each item, editList
 * fetches the current list, works out which names to add and remove, and sends them in chunks of
 * maxItemsOfBulkOperation through sendList.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.dms.DMSCommand;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.CaptureItem;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.list.DMSList;
import com.drarotro.easycapture.core.model.output.dms.list.DMSListMappingItem;
import com.drarotro.easycapture.core.model.output.dms.list.DMSListValue;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataList;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.ADMSService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSRequest;
import play.libs.ws.WSResponse;

/**
 * Get and set dms ressource list (value list for metadatas)
 */
public class DMSListService extends ADMSService implements IDMSListService {
    /**
     * Used by getCaptureItems to offer one capture item per third-party type.
     */
    private final ThirdPartTypeDAOFactory partTypeDAOFactory;
    /**
     * Loads the third parts whose names become list values during synchronization.
     */
    private final ThirdPartDAOFactory thirdPartDAOFactory;
    /**
     * Runs the synchronization work, so privSynchronizeList returns as soon as the command is
     * sent.
     */
    private final ActorRef<OBCommand> captureActorSystem;

    /**
     * Create a new dms communication service
     *
     * @param configuration      Application configuration
     * @param pWSClient          WS client
     */
    @Inject
    public DMSListService(OBConfiguration configuration, WSClient pWSClient, ThirdPartTypeDAOFactory partTypeDAOFactory, ThirdPartDAOFactory thirdPartDAOFactory, ActorRef<OBCommand> pCaptureActorSystem, AppInformationDAOFactory pAppInformationDAOFactory, IMessagesI18nFactory pMessageI18n, DMSConfigDAOFactory pDMSConfigDAOFactory, ILogServiceFactory pLogServiceFactory,
                           @Assisted HostContext pHostContext,
                           @Assisted List<DMSConfig> pDMSConfig) {
        // ProgressionIndicatorType.DmsList selects the progression indicator that
        // privSynchronizeList claims, counts against and terminates.
        super(configuration, pHostContext, new OBLogger(DMSListService.class, pHostContext), pWSClient, pAppInformationDAOFactory, pLogServiceFactory, pMessageI18n, pDMSConfigDAOFactory, ProgressionIndicatorType.DmsList);
        initDMSConfig(pDMSConfig);
        this.captureActorSystem = pCaptureActorSystem;
        this.partTypeDAOFactory = partTypeDAOFactory;
        this.thirdPartDAOFactory = thirdPartDAOFactory;
    }

    /**
     * Get All DMS lists from id dmsConfigID
     *
     * @param dmsConfigID DMS config ID
     * @return All DMS lists from the ID dmsConfigID, an empty list otherwise
     */
    @Override
    public List<DMSList> getDMSLists(final String dmsConfigID, final boolean loadElements) {
        try {
            // A null request ends the call with an empty list and sends nothing.
            final WSRequest request = this.getWSV3DMSRequest("/filing/ws/list", dmsConfigID);
            if (request == null) {
                return Collections.emptyList();
            }
            final CompletionStage<WSResponse> home = request.get();
            // Blocks for up to timeoutSend milliseconds; a timeout is caught below and also ends
            // in an empty list.
            final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);

            final List<DMSList> dmsLists = new ArrayList<>();
            // A 200 whose body is not a JSON array still yields an empty list, with nothing
            // logged.
            if (wsResponse.getStatus() == HttpURLConnection.HTTP_OK) {
                final JsonNode responseJson = wsResponse.asJson();
                if (responseJson != null && responseJson.isArray()) {
                    final ArrayNode jsonAll = (ArrayNode) responseJson;
                    for (final JsonNode jsonListObj : jsonAll) {
                        // Entries without an id parse to null and are dropped; with loadElements
                        // false, each list comes back with no values.
                        final DMSList dmsList = this.parseList(jsonListObj, loadElements);
                        if (dmsList != null) {
                            dmsLists.add(dmsList);
                        }
                    }
                }
            } else {
                this.logDMSErrorResponse(wsResponse, "Unable to get DMS lists");
            }
            return dmsLists;
        } catch (final Exception e) {
            // Timeouts, interruptions and parse errors all end here, so the caller cannot tell a
            // failure from a DMS that has no lists.
            this.logger.error("Unable to get DMS lists", e);
        }
        return Collections.emptyList();
    }

    @Override
    public CompletionStage<DMSType> loadDMSTypeLists(final String dmsConfigID, final DMSType dmsType) {
        return this.loadDMSTypeLists(this.getDmsConfig(dmsConfigID), dmsType);
    }

    /**
     * Mutates the given DMSType in place, setting values on its list metadatas, and completes with
     * that same instance.
     */
    public CompletionStage<DMSType> loadDMSTypeLists(final DMSConfig dmsConfig, final DMSType dmsType) {
        if (dmsType != null && dmsType.getMetadatas() != null) {
            // Only DMSMetadataList metadatas take values; other metadata kinds are left untouched.
            final List<DMSMetadataList> metadatasList = dmsType.getMetadatas().stream().filter(m -> m instanceof DMSMetadataList).map(m -> (DMSMetadataList) m).toList();

            if (metadatasList.isEmpty()) {
                return CompletableFuture.completedFuture(dmsType);
            }

            // distinct sends one request per list id; for example, metadatas on lists A, A and B
            // cause two requests, not three.
            final List<CompletableFuture<DMSList>> stageList = metadatasList.stream().map(DMSMetadataList::getDmsIDList).distinct().map(dmsIDList -> this.getDMSList(dmsConfig.getIdString(), dmsIDList).toCompletableFuture()).toList();

            // allOf fails if any fetch fails, so the returned stage fails too; join in the
            // callback does not block because every future has already completed.
            return CompletableFuture.allOf(stageList.toArray(new CompletableFuture[0])).thenApply(unused -> {
                // Each fetched list is matched back to its metadatas by id, and only the value
                // names are copied. Lists that came back null leave their metadatas' values
                // unchanged.
                stageList.stream().map(CompletableFuture::join).filter(Objects::nonNull).forEach(dmsList -> metadatasList.stream().filter(ml -> ml.getDmsIDList().equals(dmsList.getId())).forEach(ml -> ml.setValues(dmsList.getValues().stream().map(DMSListValue::getName).toList())));
                return dmsType;
            });
        }
        // A null type, or one with no metadatas, completes at once with the input unchanged.
        return CompletableFuture.completedFuture(dmsType);
    }

    @Override
    public CompletionStage<DMSList> getDMSList(final String dmsConfigID, final String idList) {
        if (idList != null && !idList.isEmpty()) {
            return this.getWSV3DMSRequest("/filing/ws/list/" + idList, dmsConfigID).get().thenApply(response -> {
                if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                    final JsonNode responseJson = response.asJson();
                    if (responseJson != null) {
                        return this.parseList(responseJson, true);
                    }
                } else {
                    this.logDMSErrorResponse(response, "Unable to get DMS lists");
                }
                return null;
            });
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Blocking variant used by editList. Every failure returns null, which editList treats as an
     * unknown list and does not edit.
     */
    private DMSList getDMSList(final DMSConfig dmsConfig, final String idList, final boolean loadElements) {
        if (dmsConfig != null && idList != null && !idList.isEmpty()) {
            try {
                final WSResponse wsResponse = this.getWSV3DMSRequest("/filing/ws/list/" + idList, dmsConfig.getIdString()).get().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
                if (wsResponse.getStatus() == HttpURLConnection.HTTP_OK) {
                    return this.parseList(wsResponse.asJson(), loadElements);
                }
                this.logDMSErrorResponse(wsResponse, "Unable to get DMS list " + idList);
            } catch (final Exception e) {
                this.logger.error("Unable to get DMS list " + idList, e);
            }
        }
        return null;
    }

    @Override
    public void synchronizeList(final String dmsConfigID, final List<DMSListMappingItem> items, final boolean deleteOldValues, final OBUser pUser, final String pSessionsID) throws OBAlreadyProcessingException {
        final DMSConfig dmsConfig = this.getDmsConfig(dmsConfigID);

        if (dmsConfig == null) {
            return;
        }

        if (items == null || items.isEmpty()) { // All
            this.synchronizeList(dmsConfig, deleteOldValues, pUser, pSessionsID);
        } else {
            final Map<DMSConfig, List<DMSListMappingItem>> lists = new java.util.HashMap<>();
            lists.put(dmsConfig, items);
            this.privSynchronizeList(lists, deleteOldValues, pUser, pSessionsID);
        }
    }

    @Override
    public void synchronizeList(final CaptureItem.CaptureType captureType, final boolean deleteOldValues, final OBUser pUser, final String pSessionsID) throws OBAlreadyProcessingException {
        if (this.getDmsConfigs() == null) {
            return;
        }

        final Map<DMSConfig, List<DMSListMappingItem>> lists = this.getDmsConfigs().
                stream().
                filter(dc -> dc.getDmsListMapping() != null && dc.getDmsListMapping().getDmsListMappingItems() != null && !dc.getDmsListMapping().getDmsListMappingItems().isEmpty()).
                collect(Collectors.toMap(dc -> dc, dc -> dc.getDmsListMapping().getDmsListMappingItems().stream().filter(i -> i != null && i.getCaptureItem() != null && i.getCaptureItem().getType() == captureType).collect(Collectors.toList())));

        this.privSynchronizeList(lists, deleteOldValues, pUser, pSessionsID);
    }

    /**
     * Uses every mapping item of the config. An empty item list still claims the indicator, so it
     * starts and then terminates with no work.
     */
    private void synchronizeList(final DMSConfig dmsConfig, final boolean deleteOldValues, final OBUser pUser, final String pSessionsID) throws OBAlreadyProcessingException {
        if (dmsConfig.getDmsListMapping() == null || dmsConfig.getDmsListMapping().getDmsListMappingItems() == null) {
            return;
        }

        final Map<DMSConfig, List<DMSListMappingItem>> lists = new HashMap<>();
        lists.put(dmsConfig, dmsConfig.getDmsListMapping().getDmsListMappingItems());
        this.privSynchronizeList(lists, deleteOldValues, pUser, pSessionsID);
    }

    private void privSynchronizeList(final Map<DMSConfig, List<DMSListMappingItem>> items, final boolean deleteOldValues, final OBUser pUser, final String pSessionsID) throws OBAlreadyProcessingException {
        // start() returns false while another synchronization holds the indicator. The request is
        // rejected, not queued, so only one runs at a time.
        if (!this.getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing list synchronization change");
        }
        this.getProgressionIndicator().setUserSessionID(pSessionsID);
        // For example, two configs with 3 and 2 items give a maximum of 5, and each item processed
        // below increments the count once.
        this.getProgressionIndicator().setMaxItems(items.values().stream().mapToInt(List::size).sum()); // Compute the number of items to processed
        this.getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);

        // tell returns immediately, so callers see progress only through the indicator, never
        // through this method's return.
        this.captureActorSystem.tell(new DMSCommand(this.hostContext, () -> {
            // Items run one after another inside the command, and terminate is called only after
            // the last one.
            items.forEach((dc, i) -> i.forEach(m -> this.privSynchronizeList(dc, m, deleteOldValues)));
            this.getProgressionIndicator().terminate();
        }));
    }

    /**
     * Only THIRDPART capture items change the DMS; items of other types just advance the progress
     * count.
     */
    private void privSynchronizeList(final DMSConfig dmsConfig, final DMSListMappingItem dmsListMappingItem, final boolean deleteOldValues) {
        try {
            if (dmsListMappingItem.getCaptureItem().getType() == CaptureItem.CaptureType.THIRDPART) {
                // The capture item id is a third-party type id, as built by getCaptureItems, so
                // the names of all third parts of that type become the list's values.
                final Iterable<ThirdPart> thirdParts = this.thirdPartDAOFactory.create(this.hostContext).getThirdParts(null, null, -1, null, Collections.singletonList(dmsListMappingItem.getCaptureItem().getId()), -1, null);
                // New values carry a null id because editList compares by name; removal uses the
                // DMS-side values, which do carry ids.
                final List<DMSListValue> dmsListValues = Streams.stream(thirdParts).map(t -> new DMSListValue(null, t.getName())).collect(Collectors.toList());
                final DMSList newDMSList = new DMSList(dmsListMappingItem.getDmsList().getId(), dmsListMappingItem.getDmsList().getName(), dmsListValues);
                this.editList(dmsConfig, newDMSList, deleteOldValues);
            }
        } catch (final Exception e) {
            this.logger.error("Can not synchronize DMS list", e);
        }
        // Runs even after a skip or an error, so the current count always reaches the maximum set
        // earlier.
        this.getProgressionIndicator().incrementCurrent();
    }

    @Override
    public List<CaptureItem> getCaptureItems() {
        // Builds each item from a third-party type's id and name; these ids are what
        // privSynchronizeList later uses to select third parts.
        final List<CaptureItem> captureItems = new ArrayList<>();

        this.partTypeDAOFactory.create(this.hostContext).getAll().forEach(t -> captureItems.add(new CaptureItem(CaptureItem.CaptureType.THIRDPART, t.getIdString(), t.getName())));
        return captureItems;
    }

    /**
     * Returns true once the DMS list holds the new names. An empty set of new values returns false
     * before any deletion, so an empty source never clears a DMS list.
     */
    private boolean editList(final DMSConfig dmsConfig, final DMSList dmsList, final boolean deleteOldValues) {
        if (dmsList == null || dmsList.getId() == null || dmsList.getId().isEmpty() || dmsList.getValues() == null || dmsList.getValues().isEmpty()) {
            return false;
        }
        // Fetched with values included, so the comparison below sees every current name.
        final DMSList actualDMSList = this.getDMSList(dmsConfig, dmsList.getId(), true);

        if (actualDMSList == null) {
            return false;
        }

        final List<DMSListValue> dmsValues = actualDMSList.getValues() != null ? actualDMSList.getValues() : Collections.emptyList();
        final List<DMSListValue> newValues = dmsList.getValues() != null ? dmsList.getValues() : Collections.emptyList();

        // Names are compared with hasSameName; for example, DMS values [A, B] and new values [B,
        // C] give [C] to add.
        final List<String> valuesToAdd = newValues.stream().filter(v -> dmsValues.stream().noneMatch(v1 -> v1.hasSameName(v))).map(DMSListValue::getName).collect(Collectors.toList());

        // Additions go first. If an add chunk fails, the method returns false and removal is
        // skipped.
        if (!valuesToAdd.isEmpty() && !this.sendList(valuesToAdd, subList -> this.saveListItems(dmsConfig.getIdString(), dmsList.getId(), subList))) {
            return false;
        }

        if (deleteOldValues) {
            // value in dmsValues and not in newValues, need to be deleted
            final List<DMSListValue> valuesToRemove = dmsValues.stream().filter(v -> newValues.stream().noneMatch(v1 -> v1.hasSameName(v))).collect(Collectors.toList());
            // Continuing the example, [A] is removed, sent by its DMS value id. Adds already sent
            // stay in place even when removal fails.
            return valuesToRemove.isEmpty() || this.sendList(valuesToRemove, subList -> this.removeListItems(dmsConfig.getIdString(), dmsList.getId(), subList));
        }

        return true;
    }

    /**
     * Passes elements to the predicate in chunks and stops at the first chunk that fails, leaving
     * earlier chunks applied. An empty list returns false, which is why callers check for
     * emptiness first.
     */
    private <T> boolean sendList(final List<T> elements, final Predicate<List<T>> predicate) {
        if (predicate == null || elements == null || elements.isEmpty()) {
            return false;
        }
        final int nbValues = elements.size();
        // maxItemsOfBulkOperation must be positive. With 250 elements and a bulk size of 100, the
        // chunks are [0,100), [100,200) and [200,250).
        for (int i = 0; i < nbValues; i = i + this.maxItemsOfBulkOperation) {
            if (!predicate.test(elements.subList(i, Math.min(nbValues, i + this.maxItemsOfBulkOperation)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a PUT with the names as a JSON array. Only a 200 or 204 counts as success; empty
     * arguments or a null request return false with no call made.
     */
    private boolean saveListItems(final String dmsConfigID, final String dmsListID, final List<String> dmsListValues) {
        if (dmsListID != null && !dmsListID.isEmpty() && dmsListValues != null && !dmsListValues.isEmpty()) {
            try {
                final WSRequest request = this.getWSV3DMSRequest("/filing/ws/list/" + dmsListID + "/value", dmsConfigID);
                if (request == null) {
                    return false;
                }
                final CompletionStage<WSResponse> home = request.put(Json.toJson(dmsListValues));
                final WSResponse wsResponse = home.toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
                if (wsResponse.getStatus() == HttpURLConnection.HTTP_OK || wsResponse.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    return true;

                }
                this.logDMSErrorResponse(wsResponse, "Unable to save list items");
            } catch (final Exception e) {
                this.logger.error("Unable to save list items", e);
            }
        }

        return false;
    }

    /**
     * Sends a DELETE whose JSON body lists the value ids, so values without an id cannot be
     * removed this way.
     */
    private boolean removeListItems(final String dmsConfigID, final String dmsListID, final List<DMSListValue> dmsListValues) {
        if (dmsListID != null && !dmsListID.isEmpty() && dmsListValues != null && !dmsListValues.isEmpty()) {
            try {
                final String url = "/filing/ws/list/" + dmsListID + "/values";
                this.logger.debug("deletes value => " + url);
                final WSRequest request = this.getWSV3DMSRequest(url, dmsConfigID);
                if (request == null) {
                    return false;
                }
                // With redirects disabled, a 3xx reply is not followed and counts as a failure.
                final WSResponse wsResponse = request.setFollowRedirects(false).setBody(Json.toJson(dmsListValues.stream().map(DMSListValue::getId).collect(Collectors.toList()))).delete().toCompletableFuture().get(this.timeoutSend, TimeUnit.MILLISECONDS);
                // Like saveListItems, only a 200 or 204 counts as success.
                if (wsResponse.getStatus() == HttpURLConnection.HTTP_OK || wsResponse.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    return true;

                }
                this.logDMSErrorResponse(wsResponse, "Unable to remove list items" + dmsListID);
            } catch (final Exception e) {
                this.logger.error("Unable to remove list items " + dmsListID, e);
            }
        }

        return false;
    }

    private DMSList parseList(final JsonNode jsonListObj, final boolean loadElements) {
        // findValue returns the first "id" field found in this node or its descendants; asText
        // gives an empty string rather than null for a present node, so an empty id is what
        // rejects an entry.
        final String id = jsonListObj.findValue("id").asText();

        if (id != null && !id.isEmpty()) {
            final ArrayList<DMSListValue> values = new ArrayList<>();

            // Without loadElements, values stay empty even when the JSON contains them.
            if (loadElements) {
                final JsonNode jsonValues = jsonListObj.findValue("values");
                if (jsonValues != null && jsonValues.isArray()) {
                    final ArrayNode jsonValuesArray = (ArrayNode) jsonValues;
                    for (final JsonNode jsonValue : jsonValuesArray) {
                        final DMSListValue value = this.parseListValue(jsonValue);
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
            }
            return new DMSList(id, jsonListObj.findValue("name").asText(), values);
        }
        return null;
    }

    private DMSListValue parseListValue(final JsonNode jsonValue) {
        // Values without an id are dropped, because removeListItems needs ids to delete values.
        final String id = jsonValue.findValue("id").asText();

        if (id != null && !id.isEmpty()) {
            return new DMSListValue(id, jsonValue.findValue("name").asText());
        }
        return null;
    }
}
