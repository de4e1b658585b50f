/*
 * Manages buyers: saving them, attaching copies of generic templates per document type, and
 * carrying changes over to documents, third parties, templates and OCR settings. Each instance is
 * built for one HostContext, and every DAO and sub-service comes from it. addEditBuyer is the main
 * write path: it checks name uniqueness, completes templates, saves, tells the capture actor a
 * RefreshInputCommand, then either applies differences from the stored copy or activates output
 * connectors for a new buyer. removeBuyer clears dependent data before deleting the buyer and
 * sends the same refresh.
 */
package com.drarotro.easycapture.core.services.corporate.buyer;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.RefreshInputCommand;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.dao.connectors.OutputConnectorDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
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

import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;

public class BuyerService implements IBuyerService {

    /**
     * Sentinel id: getBuyerByID returns whatever buyerDAO.getOne yields instead of looking this
     * value up.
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
    private final OutputConnectorDAOFactory outputConnectorDAOFactory;
    private final HostContext hostContext;
    /**
     * Told a RefreshInputCommand for this host whenever addEditBuyer saves a buyer or removeBuyer
     * deletes one.
     */
    private final ActorRef<OBCommand> captureActorSystem;
    private final BuyerConfigurationDAO buyerConfigurationDAO;

    @Inject
    public BuyerService(ILogServiceFactory pLogServiceFactory, IMessagesI18nFactory messagesI18nFactory, BuyerDAOFactory buyerDAOFactory, ThirdPartDAOFactory pThirdPartDAOFactory, DocumentBeanDaoFactory pDocumentBeanDaoFactory, TemplateIndexDaoFactory pTemplateDaoFactory, AnalyticalBreakdownDAOFactory analyticalBreakdownDAOFactory, AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory, TemplateKeywordDAOFactory pTemplateKeywordDAOFactory, IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory, ITranscodValueServiceFactory pTranscodValueServiceFactory, OutputConnectorDAOFactory outputConnectorDAOFactory, BuyerConfigurationDAOFactory buyerConfigurationDAOFactory, ActorRef<OBCommand> captureActorSystem, @Assisted HostContext pHostContext) {
        this.logger = new OBLogger(BuyerService.class, pHostContext);
        this.hostContext = pHostContext;
        this.captureActorSystem = captureActorSystem;
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messageI18n = messagesI18nFactory.create(pHostContext);
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        this.beanDao = pDocumentBeanDaoFactory.create(hostContext);
        this.thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        this.analyticalBreakdownDAO = analyticalBreakdownDAOFactory.create(hostContext);
        this.templateDao = pTemplateDaoFactory.create(hostContext);
        this.associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
        this.templateKeywordDAO = pTemplateKeywordDAOFactory.create(hostContext);
        this.associatedTemplateService = pIAssociatedTemplateServiceFactory.create(pHostContext);
        this.transcodValueService = pTranscodValueServiceFactory.create(pHostContext);
        this.buyerConfigurationDAO = buyerConfigurationDAOFactory.create(hostContext);
        // Kept as a factory: a connector DAO is built for this host only in addEditBuyer, when a
        // new buyer is added.
        this.outputConnectorDAOFactory = outputConnectorDAOFactory;
    }

    @Override
    public void updateAdditionalInfosFromValidationBean(Buyer buyer) {
        // Skips the DAO when there is nothing to copy; a null buyer is tolerated here.
        if(buyer != null && buyer.getAdditionalInformations() != null) {
            buyerDAO.updateAddditionalInfosFromValidationBean(buyer);
        }
    }

    @Override
    public String editBuyer(Buyer buyer) {
        // Saves without the name check, template completion or refresh that addEditBuyer performs.
        buyerDAO.save(buyer);
        return buyer.getIdString();
    }

