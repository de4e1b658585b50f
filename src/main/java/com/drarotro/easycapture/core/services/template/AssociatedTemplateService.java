/*
 * Keeps the per-buyer and per-third-party copies of templates that descend from one parent
 * template ID in step with the DetailTemplate links stored on Buyer and ThirdPart records, and
 * with their transcod values and keywords. Lookups fall back from third party to buyer to the raw
 * template ID. A third party with no copy of its own gets the buyer's template saved with a
 * cleared ID and linked to it. Create, edit and delete are split: a public send method sizes the
 * shared progression indicator (not for silent deletes) and tells the actor a TemplateCommand,
 * whose worker updates the records and advances the indicator.
 */
package com.drarotro.easycapture.core.services.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.template.TemplateCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexDMSUserGroup;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.SuggestedTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordService;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;

/**
 * AssociatedTemplateService : service managing OBTemplate
 */
public class AssociatedTemplateService extends ProgressionIndicatorService<ProgressionIndicator> implements IAssociatedTemplateService {

    /**
     * Holds the template records themselves; it and every other DAO or service field is created
     * once in the constructor for the same host context.
     */
    private final AssociatedTemplateDAO associatedTemplateDAO;

    private final DocumentTypeDAO documentTypeDAO;

    private final ThirdPartDAO thirdPartDAO;

    private final BuyerDAO buyerDAO;

    /**
     * The create, edit and delete workers are wrapped in TemplateCommand lambdas and passed to
     * this actor with tell, which returns without waiting for them.
     */
    private final ActorRef<OBCommand> asyncActor;

    private final ITemplateKeywordService templateKeywordService;

    private final ITranscodValueService transcodValueService;

    private final ILogService logService;

    private final IMessagesI18n messagesI18n;

    private final HostContext hostContext;

