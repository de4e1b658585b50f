/*
 * Manages buyers for one host context: creation, editing, removal, lookup, and the templates,
 * financial periods and additional information attached to them. addEditBuyer is the main path. It
 * rejects a name used by another buyer, adds generic templates for document types the buyer has
 * none for, and saves. It then compares the result with the stored copy to carry name, sharing,
 * discount-rate and document-type changes over to documents, third parties and associated
 * templates. Templates are copied by clearing their id and saving them. Saves and removals tell
 * the actor system to refresh its input.
 */
package com.drarotro.easycapture.core.services.corporate;

import akka.actor.typed.ActorRef;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.RefreshInputCommand;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class BuyerService implements IBuyerService {

    /**
     * Sentinel id: when getBuyerByID receives this value it returns whatever buyerDAO.getOne
     * yields instead of doing an id lookup.
     */
    private static final String ID_GET_ONE = "ID_ONE_BUYER";

    private final OBLogger logger;

    private final BuyerDAO buyerDAO;
    private final DocumentBeanDao beanDao;
    private final ThirdPartDAO thirdPartDAO;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final TemplateIndexDao templateDao;
    private final ILogService logService;
    private final TemplateKeywordDAO templateKeywordDAO;
    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;

    private final IMessagesI18n messageI18n;
    private final IAssociatedTemplateService associatedTemplateService;
    private final ITranscodValueService transcodValueService;
    private final HostContext hostContext;
    /**
     * Receives a RefreshInputCommand after addEditBuyer saves a buyer and after removeBuyer
     * deletes one.
     */
    private final ActorRef<OBCommand> captureActorSystem;

    @Inject
    public BuyerService(ILogServiceFactory pLogServiceFactory,
                        IMessagesI18nFactory messagesI18nFactory,
                        BuyerDAOFactory buyerDAOFactory,
                        ThirdPartDAOFactory pThirdPartDAOFactory,
                        DocumentBeanDaoFactory pDocumentBeanDaoFactory,
                        TemplateIndexDaoFactory pTemplateDaoFactory,
                        AnalyticalBreakdownDAOFactory analyticalBreakdownDAOFactory,
                        AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
                        TemplateKeywordDAOFactory pTemplateKeywordDAOFactory,
                        IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
                        ITranscodValueServiceFactory pTranscodValueServiceFactory,
                        ActorRef<OBCommand> captureActorSystem,
                        @Assisted HostContext pHostContext) {
        // Every DAO and service is built from the same host context, so all reads and writes here
        // stay within that host.
        this.logger = new OBLogger(BuyerService.class, pHostContext);
        this.hostContext = pHostContext;
        this.captureActorSystem = captureActorSystem;
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messageI18n = messagesI18nFactory.create(pHostContext);
        this.buyerDAO = buyerDAOFactory.create(pHostContext);
        this.beanDao = pDocumentBeanDaoFactory.create(pHostContext);
        this.thirdPartDAO = pThirdPartDAOFactory.create(pHostContext);
        this.analyticalBreakdownDAO = analyticalBreakdownDAOFactory.create(pHostContext);
        this.templateDao = pTemplateDaoFactory.create(pHostContext);
        this.associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(pHostContext);
        this.templateKeywordDAO = pTemplateKeywordDAOFactory.create(pHostContext);
        this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(pHostContext);
        this.transcodValueService = pTranscodValueServiceFactory.create(pHostContext);
    }

    @Override
    public void updateAddditionalInfosFromValidationBean(Buyer buyer) {
        // Skips the DAO call when the buyer or its additional information is null.
        if (buyer != null && buyer.getAdditionalInformations() != null) {
            this.buyerDAO.updateAddditionalInfosFromValidationBean(buyer);
        }
    }

    @Override
    public String editBuyer(Buyer pBuyer) {
        // Saves unconditionally, without the name check or change propagation of addEditBuyer, and
        // returns the id as it stands after the save.
        this.buyerDAO.save(pBuyer);
        return pBuyer.getIdString();
    }

    @Override
    public boolean completeTemplatesBuyer(Buyer buyer) {
        // change becomes true once any generic template is added, and the buyer is saved only in
        // that case.
        boolean change = false;
        // Makes sure the detail template list exists before templates are added to it.
        if (buyer.getDetailsTemplates() == null) {
            buyer.setDetailsTemplates(new ArrayList<>());
        }
        if (buyer.getDocTypes() != null) {
            for (String type : buyer.getDocTypes()) {
                // For each document type that has no buyer template yet, every generic template of
                // that type is copied to the buyer. For example, with doc types [A, B] where only
                // B already has a template, A's generic templates are added and B is skipped.
                if (!this.associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, Collections.singletonList(type)).iterator().hasNext()) {
                    Iterable<Template> genericTemplates = this.templateDao.getGenericIndexesTemplateByType(type);
                    for (Template template : genericTemplates) {
                        this.addTemplateToBuyer(buyer, template);
                        change = true;
                    }
                }
            }
            // With null doc types nothing is saved and false is returned.
            if (change) {
                this.buyerDAO.save(buyer);
            }
        }
        return change;
    }

    @Override
    public boolean addFinancialPeriod(String pBuyerID, FinancialPeriod financialPeriod) {
        // pBuyerID must be non-null, and an empty id returns false without any lookup.
        if (pBuyerID.isEmpty()) {
            return false;
        }
        Buyer buyer = this.getBuyerByID(pBuyerID);
        if (buyer != null) {
            // The period is added in memory and then persisted through editBuyer, while an unknown
            // id returns false.
            buyer.addFinancialPeriod(financialPeriod);
            this.editBuyer(buyer);
            return true;
        }
        return false;
    }

    @Override
    public void addTemplateToBuyer(Buyer buyer, Template template) {
        if (buyer == null || template == null) {
            return;
        }
        List<ITemplateKeyword> keywords = new ArrayList<>();
        // A template without a parent becomes its own root, so its current id is used as the
        // parent id. Otherwise the keywords attached to its parent are fetched so that they can
        // follow the copy.
        if (template.getParentID() == null)
            template.setParentID(template.getIdString());
        else {
            // Keywords come from the set stored under the CAPTURE_GENERIC_CONSTANT key, and a
            // missing set leaves the list empty.
            TemplateKeywords templateK = this.templateKeywordDAO.getKeywordsByBuyerId("CAPTURE_GENERIC_CONSTANT");
            if (templateK != null) {
                keywords = templateK.getKeywordsForTemplate(template.getParentID());
            }
        }
        // Clearing the id before save makes the DAO store a new copy. The passed template object
        // is mutated and afterwards holds the copy's id.
        template.setId(null);
        this.associatedTemplateDAO.save(template); //save to regen ID
        if (!keywords.isEmpty()) {
            // Keywords are re-pointed at the copy's new id before they are stored for this buyer,
            // so they depend on the save above having set that id.
            keywords.forEach(k -> k.setTemplateID(template.getIdString()));
            this.templateKeywordDAO.updateBuyerKeyword(buyer.getIdString(), template.getIdString(), keywords);
        }
        // A buyer without an id is saved first, so getIdString below has a value for the
        // transcoding lookup.
        if (buyer.getId() == null)
            this.editBuyer(buyer);
        // The detail entry pairs the copied template with its existing transcodings for this
        // buyer. The buyer itself is not saved here, so the caller must save it to keep the entry.
        buyer.addAssociatedTemplate(new DetailTemplate(template,
                this.transcodValueService.generateTranscodExistList(template, buyer.getIdString(),
                        ATranscodValue.CONTEXT_SOURCE.BUYER)));
    }

    @Override
    public Iterable<Template> getTemplatesFromDocType(Buyer buyer, String type) {
        // Returns null, not an empty iterable, when the buyer or its template ids are null.
        if (buyer != null && buyer.getTemplatesID() != null) {
            return this.associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, Collections.singletonList(type));
        }
        return null;
    }

    @Override
    public List<Template> getTemplates(Buyer buyer, boolean withAllIndexInfos) {
        // Unlike getTemplatesFromDocType, missing data here yields an empty list.
        if (buyer == null || buyer.getTemplatesID() == null) {
            return Collections.emptyList();
        }
        List<Template> templates = Lists.newArrayList(this.associatedTemplateDAO.getTemplatesFromBuyer(buyer));
        // When full index info is not wanted, cleanIndexInfos strips each loaded template in place
        // before the list is returned.
        if (!withAllIndexInfos) {
            templates.forEach(GenericTemplate::cleanIndexInfos);
        }
        return templates;
    }

    @Override
    public Template getTemplate(Buyer buyer, String parentID) {
        if (buyer == null) {
            return null;
        }
        // The parent id is first resolved to the buyer's detail entry, and the buyer-specific
        // template is then loaded by that entry's own id. An unknown parent gives null.
        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(parentID);
        if (detailTemplate != null) {
            return associatedTemplateDAO.getByID(detailTemplate.getId());
        }
        return null;
    }

    @Override
    public String addEditBuyer(Buyer pBuyer, OBUser pUser, String pSessionID) throws OBSimilarObjectException {
        if (pBuyer == null) {
            return null;
        }
        Buyer bdBuyer = null;
        // The stored copy is loaded before anything is saved, so the comparisons further down see
        // the old values.
        if (pBuyer.getId() != null) {
            bdBuyer = this.buyerDAO.getByID(pBuyer.getId());
        }
        if (pBuyer.getName() != null && !pBuyer.getName().trim().isEmpty()) {
            // Double and single quotes are backslash-escaped before the lookup, so A'B is searched
            // as A\'B.
            Buyer bdBuyerName = this.buyerDAO.getBuyerByName(pBuyer.getName().replaceAll("[\\\"\\']", "\\\\$0"));
            // A buyer with the same name but a different id blocks the save. For a new buyer the
            // id is null, so any name match throws.
            if (bdBuyerName != null && !bdBuyerName.getId().equals(pBuyer.getId())) {
                throw new OBSimilarObjectException("Buyer with same name found");
            }
        }
        // Additional information is cleaned, generic templates are filled in, the buyer is saved,
        // and only then is additional information pushed from the validation bean.
        pBuyer.cleanAdditionalInformations();
        this.completeTemplatesBuyer(pBuyer);
        this.buyerDAO.save(pBuyer);
        this.updateAddditionalInfosFromValidationBean(pBuyer);
        // The input refresh is requested right after the save, before any of the change
        // propagation below.
        this.captureActorSystem.tell(new RefreshInputCommand(hostContext));
        if (bdBuyer != null) {
            // A rename is carried over to documents only when both names are non-null and differ.
            if (bdBuyer.getName() != null && pBuyer.getName() != null && !bdBuyer.getName().equals(pBuyer.getName())) {
                this.beanDao.updateBuyerNameInDocument(pBuyer);
            }
            if (bdBuyer.getThirdPartSharable() != pBuyer.getThirdPartSharable()) {
                // thrid sharable state has changed
                // if not sharable, we need to unique all related thiarpart templates and transcodTable
                this.updateThirdPartSharable(pBuyer.getIdString(), pBuyer.getThirdPartSharable());
            }
            // Discount-rate generation is updated for this buyer's third parties only when both
            // configurations exist and the flag differs.
            if (bdBuyer.getAccountingConfiguration() != null && pBuyer.getAccountingConfiguration() != null &&
                    bdBuyer.getAccountingConfiguration().getApplyDiscountRate() != pBuyer.getAccountingConfiguration().getApplyDiscountRate()) {
                this.thirdPartDAO.updateDiscountRateGeneration(Collections.singletonList(pBuyer.getIdString()),
                        pBuyer.getAccountingConfiguration().getApplyDiscountRate());
            }
            // Runs when any previously stored doc type is missing from the new list, which
            // requires both doc type lists to be non-null.
            if (bdBuyer.getDocTypes().stream().anyMatch(d -> !pBuyer.getDocTypes().contains(d))) {
                // Collects the parent ids of detail entries whose template is gone or whose
                // document type was dropped. For example, old types [A, B] and new [A] yield the
                // parent ids of the B templates.
                List<String> detailTemplateToRemove = pBuyer.getDetailsTemplates().stream()
                        .filter(d -> {
                            Template template = this.associatedTemplateDAO.getByID(d.getId());
                            return template == null || !pBuyer.getDocTypes().contains(template.getDocumentType());
                        })
                        .map(DetailTemplate::getParentID)
                        .collect(Collectors.toList());
                // Deletion is sent off asynchronously. If one is already running, the error is
                // only logged and the save still returns the id.
                try {
                    this.associatedTemplateService.sendDelete(pBuyer.getIdString(), detailTemplateToRemove, true, pUser, pSessionID);
                } catch (OBAlreadyProcessingException ex) {
                    this.logger.error("Cannot start async template deletion", ex);
                }
            }
            // The edit log uses the stored buyer's id and the add log uses the newly saved id, and
            // both read pUser's login, so pUser must be non-null.
            this.logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.buyer.edit") + " " + pBuyer.getName(), Log.ACTION.UPDATE, Log.TOPIC.BUYERS, bdBuyer.getIdString(), pUser.getLogin()));
        } else {
            this.logService.sendAddLog(new Log(this.messageI18n.getMessage("log.message.buyer.add") + " " + pBuyer.getName(), Log.ACTION.ADD, Log.TOPIC.BUYERS, pBuyer.getIdString(), pUser.getLogin()));
        }
        return pBuyer.getIdString();
    }

    private void updateThirdPartSharable(String buyerID, boolean isSharable) {
        // The flag is stored on the third parties first. Only when sharing is turned off are each
        // third party's shared templates copied out.
        this.thirdPartDAO.updateThirdPartSharable(buyerID, isSharable);
        if (!isSharable) {

            // Iterates the third parties this query returns for the buyer and isolates the
            // templates of each one.
            this.thirdPartDAO.getThirdParts(buyerID, "_", -1, null, "_", -1, "_")
                    .forEach(this::isolateThirdPartTemplate);
        }
    }

    private void isolateThirdPartTemplate(ThirdPart thirdPart) {
        boolean needUpdate = false;
        List<DetailTemplate> newTemplateList = new ArrayList<>();
        for (DetailTemplate detailTemplate : thirdPart.getDetailsTemplates()) {
            // A shared template gets its own copy with unshared transcodings, while an unshared
            // one is kept with the same id, parent and transcoding list.
            if (this.thirdPartDAO.isSharedAssociatedTemplate(detailTemplate.getId())) {
                needUpdate = true;
                //generate copy
                Template template = associatedTemplateDAO.getByID(detailTemplate.getId());
                // Clearing the id makes save store a new template, which gives this third party
                // its own copy.
                template.setId(null);
                associatedTemplateDAO.save(template);

                // Transcodings for the parent are unshared before the existing-transcoding list is
                // rebuilt for the copy.
                this.transcodValueService.unSharedTranscodFor(thirdPart.getIdString(), template.getParentID());

                newTemplateList.add(new DetailTemplate(template, this.transcodValueService.generateTranscodExistList(template, thirdPart.getIdString(),
                        ATranscodValue.CONTEXT_SOURCE.THIRDPART)));
            } else {
                newTemplateList.add(new DetailTemplate(detailTemplate.getId(), detailTemplate.getParentID(),
                        detailTemplate.getTranscodExists()));
            }
        }
        // The third party is rewritten only when at least one template was copied, so unchanged
        // third parties cause no write.
        if (needUpdate) {
            thirdPart.setDetailsTemplates(newTemplateList);
            this.thirdPartDAO.save(thirdPart);
        }
    }

    @Override
    public Buyer getOneBuyer() {
        Buyer buyer = null;
        try {
            // Any exception from the DAO is logged as a warning and null is returned instead.
            buyer = this.buyerDAO.getOne();
        } catch (Exception e) {
            this.logger.warn("Unable to get one buyer", e);
        }
        return buyer;
    }

    @Override
    public Buyer getBuyerByID(String id) {
        if (id != null) {
            // The sentinel id is checked before the DAO lookup, and a null id returns null.
            if (id.equals(ID_GET_ONE)) {
                return this.getOneBuyer();
            }
            return this.buyerDAO.getByID(id);
        }
        return null;
    }

    @Override
    public void removeBuyer(Buyer buyer) {
        if (buyer != null) {
            // Documents and analytical breakdowns are deleted and third parties are set to standby
            // before the buyer itself is removed. The input refresh is requested last.
            this.beanDao.removeDocumentsByBuyer(buyer.getIdString());
            this.analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(buyer.getIdString());
            this.thirdPartDAO.updateThirdPartStatusByBuyer(buyer.getIdString(), STATUS_CORPORATE.STANDBY);
            this.buyerDAO.removeBuyer(buyer);
            this.captureActorSystem.tell(new RefreshInputCommand(hostContext));
        }
    }

    @Override
    public void removeDocTypes(String idDocType) {
        this.buyerDAO.removeDocTypes(idDocType);
    }

    @Override
    public Iterable<Buyer> getAllBuyers() {
        // Passes a null filter, unlike the user overload, which passes the user's forbidden buyer
        // ids.
        return this.buyerDAO.getAllBuyers(null);
    }

    @Override
    public Iterable<Buyer> getAllBuyers(List<String> buyerIDs) {
        return this.buyerDAO.getBuyers(buyerIDs);
    }

    @Override
    public Iterable<Buyer> getAllBuyers(OBUser pUser) {
        // pUser must be non-null, since its forbidden buyer ids are read directly.
        return this.buyerDAO.getAllBuyers(pUser.getForbiddenBuyerIDs());
    }

    @Override
    public Iterable<Buyer> getShareableBuyers() {
        return this.buyerDAO.getShareableBuyers();
    }

    @Override
    public boolean checkIfBuyerTemplateIsShared(String pTemplateID) {
        // A template counts as shared only when more than one buyer references it, so a count of 1
        // returns false.
        return this.buyerDAO.countSharedBuyerTemplate(pTemplateID) > 1;
    }
}