    @Override
    public boolean completeTemplatesBuyer(Buyer buyer) {
        boolean change = false;
        boolean isCreation = false;
        // A buyer with no id is new: it gets an id now because addTemplateToBuyer uses
        // buyer.getIdString() for keyword and transcod records, and isCreation makes it save the
        // buyer before linking templates.
        if (buyer.getIdString() == null) {
            isCreation = true;
            buyer.setId(ObjectId.get());
        }
        if (buyer.getDetailsTemplates() == null) {
            buyer.setDetailsTemplates(new ArrayList<>());
        }
        if (buyer.getDocTypes() != null) {
            for (String type : buyer.getDocTypes()) {
                // Only document types with no buyer template at all receive generic templates, so
                // calling this again adds no duplicates. Example: docTypes [A, B] where only B has
                // a template copies every generic template of type A.
                if (!associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, Collections.singletonList(type)).iterator().hasNext()) {
                    Iterable<Template> genericTemplates = templateDao.getGenericIndexesTemplateByType(type);
                    for (Template template : genericTemplates) {
                        addTemplateToBuyer(buyer, template, isCreation);
                        change = true;
                    }
                }
            }
            // The buyer is saved only if a template was added; a null docTypes list returns false
            // and writes nothing.
            if (change) {
                buyerDAO.save(buyer);
            }
        }
        return change;
    }

    @Override
    public boolean addFinancialPeriod(String pBuyerID, FinancialPeriod pFinancialPeriod) {
        // pBuyerID must not be null; an empty id returns false without a lookup.
        if (pBuyerID.isEmpty()) {
            return false;
        }
        Buyer buyer = getBuyerByID(pBuyerID);
        if (buyer != null) {
            // The period is added in memory and the whole buyer is saved through editBuyer; false
            // only when no buyer matches.
            buyer.addFinancialPeriod(pFinancialPeriod);
            editBuyer(buyer);
            return true;
        }
        return false;
    }

    @Override
    public void addTemplateToBuyer(Buyer buyer, Template template, boolean pIsCreation) {
        if (buyer == null || template == null) {
            return;
        }
        List<ITemplateKeyword> keywords = new ArrayList<>();
        // A template with no parent becomes its own parent, so every copy keeps the same parent
        // id, which getTemplate and the keyword lookup rely on.
        if (template.getParentID() == null) {
            template.setParentID(template.getIdString());
        } else {
            // Keywords of an existing template family are read from the record stored under
            // CAPTURE_GENERIC_CONSTANT and carried over to the copy.
            TemplateKeywords templateK = templateKeywordDAO.getKeywordsByBuyerId("CAPTURE_GENERIC_CONSTANT");
            if (templateK != null) {
                keywords = templateK.getKeywordsForTemplate(template.getParentID());
            }
        }
        template.setId(null); // Need to generate new ID for template copy
        // The keyword and transcod records below use template.getIdString() as read after this
        // save.
        associatedTemplateDAO.save(template);
        if (!keywords.isEmpty()) {
            keywords.forEach(k -> k.setTemplateID(template.getIdString()));
            templateKeywordDAO.updateBuyerKeyword(buyer.getIdString(), template.getIdString(), keywords);
        }
        // A new buyer is saved here before the template is listed on it; the list change below is
        // persisted only when the buyer is saved again, as completeTemplatesBuyer does.
        if (pIsCreation) {
            editBuyer(buyer);
        }
        buyer.addAssociatedTemplate(new DetailTemplate(template, transcodValueService.generateTranscodExistList(template, buyer.getIdString(), ATranscodValue.CONTEXT_SOURCE.BUYER)));
    }

    @Override
    public Iterable<Template> getTemplatesFromDocType(Buyer buyer, String type) {
        // Returns null, not an empty iterable, when the buyer or its template id list is missing.
        if (buyer != null && buyer.getTemplatesID() != null) {
            return associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, Collections.singletonList(type));
        }
        return null;
    }

    @Override
    public List<Template> getTemplates(Buyer buyer, boolean withAllIndexInfos) {
        if (buyer != null && buyer.getTemplatesID() != null) {
            List<Template> templates = Lists.newArrayList(this.associatedTemplateDAO.getTemplatesFromBuyer(buyer));
            // Index infos are cleared unless full data is requested; the DMS list is filled either
            // way.
            if (!withAllIndexInfos) {
                templates.forEach(GenericTemplate::cleanIndexInfos);
            }
            templates.forEach(associatedTemplateService::fillDMSList);
            return templates;
        }
        return Collections.emptyList();
    }

    @Override
    public Template getTemplate(Buyer buyer, String parentID) {
        if (buyer == null) {
            return null;
        }
        // Lookup is by parent id, the id shared by a template and every copy addTemplateToBuyer
        // makes from it.
        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(parentID);
        if (detailTemplate != null) {
            Template template = associatedTemplateDAO.getByID(detailTemplate.getId());
            if (template != null) {
                associatedTemplateService.fillDMSList(template);
            }
            return template;
        }

        return null;
    }

    @Override
    public String addEditBuyer(Buyer pBuyer, OBUser pUser, String pSessionID) throws OBSimilarObjectException {
        if (pBuyer == null) {
            return null;
        }

        Buyer bdBuyer = null;
        // The stored copy is read before anything is saved so later steps can compare old and new
        // values; a null or unknown id means the buyer is treated as new.
        if (pBuyer.getId() != null) {
            bdBuyer = buyerDAO.getByID(pBuyer.getId());
        }

        if (pBuyer.getName() != null && !pBuyer.getName().trim().isEmpty()) {
            Buyer bdBuyerName = buyerDAO.getBuyerByName(pBuyer.getName().replaceAll("[\\\"\\']", "\\\\$0")); // Escape single and double quotes with a backslash
            // A match on the buyer's own id is allowed, so a buyer can be re-saved unchanged; for
            // a new buyer with a null id, any name match throws.
            if (bdBuyerName != null && !bdBuyerName.getId().equals(pBuyer.getId())) {
                throw new OBSimilarObjectException("Buyer with same name found");
            }
        }

        pBuyer.cleanAdditionalInformations();

        // Must run before the save below: it assigns an id to a new buyer, adds generic templates,
        // and may already save the buyer.
        completeTemplatesBuyer(pBuyer);

        buyerDAO.save(pBuyer);

        updateAdditionalInfosFromValidationBean(pBuyer);

        captureActorSystem.tell(new RefreshInputCommand(hostContext));

        if (bdBuyer != null) { //Buyer Already exists : update name
            if (bdBuyer.getName() != null && pBuyer.getName() != null && !bdBuyer.getName().equals(pBuyer.getName())) {
                beanDao.updateBuyerNameInDocument(pBuyer);
            }
            // Turning sharing off also makes each of this buyer's third parties copy shared
            // templates into its own.
            if(bdBuyer.getThirdPartSharable() != pBuyer.getThirdPartSharable()) {
                updateThirdPartSharable(pBuyer.getIdString(), pBuyer.getThirdPartSharable());
            }
            if(bdBuyer.getAccountingConfiguration() != null && pBuyer.getAccountingConfiguration() != null && bdBuyer.getAccountingConfiguration().getApplyDiscountRate() != pBuyer.getAccountingConfiguration().getApplyDiscountRate()) {
               thirdPartDAO.updateDiscountRateGeneration(Collections.singletonList(pBuyer.getIdString()), pBuyer.getAccountingConfiguration().getApplyDiscountRate());
            }
            // Only a removed document type triggers cleanup. Templates whose type is no longer
            // listed, or whose stored template is gone, are collected by parent id and deleted
            // asynchronously; a deletion already running is only logged and the save stands.
            if (bdBuyer.getDocTypes().stream().anyMatch(d -> !pBuyer.getDocTypes().contains(d))) {
                //Some doctypes have been removed : clean templates
                List<String> detailTemplateToRemove = pBuyer.getDetailsTemplates().stream().filter(d -> {
                    Template template = associatedTemplateDAO.getByID(d.getId());
                    return template == null || !pBuyer.getDocTypes().contains(template.getDocumentType());
                }).map(DetailTemplate::getParentID).collect(Collectors.toList());
                try {
                    associatedTemplateService.sendDelete(pBuyer.getIdString(), detailTemplateToRemove, true, pUser, pSessionID);
                } catch (OBAlreadyProcessingException e) {
                    logger.error("Cannot start async template deletion", e);
                }
            }
            // pUser must not be null on either path, since its login is recorded in the log.
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.edit") + " " + pBuyer.getName(), Log.ACTION.UPDATE, Log.TOPIC.BUYERS, bdBuyer.getIdString(), pUser.getLogin()));
        } else {
            //Activate outputConnectors
            outputConnectorDAOFactory.create(hostContext).activateOutputForNewBuyer(pBuyer.getIdString());
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.add") + " " + pBuyer.getName(), Log.ACTION.ADD, Log.TOPIC.BUYERS, pBuyer.getIdString(), pUser.getLogin()));
        }
        return pBuyer.getIdString();
    }

    /**
     * The flag is updated first; when sharing is switched off, each third party returned by
     * getThirdParts for this buyer is isolated.
     */
    private void updateThirdPartSharable(String buyerID, boolean isSharable) {
        thirdPartDAO.updateThirdPartSharable(buyerID, isSharable);
        if(!isSharable) {
            //Remove all associated shared templates from thirdParts
            thirdPartDAO.getThirdParts(buyerID, "_", -1, null, null, -1, "_")
                    .forEach(this::isolateThirdPartTemplate);
        }
    }

    private void isolateThirdPartTemplate(ThirdPart thirdPart) {
        boolean needUpdate = false;
        // Remove all shared associated templates from the thirdPart
        List<DetailTemplate> newTemplateList = new ArrayList<>();
        // Rebuilds the list in its original order: shared templates become fresh copies with
        // third-party transcod entries, others keep their id, parent and transcod flags.
        for(DetailTemplate detailTemplate : thirdPart.getDetailsTemplates()) {
            if(thirdPartDAO.isSharedAssociatedTemplate(detailTemplate.getId())) {
                needUpdate = true;
                //Copy to thirdPart context
                Template template = associatedTemplateDAO.getByID(detailTemplate.getId());
                template.setId(null);
                associatedTemplateDAO.save(template);
                //Change transcod
                transcodValueService.unSharedTranscodFor(thirdPart.getIdString(), template.getParentID());
                newTemplateList.add(new DetailTemplate(template, transcodValueService.generateTranscodExistList(template, thirdPart.getIdString(), ATranscodValue.CONTEXT_SOURCE.THIRDPART)));
            }else{
                newTemplateList.add(new DetailTemplate(detailTemplate.getId(), detailTemplate.getParentID(), detailTemplate.getTranscodExists()));
            }
        }
        // Saved only if at least one template was shared; otherwise the rebuilt list is discarded.
        if(needUpdate) {
            thirdPart.setDetailsTemplates(newTemplateList);
            thirdPartDAO.save(thirdPart);
        }
    }

    @Override
    public Buyer getOneBuyer() {
        Buyer buyer = null;
        // Any exception from the DAO is logged and turned into a null result.
        try {
            buyer = buyerDAO.getOne();
        } catch (Exception e) {
            logger.warn("Unable to get one buyer", e);
        }
        return buyer;
    }

    @Override
    public Buyer getBuyerByID(String id) {
        // Null returns null; the sentinel ID_GET_ONE is checked before a normal lookup.
        if (id != null) {
            if (id.equals(ID_GET_ONE)) {
                return getOneBuyer();
            }
            return buyerDAO.getByID(id);
        }
        return null;
    }

    @Override
    public void removeBuyer(Buyer buyer) {
        if (buyer != null) {
            // Dependent data goes first: documents and analytical breakdowns are deleted, third
            // parties are set to STANDBY rather than deleted, and OCR settings are removed before
            // the buyer itself.
            beanDao.removeDocumentsByBuyer(buyer.getIdString());
            analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(buyer.getIdString());
            thirdPartDAO.updateThirdPartStatusByBuyer(buyer.getIdString(), STATUS_CORPORATE.STANDBY);
            buyerConfigurationDAO.removeConfigurationOCR(buyer.getIdString());
            buyerDAO.removeBuyer(buyer);

            captureActorSystem.tell(new RefreshInputCommand(hostContext));
        }
    }

    @Override
    public Iterable<Buyer> getAllBuyers() {
        // Same DAO call as the OBUser overload, but with null in place of the user's forbidden
        // buyer ids.
        return buyerDAO.getAllBuyers(null);
    }

    @Override
    public Iterable<Buyer> getAllBuyers(List<String> buyerIDs) {
        return buyerDAO.getBuyers(buyerIDs);
    }

    @Override
    public Iterable<Buyer> getAllBuyers(OBUser pUser) {
        return buyerDAO.getAllBuyers(pUser.getForbiddenBuyerIDs());
    }

    @Override
    public Iterable<Buyer> getShareableBuyers() {
        return buyerDAO.getShareableBuyers();
    }

    @Override
    public boolean checkIfBuyerTemplateIsShared(String pTemplateID) {
        // Shared means a count above one; a count of exactly 1 returns false.
        return buyerDAO.countSharedBuyerTemplate(pTemplateID) > 1;
    }
}