    /**
     * Guice passes the host context as the assisted argument. Each DAO and service is built from
     * its factory for that one context, while the actor reference is used as injected.
     */
    @Inject
    public AssociatedTemplateService(AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
                                     ThirdPartDAOFactory pThirdPartDAOFactory,
                                     BuyerDAOFactory pBuyerDAOFactory,
                                     DocumentTypeDAOFactory pDocumentTypeDAOFactory,
                                     ITemplateKeywordServiceFactory pTemplateKeywordServiceFactory,
                                     ITranscodValueServiceFactory pTranscodValueServiceFactory,
                                     ILogServiceFactory pLogServiceFactory,
                                     IMessagesI18nFactory pMessagesI18nFactory,
                                     ActorRef<OBCommand> captureActorManagerActorRef,
                                     @Assisted HostContext pHostContext) {

        // The base class gets the host context and the Template indicator type; every start,
        // increment and terminate call below goes through the indicator returned by
        // getProgressionIndicator().
        super(pHostContext, ProgressionIndicatorType.Template, ProgressionIndicator.class);

        this.hostContext = pHostContext;
        this.associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
        this.thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        this.buyerDAO = pBuyerDAOFactory.create(hostContext);
        this.asyncActor = captureActorManagerActorRef;
        this.templateKeywordService = pTemplateKeywordServiceFactory.create(hostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
        this.transcodValueService = pTranscodValueServiceFactory.create(hostContext);
        this.logService = pLogServiceFactory.create(hostContext);
        this.messagesI18n = pMessagesI18nFactory.create(hostContext);
    }

    @Override
    public Template loadTemplate(String parentTemplateID, Buyer buyer, ThirdPart thirdPart) {
        // A null or empty parent ID returns null before any DAO read.
        if (parentTemplateID == null || parentTemplateID.isEmpty()) {
            return null;
        }
        Template template = null;
        // The order is third party first (which may itself answer with the buyer's template), then
        // buyer, then the parent ID used directly as a template ID. For example, with a null
        // thirdPart and a buyer whose lookup gives null, the result is
        // getTemplateByID(parentTemplateID).
        if (thirdPart != null) {
            template = loadIndexesByThirdPart(thirdPart, parentTemplateID);
        }
        if (template == null && buyer != null) {
            template = loadIndexesByBuyer(buyer, parentTemplateID);
        }
        if (template == null) {
            template = getTemplateByID(parentTemplateID);
        }
        return template;
    }

    /**
     * Reads the third party and delegates; a null read makes the object overload return null.
     */
    @Override
    public Template loadIndexesByThirdPart(String pThirdPartID, String pParentID) {
        ThirdPart thirdPart = this.thirdPartDAO.getByID(pThirdPartID);
        return loadIndexesByThirdPart(thirdPart, pParentID);
    }

    @Override
    public Template loadIndexesByThirdPart(ThirdPart pThirdPart, String pParentID) {
        if (pThirdPart == null) {
            return null;
        }

        // The buyer's template for this parent is resolved first. When it is null or customised at
        // buyer level (CustomType.BUYER), it is returned as is and the third party's stored
        // template ID is never read.
        Template buyerTemplate = loadIndexesByBuyer(pThirdPart.getBuyerID(), pParentID);
        if (buyerTemplate == null || buyerTemplate.getCustomType() == CustomType.BUYER) {
            return buyerTemplate;
        }
        // Otherwise the third party's own copy is read through the template ID it stores for this
        // parent.
        Template result = associatedTemplateDAO.getByID(pThirdPart.getTemplateID(pParentID));
        if (result == null) {
            // No stored copy: the buyer is read again to get its child transcod flags. The
            // Template instance already loaded for the buyer is reused with its ID cleared, saved,
            // and linked to the third party, which is then saved. If the buyer is gone, result
            // stays null.
            Buyer buyer = this.buyerDAO.getByID(pThirdPart.getBuyerID());
            if (buyer != null) {
                result = buyerTemplate;
                result.setId(null);
                this.associatedTemplateDAO.save(result);
                pThirdPart.addAssociatedTemplate(new DetailTemplate(result, buyer.getTranscodExistForChild(result.getParentID())));
                this.thirdPartDAO.save(pThirdPart);
            }
        }
        // fillDMSList returns at once for null, so a null result passes through unchanged.
        this.fillDMSList(result);
        return result;
    }

    /**
     * Goes through getTemplateByID, so a found template also has its DMS user-group lists filled.
     */
    @Override
    public Template loadIndexesByBuyer(Buyer buyer, String pParentID) {
        if (buyer != null) {
            return this.getTemplateByID(buyer.getTemplateID(pParentID));
        }
        return null;
    }

    @Override
    public Template loadIndexesByBuyer(String buyerID, String pParentID) {
        // Null or empty buyer IDs skip the DAO read and give null.
        if (buyerID == null || buyerID.isEmpty()) {
            return null;
        }
        Buyer buyer = this.buyerDAO.getByID(buyerID);
        return loadIndexesByBuyer(buyer, pParentID);
    }

    @Override
    public Template getTemplateByID(String templateID) {
        // A null read stays null, because fillDMSList ignores null templates.
        Template result = this.associatedTemplateDAO.getByID(templateID);
        this.fillDMSList(result);
        return result;
    }

    @Override
    public Iterable<Template> getTemplateByParentID(String pParentID) {
        // Returns the DAO result as is; unlike getTemplateByID, no DMS lists are filled here.
        return associatedTemplateDAO.getTemplateByParentID(pParentID);
    }

    @Override
    public boolean isShared(String idTemplate) {
        // Null or empty IDs count as not shared without a query; otherwise the third-party DAO
        // decides.
        if (idTemplate == null || idTemplate.isEmpty()) {
            return false;
        }
        return this.thirdPartDAO.isSharedAssociatedTemplate(idTemplate);
    }

    @Override
    public List<SuggestedTemplate> getSuggestedTemplate(String thirdpartname, String pTemplateID, String idParentTemplate, OBUser user, int limit) {
        // suggestedTemplates and similarTemplate are parallel lists: the template ID at index i of
        // similarTemplate belongs to the suggestion at index i, which the indexOf lookup below
        // relies on.
        List<SuggestedTemplate> suggestedTemplates = new ArrayList<>();
        List<String> similarTemplate = new ArrayList<>();
        Iterator<ThirdPart> possibleSimilarThirdParts = this.thirdPartDAO.getAllSharableThirdPartsBySimilarName(thirdpartname, idParentTemplate, pTemplateID, null).iterator();

        // limit caps the number of distinct template IDs, not the number of third parties visited.
        // With limit 2 and third parties A→t1, B→t1, C→t2, D→t3, the loop stops after C with
        // suggestions t1 and t2, and t1 holds the context from A or B.
        while (possibleSimilarThirdParts.hasNext() && similarTemplate.size() < limit) {
            ThirdPart thirdPart = possibleSimilarThirdParts.next();
            // user must be non-null, as it is read for every third party visited. A buyer name is
            // shown only for buyers this user can access.
            boolean isNotAnonymous = user.canAccessBuyer(thirdPart.getBuyerID());
            String templateID = thirdPart.getTemplateID(idParentTemplate);

            // Third parties with no template for this parent are skipped and do not count toward
            // the limit.
            if (templateID == null) {
                continue;
            }
            if (!similarTemplate.contains(templateID)) {
                SuggestedTemplate suggestedTemplate = new SuggestedTemplate(templateID);
                if (isNotAnonymous) {
                    Buyer buyer = this.buyerDAO.getByID(thirdPart.getBuyerID());
                    if (buyer != null) {
                        suggestedTemplate.setSuggestedContext(buyer.getName());
                    }
                }
                // The suggested name comes only from the first third party seen with this template
                // ID.
                suggestedTemplate.setSuggestedName(thirdPart.getName());
                suggestedTemplates.add(suggestedTemplate);
                similarTemplate.add(templateID);
            } else {
                // Repeat template ID: a missing context is filled from the first accessible buyer.
                // Once a context is set, any later third party with the same ID marks the
                // suggestion as already shared, whether or not its buyer is accessible.
                int indexSimilar = similarTemplate.indexOf(templateID);
                SuggestedTemplate suggestedTemplate = suggestedTemplates.get(indexSimilar);
                if (suggestedTemplate.getSuggestedContext() == null) {
                    if (isNotAnonymous) {
                        Buyer buyer = this.buyerDAO.getByID(thirdPart.getBuyerID());
                        if (buyer != null) {
                            suggestedTemplate.setSuggestedContext(buyer.getName());
                        }
                    }
                } else {
                    suggestedTemplate.setAlreadyShared(true);
                }
            }

        }
        return suggestedTemplates;
    }

    @Override
    public String shareTemplate(String mainTemplateID, String templateToMerge) {
        // Null is returned, with nothing changed, when an ID is missing or the main template does
        // not exist. Otherwise the main template's ID is returned and templateToMerge is deleted.
        if (mainTemplateID == null || mainTemplateID.isEmpty() || templateToMerge == null || templateToMerge.isEmpty()) {
            return null;
        }
        Template mainTemplate = this.associatedTemplateDAO.getByID(mainTemplateID);
        if (mainTemplate == null) {
            return null;
        }
        String mainTemplateParentID = mainTemplate.getParentID();
        // Third parties on the main template are the sources. Those on templateToMerge are moved
        // onto the main template.
        Iterable<ThirdPart> sourceThirdParts = thirdPartDAO.getThirdPartAssociatedToTemplate(mainTemplateID);
        Iterable<ThirdPart> thirdPardToShare = thirdPartDAO.getThirdPartAssociatedToTemplate(templateToMerge);
        // sourceThirdParts is traversed three times: by this stream, by iterator() and by forEach
        // below.
        List<String> sourceThirdPartsID = Streams.stream(sourceThirdParts).map(ThirdPart::getIdString).collect(Collectors.toList());
        Iterator<ThirdPart> itThirdpart = sourceThirdParts.iterator();
        boolean alreadyShared = false;
        ThirdPart sourceThirdPart = null;
        // alreadyShared is true when two or more third parties use the main template. With exactly
        // one it is false, and with none sourceThirdPart stays null.
        if (itThirdpart.hasNext()) {
            sourceThirdPart = itThirdpart.next();
            // We check if main template is already shared by counting iteration
            alreadyShared = itThirdpart.hasNext();
        }
        // Re-saves the first source's own transcod values so that they list every source ID, and
        // returns that source's TranscodExist list object. With no source the list is empty.
        List<TranscodExist> transcodExists = sourceThirdPart != null ? buildOwnDetailTemplate(sourceThirdPart, mainTemplateParentID, sourceThirdPartsID) : Collections.emptyList();
        if (!alreadyShared) {
            // First sharing only: each source's detail for the parent merges these flags and is
            // saved. The detail is dereferenced without a check, so each source must hold one for
            // the parent.
            sourceThirdParts.forEach(f -> {
                DetailTemplate detailTemplateF = f.getDetailTemplateFromParentID(mainTemplateParentID);
                detailTemplateF.mergeTranscodExist(transcodExists);
                thirdPartDAO.save(f);
            });
        }
        // One DetailTemplate, holding the same transcodExists list object, is added to every third
        // party that is moved in.
        DetailTemplate detailTemplate = new DetailTemplate(mainTemplate, transcodExists);
        List<String> idsThirdpartShared = new ArrayList<>();

        thirdPardToShare.forEach(f -> {
            DetailTemplate detailTemplateTh = f.getDetailTemplateFromParentID(mainTemplateParentID);
            // For a moved third party that already had a detail for this parent, each flag's
            // account setting is overwritten with that third party's setting for the same
            // extractor, or NOBODY when it has none, just before it is saved.
            if (detailTemplateTh != null && detailTemplate.getTranscodExists() != null) {
                transcodExists.forEach(tN -> {
                    TranscodExist tCN = detailTemplateTh.getTranscodExistFromExtractor(tN.getIdExtractor());
                    if (tCN != null) {
                        tN.setAccountTranscodExist(tCN.getAccountTranscodExist());
                    } else {
                        tN.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.NOBODY);
                    }
                });
            }
            f.addAssociatedTemplate(detailTemplate);
            thirdPartDAO.save(f);
            idsThirdpartShared.add(f.getIdString());
        });
        if (!idsThirdpartShared.isEmpty()) {
            // Transcod values are removed for the parent and the first moved third party's ID
            // only.
            transcodValueService.removeByParentTemplateAndSource(mainTemplateParentID, idsThirdpartShared.get(0));
        }
        if (sourceThirdPart != null) {
            // With a single earlier source, its transcod values are copied for the moved IDs. When
            // the template was already shared, the moved IDs are added as sources of the existing
            // shared values.
            if (!alreadyShared) {
                copyTranscodFromThirdPart(sourceThirdPart, mainTemplate, idsThirdpartShared);
            } else {
                transcodValueService.addSharedSourceToTranscod(mainTemplateParentID, sourceThirdPart.getIdString(), idsThirdpartShared);
            }
        }
        // The merged template record is deleted only after every moved third party has been
        // repointed and saved.
        associatedTemplateDAO.delete(templateToMerge);
        return mainTemplate.getIdString();
    }

