/*
 * Loads the users and groups of each configured DMS, along with the user/group metadata that
 * template indexes point to. It keeps one filtered access list per DMSUserGroupConfig in the
 * host's DMS context and uses those lists to fill user/group index values of captured documents.
 * Refreshes go through refreshUserGroupConfigs, which fetches users and groups once per DMS config
 * ID and metadata once per config, then stores each built list with refreshDMSAccess. Readers use
 * getDMSUserGroupLists, which refreshes only configs that have no stored list and then reads the
 * context. That context is the state both paths share, and web service failures end as empty
 * lists.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.dms.DMSCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexDMSUserGroup;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupConfig;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupList;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DMSUserGroupIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataUserGroup;
import com.drarotro.easycapture.core.model.output.dms.usergroup.ARawDMSAccess;
import com.drarotro.easycapture.core.model.output.dms.usergroup.ARawDMSAccessFactory;
import com.drarotro.easycapture.core.model.output.dms.usergroup.RawCurrentDMSUser;
import com.drarotro.easycapture.core.model.output.dms.usergroup.RawDMSGroup;
import com.drarotro.easycapture.core.model.output.dms.usergroup.RawDMSUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.ADMSService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.pekko.actor.typed.ActorRef;

import play.libs.ws.WSClient;

/**
 * Created per host context by assisted injection, with the DMS config list given at creation.
 */
public class DMSUserGroupService extends ADMSService implements IDMSUserGroupService {

    /**
     * Receives DMSCommand messages, so a refresh can be queued without the caller waiting for it.
     */
    private final ActorRef<OBCommand> actorSystem;


    /**
     * Built for this host context in the constructor; its templates are the source of every config
     * that refreshUsersGroups considers.
     */
    private final TemplateIndexDao templateIndexDao;
    /**
     * A new type service is created from it at each refreshUserGroupConfigs call, to fetch
     * metadata.
     */
    private final IDMSTypeServiceFactory typeServiceFactory;

    @Inject
    public DMSUserGroupService(OBConfiguration configuration, WSClient wSClient, AppInformationDAOFactory pAppInformationDAOFactory,
                               ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory pMessagesI18nFactory, DMSConfigDAOFactory pDMSConfigDAOFactory,
                               TemplateIndexDaoFactory pTemplateIndexDAOFactory, IDMSTypeServiceFactory typeServiceFactory, ActorRef<OBCommand> actorSystem,
                               @Assisted HostContext pHostContext, @Assisted List<DMSConfig> pDMSConfig) {
        super(configuration, pHostContext, new OBLogger(DMSUserGroupService.class, pHostContext), wSClient, pAppInformationDAOFactory, pLogServiceFactory,
                pMessagesI18nFactory, pDMSConfigDAOFactory, ProgressionIndicatorType.DmsGeneric);


        initDMSConfig(pDMSConfig);
        this.templateIndexDao = pTemplateIndexDAOFactory.create(pHostContext);
        this.actorSystem = actorSystem;
        this.typeServiceFactory = typeServiceFactory;
    }


    /**
     * Wraps refreshUsersGroups in a DMSCommand for the actor; the caller gets no stage back and
     * does not see whether the refresh succeeds.
     */
    @Override
    public void startRrefreshUsersGroups(boolean pForceRefresh) {
        this.actorSystem.tell(new DMSCommand(this.hostContext, () -> refreshUsersGroups(pForceRefresh)));
    }

    @Override
    public CompletionStage<Void> refreshUsersGroups(boolean pForceRefresh) {
        // Takes every distinct non-empty config from all templates. Without pForceRefresh, only
        // the configs the DMS context reports through isDMSUserGroupWasted are refreshed, and an
        // empty selection completes at once.
        List<DMSUserGroupConfig> dmsUserGroupConfigToRefresh = this.getGenericDMSUserGroupConfigs().filter(dc -> pForceRefresh || hostContext.getDmsContext().isDMSUserGroupWasted(dc)).toList();

        return refreshUserGroupConfigs(dmsUserGroupConfigToRefresh);
    }

