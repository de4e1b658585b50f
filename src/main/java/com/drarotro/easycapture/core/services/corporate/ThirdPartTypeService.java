/*
 * Manages third part types through DAOs bound to one host context: it reads and filters types,
 * saves them, and deletes a type with everything that depends on it. Deletion is split in two:
 * sendDelete claims the inherited progression indicator, sizes it from the count of third parts of
 * the type and hands the actor a command wrapping a call to delete. delete removes the type's
 * third part templates, then each third part with its detail template keywords, associated
 * templates and own keywords, then the type, and terminates the indicator on every exit. Lookups
 * by document type or by buyer resolve document types to their third part type ids.
 */
package com.drarotro.easycapture.core.services.corporate;

import akka.actor.typed.ActorRef;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.type.ThirdPartTypeCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateService;
import com.drarotro.easycapture.core.services.template.IThirdPartTemplateServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import org.bson.types.ObjectId;

/**
 * Implementation of {@link IThirdPartTypeService} interface
 */
public class ThirdPartTypeService extends ProgressionIndicatorService implements IThirdPartTypeService {

    private final ThirdPartTypeDAO thirdPartTypeDAO;
    /**
     * Counts the third parts of a type to size progress, and lists and deletes them during delete.
     */
    private final ThirdPartDAO thirdPartDAO;
    private final BuyerDAO buyerDAO;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    /**
     * template keyword
     */
    private final TemplateKeywordDAO templateKeywordDAO;
    /**
     * third part keyword
     */
    private final ThirdPartKeywordDAO thirdPartKeywordDAO;
    /**
     * Maps document type ids to third part type ids in getThirdPartTypes.
     */
    private final DocumentTypeDAO documentTypeDAO;
    /**
     * Receives the ThirdPartTypeCommand that runs delete away from the caller of sendDelete.
     */
    private final ActorRef<OBCommand> captureActorSystem;
    private final ILogService logService;
    private final IMessagesI18n messageI18n;
    private final IThirdPartTemplateService thirdPartTemplateService;
    /**
     * Passed to the superclass, to every factory and to each command sent to the actor.
     */
    private final HostContext hostContext;

    /**
     * Constructor
     *
     * @param pCaptureActorSystem      [Instance of {@link ActorRef}]
     * @param pHostContext             [Instance of {@link HostContext}]
     * @param messagesI18nFactory      [Instance of Factory {@link IMessagesI18n}]
     */
    @Inject
    public ThirdPartTypeService(ThirdPartTypeDAOFactory pThirdPartTypeDAOFactory,
                                ThirdPartDAOFactory pThirdPartDAOFactory,
                                AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
                                TemplateKeywordDAOFactory pTemplateKeywordDAOFactory,
                                ThirdPartKeywordDAOFactory pThirdPartKeywordDAOFactory,
                                IThirdPartTemplateServiceFactory pIThirdPartTemplateServiceFactory,
                                ILogServiceFactory pLogServiceFactory,
                                DocumentTypeDAOFactory documentTypeDAOFactory,
                                BuyerDAOFactory buyerDAOFactory,
                                IMessagesI18nFactory messagesI18nFactory,
                                ActorRef<OBCommand> pCaptureActorSystem,
                                @Assisted HostContext pHostContext) {
        // Ties the inherited progression indicator to this host context and the ThirdPartType
        // kind; sendDelete and delete both work on it through getProgressionIndicator.
        super(pHostContext, ProgressionIndicator.TYPE.ThirdPartType);
        hostContext = pHostContext;
        // Every DAO and service is created from its factory with the same host context, so all
        // reads and writes here go through that one context.
        thirdPartTypeDAO = pThirdPartTypeDAOFactory.create(hostContext);
        associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
        templateKeywordDAO = pTemplateKeywordDAOFactory.create(hostContext);
        thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        captureActorSystem = pCaptureActorSystem;
        logService = pLogServiceFactory.create(hostContext);
        messageI18n = messagesI18nFactory.create(hostContext);
        this.thirdPartKeywordDAO = pThirdPartKeywordDAOFactory.create(hostContext);
        this.thirdPartTemplateService = pIThirdPartTemplateServiceFactory.create(hostContext);
        this.documentTypeDAO = documentTypeDAOFactory.create(hostContext);
        this.buyerDAO = buyerDAOFactory.create(hostContext);
    }