    /**
     * Build a list of detail template for sourceThirdpart and template
     *
     * @param sourceThirdPart source thirdpart
     * @param mainTemplateID  template id
     * @param thirdPartIDs    thirdpart's ID list
     * @return List of TranscodExist
     */
    private List<TranscodExist> buildOwnDetailTemplate(ThirdPart sourceThirdPart, String mainTemplateID, List<String> thirdPartIDs) {
        // Receives the parent template ID from shareTemplate and uses it both to find the detail
        // and as the template filter of the transcod search.
        DetailTemplate detailTemplate = sourceThirdPart.getDetailTemplateFromParentID(mainTemplateID);
        if (detailTemplate != null) {
            // Only extractors for which the detail reports its own transcod are handled. For each
            // one, every matching value of this third party is saved again with a cleared ID and
            // the full list of source IDs.
            List<String> extractorIDsChanged = detailTemplate.iGotMyOwnTranscod();
            extractorIDsChanged.forEach(eID -> {
                Iterable<TranscodValue> itTra = transcodValueService.getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.THIRDPART,
                        sourceThirdPart.getIdString(), mainTemplateID, eID, -1, -1);
                itTra.forEach(it -> {
                    it.setId(null);
                    it.setIdSources(thirdPartIDs);
                    transcodValueService.save(it);
                });
            });
            // Returns the detail's own list object, so the flag changes shareTemplate makes later
            // act on that object.
            return detailTemplate.getTranscodExists();
        }
        return Collections.emptyList();
    }

    /**
     * Copy transcod for thirdpart
     *
     * @param thirdpartSource thirdpart to copy from
     * @param template        the template
     * @param listIdsToAdd    an alement of List to add
     */
    private void copyTranscodFromThirdPart(ThirdPart thirdpartSource, Template template, List<String> listIdsToAdd) {
        DetailTemplate dT = thirdpartSource.getDetailTemplateFromParentID(template.getParentID());
        // Nothing is copied when the third party has no detail for the template's parent, or when
        // the template has no extractors.
        if (dT != null && template.getExtractors() != null) {
            // The set drops duplicates when the source IDs of found values are merged in. It lives
            // outside the loop, so it grows across extractors and later extractors also pass the
            // sources gathered for earlier ones.
            Set<String> idsToAdd = new HashSet<>(listIdsToAdd);
            template.getAllSimpleDocIndexExtractor().forEach(e -> {
                TranscodExist tE = dT.getTranscodExistFromExtractor(e.getId());
                // An extractor is copied only when its flag exists and is not NOBODY.
                boolean transcodExist = tE != null && (tE.getTranscodExist() != TranscodExist.FLAG_SOURCE.NOBODY);
                if (transcodExist) {
                    Iterable<TranscodValue> itTra = transcodValueService.getTranscodValuesLoopSearch(ATranscodValue.CONTEXT_SOURCE.THIRDPART,
                            thirdpartSource.getIdString(), template.getParentID(), e.getId(), -1, -1);
                    // iterator() is called twice: once to test for a value, and once to read the
                    // first value's source IDs, which are merged into the target list before the
                    // copy.
                    if (itTra.iterator().hasNext()) {
                        idsToAdd.addAll(itTra.iterator().next().getIdSources());
                        transcodValueService.copyTranscodFor(itTra, new ArrayList<>(idsToAdd));
                    }
                }
            });
        }
    }

    @Override
    public String unshareTemplate(String thirdPartID, String sharedTemplateID) {
        // Null is returned when either ID is missing or either record is not found.
        if (thirdPartID == null || thirdPartID.isEmpty() || sharedTemplateID == null || sharedTemplateID.isEmpty()) {
            return null;
        }
        ThirdPart thirdPart = thirdPartDAO.getByID(thirdPartID);
        Template unsharedTemplate = this.associatedTemplateDAO.getByID(sharedTemplateID);
        if (thirdPart != null && unsharedTemplate != null) {
            // The shared record is saved again with a cleared ID to give this third party its own
            // copy. The returned ID is the one the copy holds after that save, and the shared
            // record is not deleted here.
            unsharedTemplate.setId(null);
            associatedTemplateDAO.save(unsharedTemplate);
            transcodValueService.unSharedTranscodFor(thirdPart.getIdString(), unsharedTemplate.getParentID());
            DetailTemplate oldDetailTemplate = thirdPart.getDetailTemplateFromParentID(unsharedTemplate.getParentID());
            // The third party keeps its earlier transcod flags for this parent; with no earlier
            // detail it gets an empty list.
            List<TranscodExist> transcodExists = oldDetailTemplate != null ? oldDetailTemplate.getTranscodExists() : Collections.emptyList();

            thirdPart.addAssociatedTemplate(new DetailTemplate(unsharedTemplate, transcodExists));
            thirdPartDAO.save(thirdPart);
            return unsharedTemplate.getIdString();
        }

        return null;
    }

    @Override
    public void sendDelete(String buyerID, List<String> associatedTemplateID, boolean pSilently, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
        // Null arguments return before the indicator is touched.
        if (associatedTemplateID == null || buyerID == null) {
            return;
        }
        // Silent deletes neither claim nor update the indicator. Non-silent ones throw
        // OBAlreadyProcessingException when start() returns false.
        if (!pSilently) {
            if (!this.getProgressionIndicator().start()) {
                throw new OBAlreadyProcessingException("Already processing template change");
            }
            this.getProgressionIndicator().setUserSessionID(pSessionID);
            // The total starts at 3. For a buyer that is found, the worker later resets it to that
            // buyer's third-party count.
            this.getProgressionIndicator().setMaxItems(3L);
            this.getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        }
        this.asyncActor.tell(new TemplateCommand(this.hostContext, () -> delete(associatedTemplateID, buyerID, pUser, pSilently)));
    }

    /**
     * @param pAssociatedTemplateIDs associated template to delete
     * @param pBuyerID               buyer concerned by the deletion
     * @param pUser                  current editor user
     * @param pSilently              mode silent ?
     */
    private void delete(List<String> pAssociatedTemplateIDs, String pBuyerID, OBUser pUser, boolean pSilently) {
        // The literal CAPTURE_GENERIC_CONSTANT selects the application-wide case. Each listed ID
        // is used as a parent ID, and every stored copy with that parent is deleted.
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            pAssociatedTemplateIDs.forEach(t -> {
                        // The name of the first non-null copy is read before deletion so the log
                        // can show it. It is an empty string when there is none.
                        String tempName = Streams.stream(associatedTemplateDAO.getTemplateByParentID(t))
                                .filter(Objects::nonNull)
                                .map(Template::getName)
                                .findFirst()
                                .orElse("");
                        associatedTemplateDAO.deleteFromParentID(t);
                        logDeleteTemplate(t, tempName, null, pUser);
                    }
            );
            // Keywords are removed for each parent ID, with the constant passed as the buyer ID.
            pAssociatedTemplateIDs.forEach(associatedTemplateID ->
                    templateKeywordService.deleteKeywordsFromParentID(pBuyerID, associatedTemplateID));
            if (!pSilently) {
                this.getProgressionIndicator().incrementCurrent();
            }

        } else {
            //Delete for buyer
            Buyer buyer = this.buyerDAO.getByID(pBuyerID);
            // For an unknown buyer the per-buyer cleanup is skipped, but the link removal at the
            // end still runs.
            if (buyer != null) {
                pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
                    DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(associatedTemplateID);
                    if (detailTemplate != null) {
                        // The template record is deleted only when countSharedBuyerTemplate
                        // reports this buyer as its only user. With other sharing buyers the
                        // record stays, and only this buyer's data is removed.
                        if (this.buyerDAO.countSharedBuyerTemplate(detailTemplate.getId()) == 1) {
                            Template template = this.associatedTemplateDAO.getByID(detailTemplate.getId());
                            associatedTemplateDAO.delete(detailTemplate.getId());
                            logDeleteTemplate(detailTemplate.getId(), template != null ? template.getName() : "", buyer.getName(), pUser);
                        }
                        // Own transcod values and keywords are removed for this buyer whether or
                        // not the record was deleted.
                        if (detailTemplate.hasAtLeastOneOwnTranscod()) {
                            transcodValueService.removeByParentTemplateAndSource(associatedTemplateID, buyer.getIdString());
                        }
                        templateKeywordService.deleteKeywords(buyer.getIdString(), detailTemplate.getId());
                    }
                });
                if (!pSilently) {
                    this.getProgressionIndicator().incrementCurrent();
                    // The total is reset to the buyer's third-party count after one step has
                    // already been counted.
                    this.getProgressionIndicator().setMaxItems(thirdPartDAO.countThirdPartsByBuyerID(pBuyerID));
                }
                //Find all associated thirdparts
                Iterable<ThirdPart> thirdParts = this.thirdPartDAO.getThirdParts(pBuyerID, "_",
                        -1, null, null, -1, "_");
                thirdParts.forEach(thirdPart -> {
                    pAssociatedTemplateIDs.forEach(associatedTemplateID -> {
                        DetailTemplate dTemplateThirdpart = thirdPart.getDetailTemplateFromParentID(associatedTemplateID);
                        if (dTemplateThirdpart != null) {
                            // A copy no other third party shares is deleted together with this
                            // third party's own transcod values. For a shared copy, only this
                            // third party's override values are removed and the record stays.
                            if (!this.thirdPartDAO.isSharedAssociatedTemplate(dTemplateThirdpart.getId())) {
                                associatedTemplateDAO.delete(dTemplateThirdpart.getId());
                                if (dTemplateThirdpart.hasAtLeastOneOwnTranscod()) {
                                    transcodValueService.removeByParentTemplateAndSource(associatedTemplateID, thirdPart.getIdString());
                                }
                            } else {
                                if (dTemplateThirdpart.hasAtLeastOneOwnOverrideTranscod()) {
                                    transcodValueService.removeOverrideByParentAndSource(associatedTemplateID, thirdPart.getIdString());
                                }
                            }
                        }
                    });
                    // One progress step is counted per third party, whether or not it held any
                    // listed template.
                    if (!pSilently) {
                        this.getProgressionIndicator().incrementCurrent();
                    }
                });

            }
        }
        // Both branches end by removing the links through the DAOs, keyed by buyer ID and parent
        // ID: buyers first, then third parties, then the indicator is terminated.
        pAssociatedTemplateIDs.forEach(associatedTemplateID -> this.buyerDAO.deleteAssociatedTemplate(pBuyerID, associatedTemplateID));
        if (!pSilently) {
            this.getProgressionIndicator().incrementCurrent();
        }
        pAssociatedTemplateIDs.forEach(associatedTemplateID -> this.thirdPartDAO.deleteAssociatedTemplate(pBuyerID, associatedTemplateID));
        if (!pSilently) {
            this.getProgressionIndicator().terminate();
        }
    }

    /**
     * Nothing is logged for a null ID. Without a user, CAPTURE_SYSTEM is logged as the login, and
     * a null owner name shows as ALL. The i18n message is a format string that takes the template
     * name first and the owner name second.
     */
    private void logDeleteTemplate(String templateID, String pTemplateName, String name, OBUser pUser) {
        if (templateID == null) {
            return;
        }
        String login = pUser != null ? pUser.getLogin() : "CAPTURE_SYSTEM";
        this.logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.template.delete"), pTemplateName, name != null ? name : "ALL"),
                Log.ACTION.DELETE, Log.TOPIC.TEMPLATES, templateID, login));
    }

    @Override
    public void sendCreateTemplate(String buyerID, Template template, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
        // A null buyer ID or template, or an unknown document type, returns quietly without
        // claiming the indicator.
        if (buyerID == null || template == null) {
            return;
        }
        DocumentType documentType = this.documentTypeDAO.getByID(template.getDocumentType());
        if (documentType == null) {
            return;
        }
        if (!this.getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing template change");
        }
        // The total is 1 when the document type has no third-party type. Otherwise it is every
        // third party in the generic case, or the buyer's third parties of that type.
        long countUpdate;
        if (documentType.getThirdPartTypeID() == null) {
            countUpdate = 1;
        } else if (buyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            countUpdate = thirdPartDAO.count();
        } else {
            countUpdate = thirdPartDAO.countThirdPartsByBuyerIDAndType(buyerID, documentType.getThirdPartTypeID());
        }
        // An ID is assigned before dispatch, so that a template with no parent can take its own ID
        // as its parent.
        if (template.getId() == null) {
            template.setId(ObjectId.get());
        }
        if (template.getParentID() == null) {
            template.setParentID(template.getIdString());
        }
        if (buyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            // Generic templates get transcod values under the APPLICATION_SOURCE label before any
            // copy is made.
            transcodValueService.createTranscodFor(template, "APPLICATION_SOURCE");
        }
        // The parent ID is then forced to the template's own ID, whatever it was before, so that
        // every copy the worker saves points back to this ID.
        template.setParentID(template.getIdString());
        this.getProgressionIndicator().setUserSessionID(pSessionID);
        this.getProgressionIndicator().setMaxItems(countUpdate);
        this.getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        this.asyncActor.tell(new TemplateCommand(this.hostContext, () -> createTemplate(buyerID, template, documentType, pUser)));
    }

    private void createTemplate(String pBuyerID, Template pTemplate, DocumentType documentType, OBUser user) {
        // Generic case: for every buyer, the same Template object is saved with a cleared ID and
        // linked to that buyer with transcod flags built for it. Its third parties then get their
        // copies the same way.
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            Iterable<Buyer> buyers = this.buyerDAO.getAllBuyers(null);
            for (Buyer buyer : buyers) {
                pTemplate.setId(null);
                this.associatedTemplateDAO.save(pTemplate);
                buyer.addAssociatedTemplate(new DetailTemplate(pTemplate, transcodValueService.generateTranscodExistList(pTemplate, buyer.getIdString(), ATranscodValue.CONTEXT_SOURCE.BUYER)));
                this.buyerDAO.save(buyer);
                createNewTemplateOnBuyersThirdPart(buyer, pTemplate, documentType, user);
            }
        } else {

            Buyer buyer = this.buyerDAO.getByID(pBuyerID);
            if (buyer != null) {
                // Buyer case: the template still carries the ID assigned in sendCreateTemplate,
                // which is also its parent ID.
                this.associatedTemplateDAO.save(pTemplate);
                transcodValueService.createTranscodFor(pTemplate, buyer.getIdString());
                buyer.addAssociatedTemplate(new DetailTemplate(pTemplate, transcodValueService.generateTranscodExistList(pTemplate, buyer.getIdString(), ATranscodValue.CONTEXT_SOURCE.BUYER)));
                this.buyerDAO.save(buyer);
                createNewTemplateOnBuyersThirdPart(buyer, pTemplate, documentType, user);
            }
        }
        // The indicator is terminated even when the buyer is not found.
        this.getProgressionIndicator().terminate();
    }

    /**
     * @param buyer        a buyerSource
     * @param template     template to add
     * @param documentType type document
     * @param user         creator
     */
    private void createNewTemplateOnBuyersThirdPart(Buyer buyer, Template template, DocumentType documentType, OBUser user) {
        // The ID is kept before the loop, because each third-party save clears the template's ID.
        // The creation log therefore refers to the buyer-level copy.
        String pTemplateBuyerID = template.getIdString();
        // Only document types with a third-party type give third parties their own copies. Each
        // copy takes its flags from the buyer's settings for this parent and counts one progress
        // step.
        if (documentType.getThirdPartTypeID() != null) {
            Iterable<ThirdPart> thirdParts = this.thirdPartDAO.getThirdParts(buyer.getIdString(), "_",
                    -1, null, Collections.singletonList(documentType.getThirdPartTypeID()), -1, "_");
            for (ThirdPart thirdPart : thirdParts) {
                template.setId(null);
                this.associatedTemplateDAO.save(template);
                thirdPart.addAssociatedTemplate(new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID())));
                this.thirdPartDAO.save(thirdPart);
                this.getProgressionIndicator().incrementCurrent();
            }
        }
        // Both log entries are sent even when no third party got a copy; user must be non-null.
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.buyer.update"), Log.ACTION.UPDATE, Log.TOPIC.BUYERS, buyer.getIdString(), user.getLogin()));
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.create") + " " + template.getName(), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, pTemplateBuyerID, user.getLogin()));

    }

    @Override
    public void sendEditTemplate(String buyerID, Template template, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
        // A template without an ID is ignored. buyerID is dereferenced below, so it must be
        // non-null.
        if (template.getId() == null) {
            return;
        }
        DocumentType documentType = this.documentTypeDAO.getByID(template.getDocumentType());
        if (documentType == null) {
            return;
        }
        if (!this.getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing template change");
        }
        long countUpdate;
        // Generic edits count the stored templates whose parent ID equals the edited template's
        // own ID. Buyer edits count the buyer's third parties of the type, or 1 when the type has
        // none.
        if (buyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            countUpdate = this.associatedTemplateDAO.countTemplateByParentID(template.getIdString());
        } else {
            countUpdate = documentType.getThirdPartTypeID() == null ? 1 : this.thirdPartDAO.countThirdPartsByBuyerIDAndType(buyerID, documentType.getThirdPartTypeID());
        }
        this.getProgressionIndicator().setUserSessionID(pSessionID);
        this.getProgressionIndicator().setMaxItems(countUpdate);
        this.getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        this.asyncActor.tell(new TemplateCommand(this.hostContext, () -> editTemplate(buyerID, template, pUser, documentType)));
    }

    /**
     * @param pBuyerID  a buyer id
     * @param pTemplate a template
     * @param pUser     current editor user
     */
    private void editTemplate(String pBuyerID, Template pTemplate, OBUser pUser, DocumentType documentType) {
        // When the document type has no third-party type, setNoThirdpartAttributs is applied to
        // the edited template before its header is copied out.
        if (!documentType.hasThirdPartType()) {
            pTemplate.setNoThirdpartAttributs();
        }
        Iterable<Template> templates;
        // Generic case: every stored copy with the edited template's parent ID is updated.
        if (pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            templates = associatedTemplateDAO.getTemplateByParentID(pTemplate.getParentID());
        } else {
            // Buyer case: the IDs of the buyer's copy and of each matching third party's copy are
            // gathered, then loaded, keeping only those with the edited template's document type.
            List<String> idS = new ArrayList<>();
            Buyer buyer = this.buyerDAO.getByID(pBuyerID);
            // An unknown buyer id ends the task with nothing edited.
            if (buyer == null) {
                this.getProgressionIndicator().terminate();
                return;
            }
            DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pTemplate.getParentID());
            if (detailTemplate != null) {
                idS.add(detailTemplate.getId());
            }
            if (documentType.getThirdPartTypeID() != null) {
                Iterable<ThirdPart> thirdParts = this.thirdPartDAO.getThirdParts(pBuyerID, "_",
                        -1, null, Collections.singletonList(documentType.getThirdPartTypeID()), -1, "_");
                thirdParts.forEach(t -> {
                    DetailTemplate dTemplate = t.getDetailTemplateFromParentID(pTemplate.getParentID());
                    if (dTemplate != null) {
                        idS.add(dTemplate.getId());
                    }
                });
            }
            templates = associatedTemplateDAO.getTemplatesByIdAndDocumentType(idS, Collections.singletonList(pTemplate.getDocumentType()));
        }
        if (templates != null) {
            for (Template templateAssociated : templates) {
                // Each copy takes the header from the edited template, is saved, and counts one
                // progress step.
                templateAssociated.updateHeaderTemplate(pTemplate);
                this.associatedTemplateDAO.save(templateAssociated);
                this.getProgressionIndicator().incrementCurrent();
            }
        }
        this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.template.update") + " " + pTemplate.getName(), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, pTemplate.getIdString(), pUser.getLogin()));
        this.getProgressionIndicator().terminate();
    }

    /**
     * Share template for Buyer
     *
     * @param pBuyerSource       buyer source
     * @param pBuyerDestination  buyer destination
     * @param pTemplateParentID template ID parent
     */
    @Override
    public void shareBuyerTemplates(String pBuyerSource, String pBuyerDestination, String pTemplateParentID) {
        Buyer buyerSource = this.buyerDAO.getByID(pBuyerSource);
        Buyer buyerDestination = this.buyerDAO.getByID(pBuyerDestination);
        // Nothing happens unless both buyers exist and the source buyer holds a detail for this
        // parent.
        if (buyerDestination == null || buyerSource == null) {
            return;
        }
        DetailTemplate detailTemplateSource = buyerSource.getDetailTemplateFromParentID(pTemplateParentID);
        if (detailTemplateSource == null) {
            return;
        }
        DetailTemplate detailTemplateDestination = buyerDestination.getDetailTemplateFromParentID(pTemplateParentID);
        // Destination with no detail for this parent: it is linked to the source's template ID.
        // The source flags first get their account setting reset to NOBODY, and that same list is
        // handed to the new detail.
        if (detailTemplateDestination == null) {
            // Buyer destination didn't has this template
            List<TranscodExist> tESource = detailTemplateSource.getTranscodExists();
            if (tESource != null) {
                tESource.forEach(tE -> tE.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.NOBODY));
            }
            detailTemplateDestination = new DetailTemplate(detailTemplateSource.getId(), detailTemplateSource.getParentID(), tESource);
            buyerDestination.addAssociatedTemplate(detailTemplateDestination);
            this.buyerDAO.save(buyerDestination);
        } else {
            // Buyer destination already has this template
            if (detailTemplateDestination.getId().equals(detailTemplateSource.getId())) {
                // Same template
                return;
            }
            // The source flags take the destination's account setting for each extractor, or
            // NOBODY where the destination has none.
            List<TranscodExist> tESource = detailTemplateSource.getTranscodExists();
            if (tESource != null) {
                for (TranscodExist tE : tESource) {
                    TranscodExist tED = detailTemplateDestination.getTranscodExistFromExtractor(tE.getIdExtractor());
                    TranscodExist.FLAG_SOURCE ov = tED != null ? tED.getAccountTranscodExist() : TranscodExist.FLAG_SOURCE.NOBODY;
                    tE.setAccountTranscodExist(ov);
                }
            }
            // Every buyer that shares the destination's template is repointed to the source
            // template ID and saved. Their IDs become extra sources of the source buyer's transcod
            // values, and the destination's old template record is then deleted.
            Iterable<Buyer> buyersDestination = this.buyerDAO.getSharedBuyerTemplate(detailTemplateDestination.getId());
            List<String> idsBuyers = new ArrayList<>();
            buyersDestination.forEach(b -> {
                DetailTemplate detailTemplate = b.getDetailTemplateFromParentID(pTemplateParentID);
                detailTemplate.setId(detailTemplateSource.getId());
                transcodValueService.removeByParentTemplateAndSource(detailTemplateSource.getParentID(), buyerDestination.getIdString());
                this.buyerDAO.save(b);
                idsBuyers.add(b.getIdString());
            });
            transcodValueService.addSharedSourceToTranscod(detailTemplateSource.getParentID(), buyerSource.getIdString(), idsBuyers);
            associatedTemplateDAO.delete(detailTemplateDestination.getId());
        }