    /**
     * Ask a refresh of {@link DMSUserGroupConfig list} which need to be refresh and return a map link to the {@link DMSUserGroupList}.
     */
    public CompletableFuture<Map<DMSUserGroupConfig, DMSUserGroupList>> getDMSUserGroupLists(List<DMSUserGroupConfig> dmsUserGroupConfigs) {
        if (dmsUserGroupConfigs == null || dmsUserGroupConfigs.isEmpty()) {
            return CompletableFuture.completedFuture(Map.of());
        }

        // Only configs with no stored access list are fetched; configs already stored are read as
        // they are, whatever their isDMSUserGroupWasted state.
        List<DMSUserGroupConfig> missingDMSUserGroup = dmsUserGroupConfigs.stream().filter(c -> hostContext.getDmsContext().getDmsAccess(c) == null).toList();
        // Runs after the refresh and reads every requested config back from the DMS context.
        // distinct is needed because Collectors.toMap throws on duplicate keys, for example when
        // two indexes share one config.
        return this.refreshUserGroupConfigs(missingDMSUserGroup).thenApply(unused ->
                dmsUserGroupConfigs.stream().distinct().collect(Collectors.toMap(c -> c, c -> hostContext.getDmsContext().getDmsAccess(c)))
        );
    }


    @Override
    public CompletableFuture<FlatDocumentIndexes> manageUserGroupInterpretation(final FlatDocumentIndexes indexes, final Template template, OBUser user) {
        // Nothing to interpret, so the indexes are returned as given, including null.
        if (template == null || indexes == null) {
            return CompletableFuture.completedFuture(indexes);
        }

        // Only activated user/group indexes with a non-null, non-empty config take part, and all
        // their configs go to getDMSUserGroupLists in a single call.
        List<DocIndexDMSUserGroup> userGroupIndexes = template.getActivatedByClass(DocIndexDMSUserGroup.class).stream().filter(idx -> idx.getDmsUserGroupConfig() != null && !idx.getDmsUserGroupConfig().isEmpty()).toList();
        // If the lists are not ready within timeoutSend milliseconds, orTimeout completes the
        // returned stage with a TimeoutException.
        return getDMSUserGroupLists(userGroupIndexes.stream().map(DocIndexDMSUserGroup::getDmsUserGroupConfig).toList()).thenApply(map -> {

            // Fills values in place on the same FlatDocumentIndexes object that is returned.
            userGroupIndexes.forEach(idx -> fillUserGroupValue(indexes, idx, map.get(idx.getDmsUserGroupConfig()),user));
            return indexes;
        }).orTimeout(this.timeoutSend, TimeUnit.MILLISECONDS);
    }

    private void fillUserGroupValue(FlatDocumentIndexes documentIndex, DocIndexDMSUserGroup index, DMSUserGroupList indexUserGroupList, OBUser user) {
        // Skips indexes whose config has no entry in the map built by getDMSUserGroupLists.
        if (index.getDmsUserGroupConfig() == null || indexUserGroupList == null) {
            return;
        }

        // One index ID can have several DMSUserGroupIndexInfo entries, and each one is filled
        // against the same list.
        documentIndex.getIndexInfosByID(index.getId(), DMSUserGroupIndexInfo.class).forEach(info -> fillUserGroupValue(info, indexUserGroupList,user));
    }

    /**
     * manage the value to set in userGroup information about last access
     *
     * @param indexInfo          current index information
     * @param indexUserGroupList usergroup list reference
     */
    private void fillUserGroupValue(DMSUserGroupIndexInfo indexInfo, DMSUserGroupList indexUserGroupList, OBUser user) {
        if (indexInfo.getLockValue()) {
            // nothing to do field has been locked
            return;
        }


        // By default, set by capture
        if (indexInfo.getValue() == null) {
            // Ensures a value holder exists, so the text checks and the default write below never
            // see null.
            indexInfo.setValue(new DetectionUnitSource());
        }
        // Existing text wins over the default. It is parsed with ARawDMSAccessFactory and matched
        // against the list by fillRawDMSAccess, and the result becomes the selected access.
        if (indexInfo.getValue().getText() != null && !indexInfo.getValue().getText().isEmpty()) {
            // text not empty we check if this entry differs in term of control value
            indexInfo.setSelectedRawDMSAccess(indexUserGroupList.fillRawDMSAccess(ARawDMSAccessFactory.create(indexInfo.getValue().getText())));
        } else {
            // Empty text means the list's default is applied; with no default, the text stays
            // empty and the selection is left unchanged.
            ARawDMSAccess defaultValue = indexUserGroupList.defaultDMSAccess();
            if (defaultValue != null) {
                // The generic current-user default is bound to the calling user only when that
                // user is a DMSUser; otherwise the generic default is written as it is.
                if (defaultValue instanceof RawCurrentDMSUser && user instanceof DMSUser dmsUser){
                    //we've change the defaultvalue for the user by the current
                    defaultValue = new RawCurrentDMSUser(dmsUser);
                }
                // The same DMS-format string is written both as the text and as the capture
                // proposal.
                String valueDMSFormat = defaultValue.toDMSFormat();
                indexInfo.getValue().setText(valueDMSFormat);
                indexInfo.getValue().setTextPropositionByCapture(valueDMSFormat);
                indexInfo.setSelectedRawDMSAccess(defaultValue);
            }
        }
    }