    //WRITE

    /**
     * Send a command for delete a third part type
     *
     * @param idThirdPartType [A third part type id]
     * @param pUser           [Instance of {@link OBUser}]
     * @param pSessionID    [Session ID]
     * @throws OBAlreadyProcessingException [An {@link OBAlreadyProcessingException}]
     */
    @Override
    public void sendDelete(String idThirdPartType, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException {
        // start decides whether a deletion may begin; when it returns false, the exception below
        // is thrown and nothing is counted or sent.
        if (getProgressionIndicator().start()) {
            // set current token
            long countUpdate = thirdPartDAO.countThirdPartsByType(idThirdPartType);
            // The indicator is filled in before the command is told to the actor, because tell is
            // asynchronous and delete then increments toward maxItems and terminates.
            getProgressionIndicator().setTokenUserID(pUser, pSessionID);
            getProgressionIndicator().setMaxItems(countUpdate);
            getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
            // Returns right after queuing, so the caller learns of completion only through the
            // progression indicator, and exceptions thrown in delete do not reach it.
            captureActorSystem.tell(new ThirdPartTypeCommand(hostContext, () -> delete(idThirdPartType, pUser)));
            return;
        }
        throw new OBAlreadyProcessingException("Already processing thirdPartType change");
    }

    /**
     * Delete a third part type
     *
     * @param idThirdPartType [A third part type id]
     * @param dUser           [Instance of {@link OBUser}]
     */
    private void delete(String idThirdPartType, OBUser dUser) {
        // A null or empty id ends the run at once; terminate is still called so the indicator
        // started in sendDelete is closed.
        if (idThirdPartType == null || idThirdPartType.isEmpty()) {
            getProgressionIndicator().terminate();
            return;
        }
        try {
        // The type is loaded first so that an unknown id also terminates early, and so that its
        // name is still at hand for the log after the DAO delete.
        ThirdPartType thirdPartType = thirdPartTypeDAO.getByID(idThirdPartType);
        if (thirdPartType == null) {
            getProgressionIndicator().terminate();
            return;
        }

        // getThirdPartTemplate for delete it !
        thirdPartTemplateService.deleteThirdPartTemplateFromType(idThirdPartType);
        // delete ThirdPart and template
        Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdParts("_", "_", -1, null, idThirdPartType, -1, "_");
        for (ThirdPart t : thirdParts) {
            // Detail templates may be null, in which case only the third part's own keywords and
            // record are removed.
            if (t.getDetailsTemplates() != null) {
                for (DetailTemplate dt : t.getDetailsTemplates()) {
                    // Keywords and the associated template are removed by the detail template id,
                    // before the owning third part itself.
                    templateKeywordDAO.deleteKeywords(dt.getId());
                    associatedTemplateDAO.delete(dt.getId());
                }
            }
            thirdPartKeywordDAO.deleteKeywords(t.getIdString());
            thirdPartDAO.delete(t.getId());
            // Counts one step per deleted third part, against the maxItems taken from
            // countThirdPartsByType in sendDelete.
            getProgressionIndicator().incrementCurrent();
        }
        // The type is deleted only after all of its third parts, so a failure midway leaves the
        // type in place.
        thirdPartTypeDAO.delete(idThirdPartType);
        // The log text joins the translated message with the type name; dUser must not be null
        // because its login is read.
        logService.sendAddLog(new Log(messageI18n.getMessage("log.message.thirdPartType.delete") + " : " + thirdPartType.getName(), Log.ACTION.DELETE, Log.TOPIC.THIRDPART_TYPE, idThirdPartType, dUser.getLogin()));
        getProgressionIndicator().terminate();
        } catch (RuntimeException e) {
            getProgressionIndicator().terminate();
            throw e;
        }

    }

    /**
     * Save a third part type
     *
     * @param thirdPartType [Instance of {@link ThirdPartType}]
     * @param user          [Instance of {@link OBUser}]
     */
    @Override
    public void save(ThirdPartType thirdPartType, OBUser user) {
        // A null type is ignored: nothing is saved or logged.
        if (thirdPartType == null) {
            return;
        }
        // Creation is decided before saving, because the template and the log below read the id
        // from the same object after the save.
        boolean creation = (thirdPartType.getIdString() == null || thirdPartType.getIdString().isEmpty());
        thirdPartTypeDAO.save(thirdPartType);
        //Create a new third part template index
        if (creation) {
            // A new type gets a ThirdPartTemplate carrying its id; updates do not create one.
            ThirdPartTemplate thirdPartSupplierIndexesTemplate = new ThirdPartTemplate(null, null, true, thirdPartType.getIdString(), 10);
            thirdPartTemplateService.save(thirdPartSupplierIndexesTemplate);
            // user must not be null, since both branches read its login for the log.
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.thirdPartType.creation") + " : " + thirdPartType.getName(), Log.ACTION.ADD, Log.TOPIC.THIRDPART_TYPE, thirdPartType.getIdString(), user.getLogin()));
        } else {
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.thirdPartType.update") + " : " + thirdPartType.getName(), Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TYPE, thirdPartType.getIdString(), user.getLogin()));
        }
    }

    //READ

    @Override
    public Iterable<ThirdPartType> getAll() {
        return thirdPartTypeDAO.getAll();
    }

    /**
     * Delegates to the DAO; delete treats a null result from the same call as an unknown id.
     */
    @Override
    public ThirdPartType getByID(String pID) {
        return thirdPartTypeDAO.getByID(pID);
    }

    /**
     * From document type ids get the corresponding third part types
     *
     * @param documentsTypeIDs [Document Type IDs]
     * @return [An iterator over an collection of {@link ThirdPartType}]
     */
    @Override
    public Iterable<ThirdPartType> getThirdPartTypes(String[] documentsTypeIDs) {
        // All types are loaded once and scanned for each document type id; with a null or empty
        // array, the full list is returned unfiltered.
        Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeDAO.getAll();
        if (documentsTypeIDs == null || documentsTypeIDs.length == 0) {
            return thirdPartTypes;
        }
        ArrayList<ThirdPartType> filteredThirdParts = new ArrayList<>();

        for (String documentTypeID : documentsTypeIDs) {
            //From a docType get a third parTypeID
            DocumentType documentType = documentTypeDAO.getByID(documentTypeID);
            // Unknown document type ids are skipped, so if none of them resolve, the result is an
            // empty list rather than every type.
            if (documentType != null) {
                // Several document types can point at the same third part type, and this check
                // adds it only once, in order of first appearance; for example, ids D1, D2, D3
                // with D1 and D2 mapping to T1 and D3 unknown give [T1].
                boolean thirdPartTypeAlreadyExists = filteredThirdParts.stream().anyMatch(t -> t.getIdString().equals(documentType.getThirdPartTypeID()));
                if (!thirdPartTypeAlreadyExists) {
                    //At least we get thirPartType
                    thirdPartTypes.forEach(t -> {
                        if (t.getIdString().equals(documentType.getThirdPartTypeID())) {
                            filteredThirdParts.add(t);
                        }
                    });
                }
            }
        }
        return filteredThirdParts;
    }

    /**
     * Get all third part types from a buyer id
     *
     * @param buyerID [A buyer ID]
     * @return [An iterator over an collection of {@link ThirdPartType}]
     */
    @Override
    public Iterable<ThirdPartType> getThirdPartTypesByBuyer(ObjectId buyerID) {

        // Get Buyer
        Buyer buyer = buyerDAO.getByID(buyerID);
        // An unknown buyer gives an empty list.
        if (buyer == null) {
            return Collections.emptyList();
        }
        // get ThirdPartTypes
        return getThirdPartTypes(buyer.getDocTypes().toArray(new String[0]));
    }
}