// Keywords
        Iterable<ITemplateKeyword> templateKeywords = this.templateKeywordService.getKeywordsByTemplateID(buyerSource.getIdString(), detailTemplateSource.getId());
        this.templateKeywordService.updateBuyerKeyword(buyerDestination.getIdString(), pTemplateParentID, Lists.newArrayList(templateKeywords));
    }

    /**
     * UnShare template for Buyer
     *
     * @param pBuyer             buyer source
     * @param pTemplateParentID template ID parent
     */
    @Override
    public void unShareBuyerTemplates(String pBuyer, String pTemplateParentID) {
        Buyer buyer = this.buyerDAO.getByID(pBuyer);
        if (buyer == null) {
            return;
        }
        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(pTemplateParentID);
        // Nothing happens unless this buyer's copy is used by more than one buyer.
        if (detailTemplate == null || this.buyerDAO.countSharedBuyerTemplate(detailTemplate.getId()) <= 1) {
            return;
        }
        Template template = this.associatedTemplateDAO.getByID(detailTemplate.getId());
        if (template == null) {
            return;
        }
        // The shared record is saved again with a cleared ID to give this buyer its own copy.
        // changeTargetID must run before detailTemplate.setId, since it reads the old ID from the
        // detail; the buyer is saved last.
        template.setId(null);
        this.associatedTemplateDAO.save(template);
        this.transcodValueService.unSharedTranscodFor(buyer.getIdString(), detailTemplate.getParentID());
        this.templateKeywordService.changeTargetID(buyer.getIdString(), detailTemplate.getId(), template.getIdString());
        detailTemplate.setId(template.getIdString());
        this.buyerDAO.save(buyer);
    }

    @Override
    public void fillDMSList(Template pTemplate) {
        // No-op for a null template, a template without extractors, or a host with no DMS context.
        if (pTemplate == null || pTemplate.getExtractors() == null || this.hostContext.getDmsContext() == null) {
            return;
        }
        // Each activated DocIndexDMSUserGroup index gets the group list that the host's DMS access
        // resolves from its own configuration.
        pTemplate.getActivatedByClass(DocIndexDMSUserGroup.class)
                .forEach(i -> i.setDmsUserGroupList(this.hostContext.getDmsContext().getDmsAccess(i.getDmsUserGroupConfig())));
    }
}