    private CompletableFuture<Void> refreshUserGroupConfigs(List<DMSUserGroupConfig> dmsUserGroupConfigToRefresh) {
        // A null or empty input completes immediately, without creating a type service.
        if (dmsUserGroupConfigToRefresh == null || dmsUserGroupConfigToRefresh.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }


        // Empty configs are dropped and duplicates merged before grouping by DMS config ID. For
        // example, configs A1 and A2 on DMS A plus B1 on DMS B give two groups, so users and
        // groups are fetched twice rather than three times.
        Map<String, List<DMSUserGroupConfig>> userGroupConfigs = dmsUserGroupConfigToRefresh.stream()
                .filter(c -> !c.isEmpty()).distinct().collect(Collectors.groupingBy(DMSUserGroupConfig::dmsConfigID));

        // Every config given was empty.
        if (userGroupConfigs.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        // One type service serves every metadata request of this call.
        IDMSTypeService typeService = this.typeServiceFactory.create(hostContext, getDmsConfigs());

        // Each DMS config ID yields one future. The per-config metadata map can use toMap because
        // the configs were made distinct above.
        List<CompletableFuture<Void>> completableFutures = userGroupConfigs.entrySet().stream()
                .map(es -> {
                    // build completableFuture on all users and group accesses of the dms
                    CompletableFuture<List<ARawDMSAccess>> userGroup = getUsersGroups(getDmsConfig(es.getKey())).toCompletableFuture();
                    // build the set of metadata information
                    Map<DMSUserGroupConfig, CompletableFuture<DMSMetadata>> metadata = es.getValue().stream().collect(Collectors.toMap(v -> v, v -> typeService.getDMSMetadata(getDmsConfig(v.dmsConfigID()), v.metadataID()).toCompletableFuture()));
                    // Waits for all metadata and for the user/group list, so the join calls return
                    // at once. Null metadata becomes a bare DMSMetadataUserGroup for its metadata
                    // ID. If any future fails, the build step is skipped and nothing is stored for
                    // this DMS ID.
                    return CompletableFuture.allOf(CompletableFuture.allOf(metadata.values().toArray(new CompletableFuture[0])), userGroup)
                            .thenAccept(unused -> builDMSUserGroupConfig(userGroup.join(), metadata.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, m -> m.getValue().join() != null ? m.getValue().join() : new DMSMetadataUserGroup(m.getKey().metadataID())))));
                }).toList();

        // Completes when every DMS group has been stored, or exceptionally if any group failed.
        return CompletableFuture.allOf(completableFutures.toArray(new CompletableFuture[0]));
    }

    private void builDMSUserGroupConfig(List<ARawDMSAccess> listRawDMSAccess, Map<DMSUserGroupConfig, DMSMetadata> metadatas) {
        // Each config of one DMS gets its own list, built from the same fetched users and groups
        // but filtered by that config's own metadata.
        metadatas.forEach((dmsUserGroupConfig, dmsMetadata) -> hostContext.getDmsContext().refreshDMSAccess(dmsUserGroupConfig, buildDMSUserGroupList(listRawDMSAccess, dmsMetadata)));
    }

    private DMSUserGroupList buildDMSUserGroupList(List<ARawDMSAccess> listRawDMSAccess, DMSMetadata dmsMetadata) {
        // Metadata of any other type gives an empty list with no default.
        if (!(dmsMetadata instanceof DMSMetadataUserGroup metadataUserGroup)) {
            return new DMSUserGroupList(null, Collections.emptyList());
        }

        List<ARawDMSAccess> list = null;
        // Metadata without restrictions keeps the fetched list itself.
        if (!metadataUserGroup.getHasRestrictedUsers()) {
            list = listRawDMSAccess;
        } else {
            // A group is kept if its ID is in the group restriction. A user is kept if its ID is
            // in the user restriction or any of its group IDs is in the group restriction, and any
            // other access type is dropped. Example: with groups [G1] and users [U2], U1 in G1, U2
            // and group G1 are kept, while U3 in G2 and group G2 are dropped.
            list = listRawDMSAccess.stream().filter(r -> {
                if (r instanceof RawDMSGroup rdmsGroup) {
                    return metadataUserGroup.getGroupRestriction().contains(rdmsGroup.getId());
                } else if (r instanceof RawDMSUser rdmsUser) {
                    return metadataUserGroup.getUserRestriction().contains(rdmsUser.getId()) ||
                            metadataUserGroup.getGroupRestriction().stream().anyMatch(gr -> rdmsUser.getGroupIds().contains(gr));
                } else {
                    return false;
                }
            }).toList();
        }

        ARawDMSAccess defaultValue = null;
        // The default is parsed from the metadata's default value. A current-user marker is kept
        // as parsed; any other kind is looked up by exact class and ID in the full fetched list,
        // not the restricted one, and is null when absent.
        ARawDMSAccess defaultDMSAccess = ARawDMSAccessFactory.create(metadataUserGroup.getDefaultValue());
        if (defaultDMSAccess != null) {
            if (defaultDMSAccess instanceof RawCurrentDMSUser){
                defaultValue = defaultDMSAccess;
            } else {
                defaultValue = listRawDMSAccess.stream().filter(r -> r.getClass().equals(defaultDMSAccess.getClass())).filter(r -> r.getId().equals(defaultDMSAccess.getId())).findFirst().orElse(null);
            }
        }

        return new DMSUserGroupList(defaultValue, list);
    }


    private Stream<DMSUserGroupConfig> getGenericDMSUserGroupConfigs() {
        // Scans every template from the DAO, so a config used by several indexes appears only
        // once.
        return Streams.stream(templateIndexDao.getAll()).flatMap(t -> t.getAllExtractorByClassPriv(DocIndexDMSUserGroup.class, false).stream())
                .map(DocIndexDMSUserGroup::getDmsUserGroupConfig).filter(Objects::nonNull).filter(c -> !c.isEmpty()).distinct();

    }

    private CompletionStage<List<ARawDMSAccess>> getUsersGroups(DMSConfig dmsConfig) {
        // An unknown DMS gives an empty list and sends no request.
        if (dmsConfig == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        // Users and groups are requested in parallel, and the combined list holds all users first,
        // then all groups.
        CompletableFuture<List<RawDMSUser>> dmsUsers = this.getDMSUsersAccess(dmsConfig.getIdString()).toCompletableFuture();
        CompletableFuture<List<RawDMSGroup>> dmsGroup = this.getDMSGroupsAccess(dmsConfig).toCompletableFuture();
        return CompletableFuture.allOf(dmsUsers, dmsGroup).thenApply(unsued -> {
            List<ARawDMSAccess> dmsAccess = new ArrayList<>(dmsUsers.join());
            dmsAccess.addAll(dmsGroup.join());
            return dmsAccess;
        });
    }


    /* SEVERAL FUNCTIONS TO GET USERS OR GROUPS */

    /**
     * Return every users. You shoud use it with caution in term of HEAP SIZE
     */
    @Override
    public CompletionStage<List<DMSUser>> getDMSUsers(String dmsConfigID) {
        // Reads the username, email and idUser fields of each result; entries with an empty
        // username or idUser are skipped.
        return this.getDMSUsers(dmsConfigID, (jsonNode -> {
            String userDMSName = jsonNode.get("username").asText();
            String userDMSEmail = jsonNode.get("email").asText();
            String idUser = jsonNode.get("idUser").asText();
            if (userDMSName != null && !userDMSName.isEmpty() && idUser != null && !idUser.isEmpty()) {
                return Optional.of(new DMSUser(idUser, "", null, dmsConfigID, userDMSName, userDMSEmail));
            } else {
                return Optional.empty();
            }
        }));
    }

    /**
     * Return every user.
     */


    private CompletionStage<List<RawDMSUser>> getDMSUsersAccess(String dmsConfigID) {
        return this.getDMSUsers(dmsConfigID, (jsonNode -> {
            // Missing fields are read as null here.
            String idUser = jsonNode.get("idUser") != null ? jsonNode.get("idUser").asText() : null;
            // The full name is preferred, falling back to the username when the full name is
            // missing or empty.
            String userDMSName = jsonNode.get("fullname") != null ? jsonNode.get("fullname").asText() : null;
            if (userDMSName == null || userDMSName.isEmpty()) {
                userDMSName = jsonNode.get("username") != null ? jsonNode.get("username").asText() : null;
            }

            if (userDMSName != null && !userDMSName.isEmpty() && idUser != null && !idUser.isEmpty()) {
                // findValues gathers every field named groups anywhere under this node. Each one
                // contributes its idGroup text, and nodes without an idGroup are dropped.
                List<String> groups = jsonNode.findValues("groups")
                        .stream()
                        .map(j -> j.get("idGroup") != null ? j.get("idGroup").asText() : null)
                        .filter(Objects::nonNull).toList();
                return Optional.of(new RawDMSUser(idUser, userDMSName, groups));
            } else {
                return Optional.empty();
            }
        }));
    }


    /**
     * GetDMSGroups.
     * It allows to have groupe in system to spot members of an user.
     */
    private CompletionStage<List<RawDMSGroup>> getDMSGroupsAccess(DMSConfig dmsConfig) {
        // Asks for up to 999999 groups in one page, then iterates the body's first results field,
        // with each item giving idGroup and fullname.
        return this.getWSV3DMSRequest("/groups/ws/groups?itemsPerPage=999999", dmsConfig).get().thenApplyAsync(wsResponse -> {
            if (wsResponse.getStatus() == 200) {
                JsonNode result = wsResponse.asJson() != null ? wsResponse.asJson().findValue("results") : null;
                if (result != null) {
                    return Streams.stream(result).map(i -> new RawDMSGroup(i.get("idGroup").asText(), i.get("fullname").asText()))
                            .toList();
                }
            } else {
                // A non-200 response is logged and produces an empty list.
                this.logDMSErrorResponse(wsResponse, "Unable to RawDMSGroup");
            }
            return Collections.<RawDMSGroup>emptyList();
        }).exceptionally(e -> {
            // Any failure, including one in the mapping above, is logged and checkConnexion is
            // called for the config. The result is an empty list, so the combined user/group
            // future still completes normally.
            this.logger.error("Get RawDMSGroup : ", e);
            checkConnexion(dmsConfig, true, false);
            return Collections.emptyList();
        });
    }

    /**
     * Shared fetch behind both user methods. pParser turns each result item into an optional value
     * and empty optionals are discarded, so one request serves both DMSUser and RawDMSUser.
     */
    private <T> CompletionStage<List<T>> getDMSUsers(String dmsConfigID, Function<JsonNode, Optional<T>> pParser) {
        DMSConfig dmsConfig = getDmsConfig(dmsConfigID);
        if (dmsConfig == null) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        // thenApplyAsync without an executor runs the parsing on the default async executor.
        return this.getWSV3DMSRequest("/users/ws/users?itemsPerPage=999999", dmsConfig).get().thenApplyAsync(
                wsResponse -> {
                    if (wsResponse.getStatus() == 200) {
                        JsonNode result = wsResponse.asJson() != null ? wsResponse.asJson().findValue("results") : null;
                        if (result != null) {
                            return Streams.stream(result)
                                    .map(pParser)
                                    .filter(Optional::isPresent).map(Optional::get)
                                    .toList();
                        }
                    } else {
                        this.logDMSErrorResponse(wsResponse, "Unable to getDMSUsers");
                    }
                    return Collections.<T>emptyList();
                }
        ).exceptionally(
                e -> {
                    this.logger.error("Get DMS Users : ", e);
                    // As with groups, an error becomes an empty list after checkConnexion, so
                    // callers cannot tell a failed fetch from a DMS with no users.
                    checkConnexion(dmsConfig, true, false);
                    return Collections.emptyList();
                }
        );

    }


}
