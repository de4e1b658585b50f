package com.drarotro.easycapture.core.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.TokenAccessContext;
import com.drarotro.easycapture.context.configuration.ApplicationBranding;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.template.TemplateCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.IElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageBundle;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.document.builder.usergroup.DMSUserGroupConfig;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericBuyerTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericBuyerTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.exceptions.OBIndexException;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataList;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerService;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerServiceFactory;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.general.IAppInformationService;
import com.drarotro.easycapture.core.services.general.IAppInformationServiceFactory;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordService;
import com.drarotro.easycapture.core.services.keyword.ITemplateKeywordServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.IAssociatedTemplateServiceFactory;
import com.drarotro.easycapture.core.services.template.ITypeIndexModelService;
import com.drarotro.easycapture.core.services.template.ITypeIndexModelServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueService;
import com.drarotro.easycapture.core.services.template.transcod.ITranscodValueServiceFactory;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;
import com.drarotro.easycapture.core.template.index.display.DisplayBehavior;
import com.drarotro.easycapture.core.template.index.display.IndexToDisplay;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.OBExtractorZoneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;
import org.joda.time.Duration;

import play.libs.Json;

/**
 * TemplateLoader is an implementation of the ITemplateLoader interface.
 * It is responsible for loading and managing templates for document processing.
 * It provides methods to retrieve templates based on various criteria and to handle template updates.
 */
public class TemplateLoader extends ProgressionIndicatorService<ProgressionIndicator> implements ITemplateLoader {
    /**
     * Logger instance for logging messages.
     */
    private final OBLogger logger;
    /**
     * DAO for accessing template data.
     */
    private final TemplateIndexDao templateDao;

    /**
     * Service for managing template keywords.
     */
    private final ITemplateKeywordService templateKeywordService;
    /**
     * Service for logging actions.
     */
    private final ILogService logService;

    /**
     * Service for internationalization messages.
     */
    private final IMessagesI18n messagesI18n;

    /**
     * Provider for various extractors used in document processing.
     */
    private final ExtractorsProvider extractorsProvider;

    /**
     * DAO for accessing third-party data.
     * This DAO provides methods for managing third-party entities in the database.
     */
    private final ThirdPartDAO thirdPartDAO;
    /**
     * DAO for accessing document type data.
     * This DAO provides methods for managing document types in the database.
     */
    private final DocumentTypeDAO documentTypeDAO;
    /**
     * DAO for accessing third-party type data.
     * This DAO provides methods for managing third-party types in the database.
     */
    private final ThirdPartTypeDAO thirdPartTypeDAO;
    /**
     * DAO for accessing generic buyer template data.
     * This DAO provides methods for managing generic buyer templates in the database.
     */
    private final GenericBuyerTemplateDAO genericBuyerTemplateDAO;
    /**
     * Service for managing buyer data.
     * This service provides methods for retrieving and managing buyer information.
     */
    private final IBuyerService buyerService;
    /**
     * Service for managing associated template data.
     * This service provides methods for managing templates associated with buyers and third-party types.
     */
    private final IAssociatedTemplateService associatedTemplateService;
    /**
     * DAO for accessing generic third-party template data.
     * This DAO provides methods for managing generic third-party templates in the database.
     */
    private final GenericThirdPartTemplateDAO genericThirdPartTemplateDAO;
    /**
     * DAO for accessing associated template data.
     * This DAO provides methods for managing templates associated with buyers and third-party types.
     */
    private final AssociatedTemplateDAO associatedTemplateDAO;
    /**
     * Service for managing transcod values.
     * This service provides methods for retrieving and managing transcod values in the database.
     */
    private final ITranscodValueService transcodValueService;
    /**
     * The ActorRef for the capture actor system.
     * This is used to send commands to the capture system for further processing.
     */
    private final ActorRef<OBCommand> captureActorSystem;
    /**
     * Service for managing application information.
     * This service provides methods for retrieving and managing application information.
     */
    private final IAppInformationService appInformationService;
    /**
     * DAO for accessing ledger type data.
     * This DAO provides methods for managing ledger types in the database.
     */
    private final LedgerTypeDAO ledgerTypeDAO;
    /**
     * Service for managing type index models.
     * This service provides methods for retrieving and managing type index models in the database.
     */
    private final ITypeIndexModelService typeIndexModelService;
    /**
     * Factory for creating DMS service instances.
     */
    private final IDMSServiceFactory dmsServiceFactory;
    /**
     * The HostContext for the current application instance.
     */
    private final HostContext hostContext;


    @Inject
    /**
     * Constructor for TemplateLoader.
     * @param pLogServiceFactory The factory for creating ILogService instances.
     * @param pTemplateDaoFactory The factory for creating TemplateIndexDao instances.
     * @param pThirdPartDAOFactory The factory for creating ThirdPartDAO instances.
     * @param pMessagesI18nFactory The factory for creating IMessagesI18n instances.
     * @param pExtractorsProvider Provider for extractors.
     * @param pBuyerServiceFactory Factory for creating IBuyerService instances.
     * @param pIAssociatedTemplateServiceFactory Factory for creating IAssociatedTemplateService instances.
     * @param genericThirdPartTemplateDAOFactory Factory for creating GenericThirdPartTemplateDAO instances.
     * @param pAssociatedTemplateDAOFactory Factory for creating AssociatedTemplateDAO instances.
     * @param pDocumentTypeDAOFactory Factory for creating DocumentTypeDAO instances.
     * @param pThirdPartTypeDAOFactory Factory for creating ThirdPartTypeDAO instances.
     * @param pLedgerTypeDAOFactory Factory for creating LedgerTypeDAO instances.
     * @param pTranscodValueServiceFactory Factory for creating ITranscodValueService instances.
     * @param captureActorSystem ActorRef for the capture actor system.
     * @param pAppInformationServiceFactory Factory for creating IAppInformationService instances.
     * @param pTypeIndexModelServiceFactory Factory for creating ITypeIndexModelService instances.
     * @param pTemplateKeywordServiceFactory Factory for creating ITemplateKeywordService instances.
     * @param pGenericBuyerTemplateDAOFactory Factory for creating GenericBuyerTemplateDAO instances.
     * @param pDmsServiceFactory Factory for creating DMS service instances.
     * @param pHostContext The HostContext for the current application instance.
     */
    public TemplateLoader(
            final ILogServiceFactory pLogServiceFactory,
            final TemplateIndexDaoFactory pTemplateDaoFactory,
            final ThirdPartDAOFactory pThirdPartDAOFactory,
            final IMessagesI18nFactory pMessagesI18nFactory,
            final ExtractorsProvider pExtractorsProvider,
            final IBuyerServiceFactory pBuyerServiceFactory,
            final IAssociatedTemplateServiceFactory pIAssociatedTemplateServiceFactory,
            final GenericThirdPartTemplateDAOFactory genericThirdPartTemplateDAOFactory,
            final AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
            final DocumentTypeDAOFactory pDocumentTypeDAOFactory,
            final ThirdPartTypeDAOFactory pThirdPartTypeDAOFactory,
            final LedgerTypeDAOFactory pLedgerTypeDAOFactory,
            final ITranscodValueServiceFactory pTranscodValueServiceFactory,
            final ActorRef<OBCommand> captureActorSystem,
            final IAppInformationServiceFactory pAppInformationServiceFactory,
            final ITypeIndexModelServiceFactory pTypeIndexModelServiceFactory,
            final ITemplateKeywordServiceFactory pTemplateKeywordServiceFactory,
            final GenericBuyerTemplateDAOFactory pGenericBuyerTemplateDAOFactory,
            final IDMSServiceFactory pDmsServiceFactory,
            @Assisted final HostContext pHostContext) {
        super(pHostContext, ProgressionIndicatorType.Template, ProgressionIndicator.class);
        logger = new OBLogger(TemplateLoader.class, pHostContext);
        hostContext = pHostContext;
        templateDao = pTemplateDaoFactory.create(hostContext);
        thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        genericThirdPartTemplateDAO = genericThirdPartTemplateDAOFactory.create(hostContext);
        logService = pLogServiceFactory.create(hostContext);
        messagesI18n = pMessagesI18nFactory.create(hostContext);
        extractorsProvider = pExtractorsProvider;
        buyerService = pBuyerServiceFactory.create(hostContext);
        associatedTemplateService = pIAssociatedTemplateServiceFactory.create(hostContext);
        associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(hostContext);
        this.captureActorSystem = captureActorSystem;
        documentTypeDAO = pDocumentTypeDAOFactory.create(hostContext);
        thirdPartTypeDAO = pThirdPartTypeDAOFactory.create(hostContext);
        transcodValueService = pTranscodValueServiceFactory.create(hostContext);
        ledgerTypeDAO = pLedgerTypeDAOFactory.create(hostContext);
        appInformationService = pAppInformationServiceFactory.create(hostContext);
        typeIndexModelService = pTypeIndexModelServiceFactory.create(hostContext);
        templateKeywordService = pTemplateKeywordServiceFactory.create(hostContext);
        genericBuyerTemplateDAO = pGenericBuyerTemplateDAOFactory.create(hostContext);
        dmsServiceFactory = pDmsServiceFactory;
    }

    @Override
    public Iterable<Template> getAllGenericAccountingTemplate() {
        return templateDao.getAllGenericAccountingTemplate();
    }

    @Override
    public Iterable<Template> getGenericTemplates()
    {
        return templateDao.getAll();
    }

    @Override
    public Iterable<Template> loadDefaultsIndexesGenericTemplateByType(List<String> type) {
        return templateDao.getDefaultsGenericIndexesTemplateByType(type);
    }

    @Override
    public Template loadDefaultIndexesGenericTemplateByType(String type) {
        Template template = templateDao.getDefaultGenericIndexesTemplateByType(type);
        if (template != null)
            associatedTemplateService.fillDMSList(template);

        return template;
    }

    @Override
    public Iterable<Template> loadDefaultIndexesTemplateFromLedgerType(String pLedgerTypeID) {
        if (pLedgerTypeID == null || pLedgerTypeID.isEmpty())
            return Collections.emptyList();
        Iterable<DocumentType> documentTypes = documentTypeDAO.getByLedgerType(pLedgerTypeID);
        return loadDefaultsIndexesGenericTemplateByType(Streams.stream(documentTypes).map(OBRecordableObject::getIdString).collect(Collectors.toList()));
    }

    /**
     * Retrieves a template from a buyer based on the provided parameters.
     * If the template is not found, it fetches a generic template and associates it with the buyer.
     *
     * @param pBuyer The Buyer object to which the template is associated.
     * @param pParentID The ID of the parent template.
     * @param user The OBUser who is performing the action, used for logging purposes.
     * @return The Template object that is associated with the buyer, or a generic template if not found.
     */
    private Template getTemplateFromBuyer(Buyer pBuyer, String pParentID, OBUser user)
    {
        // getTemplateFromBuyer: when the buyer has no associated template for the parent, the
        // generic parent is attached to the buyer and the buyer is saved. Then an add log is
        // written. fillDMSList runs on whichever template is returned.
        Template template = associatedTemplateDAO.getByID(pBuyer.getTemplateID(pParentID));
        boolean isAddTemplate = false;
        if (template == null)
        {
            template = templateDao.getByID(pParentID);
            if (template != null) {
                buyerService.addTemplateToBuyer(pBuyer, template, false);
                buyerService.editBuyer(pBuyer);
                isAddTemplate = true;
            }
        }
        if (template != null)
            associatedTemplateService.fillDMSList(template);
        if (isAddTemplate)
            this.logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.buyer.add.template"), Log.ACTION.ADD, Log.TOPIC.TEMPLATES, pBuyer.getIdString(), user.getLogin()));

        return template;
    }

    @Override
    public void resetIfEmpty() {
        // resetIfEmpty seeds the first data only when there are no document types and no
        // third-party types at all. Each object is saved before its id is read by the next,
        // because the ids are assigned at save time.
        HostConfiguration hostConfiguration = hostContext.getHostConfiguration();
        boolean accountingEnabled = hostConfiguration != null && hostConfiguration.getApplicationMode() != null && hostConfiguration.getApplicationMode().equals(ApplicationMode.ACCOUNTING);
        // A missing configuration counts as sales enabled. A present one whose branding is null
        // would throw here.
        boolean salesActivated = hostConfiguration == null || !hostConfiguration.getBranding().equals(ApplicationBranding.SYSNEA);
        Iterable<DocumentType> documentTypes = documentTypeDAO.getAll();
        Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeDAO.getAll();
        if (!documentTypes.iterator().hasNext() && !thirdPartTypes.iterator().hasNext()) {
            List<IndexToDisplay> indexToDisplay = ExtractorsProvider.provideIndexToDisplay();
            List<IndexToDisplay> indexToDisplayEmpty = ExtractorsProvider.provideEmptyIndexToDisplay();
            LedgerType ledgerTypeInvoice = new LedgerType(null, messagesI18n.getMessage("app.ledger.type.purchase"), true, LedgerType.LEDGERTYPE.PURCHASE);
            ledgerTypeDAO.save(ledgerTypeInvoice);
            ThirdPartType thirdPartTypeinvoice = new ThirdPartType(null, messagesI18n.getMessage("app.thirdpart.type.invoice"), "SupplierAccount");
            thirdPartTypeDAO.save(thirdPartTypeinvoice);
            ThirdPartTemplate thirdPartSupplierIndexesTemplate = new ThirdPartTemplate(null, extractorsProvider.provideDocIndexExtractorSupplierIdentifier(hostContext), true, thirdPartTypeinvoice.getIdString(), 10);
            genericThirdPartTemplateDAO.save(thirdPartSupplierIndexesTemplate);
            DocumentType documentTypeInvoice = new DocumentType(null, messagesI18n.getMessage("app.document.type.invoice"), thirdPartTypeinvoice.getIdString(), ledgerTypeInvoice.getIdString(), new DisplayBehavior(indexToDisplay, null, null));
            documentTypeDAO.save(documentTypeInvoice);
            DocumentType documentTypeEmpty = new DocumentType(null, "", null, null, new DisplayBehavior(indexToDisplayEmpty, null, null));
            documentTypeDAO.save(documentTypeEmpty);
            List<DocIndexExtractor> genericDocIndexExtractor = extractorsProvider.provideDocIndexExtractorInvoiceIndexes(hostContext);
            List<String> indexToManageControlDuplicate = ExtractorsProvider.provideIndexToManageControlDuplicate();
            // The id is chosen before saving so it can also be given as the template's parent id.
            // A generic template is its own parent.
            ObjectId uniqueID = ObjectId.get();
            // Both generic templates share the same extractor list instance. 10 is passed as the
            // priority-like value used throughout the seeding.
            Template genericInvoiceIndexesTemplate = new Template(genericDocIndexExtractor, indexToManageControlDuplicate, documentTypeInvoice.getIdString(), messagesI18n.getMessage("template.title.invoice"), CustomType.THIRDPART, accountingEnabled, false, uniqueID.toHexString(), true, 10);
            genericInvoiceIndexesTemplate.setId(uniqueID);
            extractorsProvider.provideTranscodValueToTemplate(genericInvoiceIndexesTemplate, hostContext);
            templateDao.save(genericInvoiceIndexesTemplate);
            if (salesActivated) {
                LedgerType ledgerTypeSalesInvoice = new LedgerType(null, messagesI18n.getMessage("app.ledger.type.sales"), false, LedgerType.LEDGERTYPE.SALES);
                ledgerTypeDAO.save(ledgerTypeSalesInvoice);
                ThirdPartType thirdPartTypeSalesinvoice = new ThirdPartType(null, messagesI18n.getMessage("app.thirdpart.type.salesinvoice"), "ClientAccount");
                thirdPartTypeDAO.save(thirdPartTypeSalesinvoice);
                ThirdPartTemplate thirdPartClientIndexesTemplate = new ThirdPartTemplate(null, extractorsProvider.provideDocIndexExtractorClientIdentifier(hostContext), true, thirdPartTypeSalesinvoice.getIdString(), 10);
                genericThirdPartTemplateDAO.save(thirdPartClientIndexesTemplate);
                DocumentType documentTypeSalesInvoice = new DocumentType(null, messagesI18n.getMessage("app.document.type.salesinvoice"), thirdPartTypeSalesinvoice.getIdString(), ledgerTypeSalesInvoice.getIdString(), new DisplayBehavior(indexToDisplay, null, null));
                documentTypeDAO.save(documentTypeSalesInvoice);
                uniqueID = ObjectId.get();
                Template genericSalesInvoiceIndexesTemplate = new Template(genericDocIndexExtractor, indexToManageControlDuplicate, documentTypeSalesInvoice.getIdString(), messagesI18n.getMessage("template.title.sales_invoice"), CustomType.BUYER, accountingEnabled, false, uniqueID.toHexString(), true, 10);
                genericSalesInvoiceIndexesTemplate.setId(uniqueID);
                extractorsProvider.provideTranscodValueToTemplate(genericSalesInvoiceIndexesTemplate, hostContext);
                templateDao.save(genericSalesInvoiceIndexesTemplate);
            }

            // The buyer template is seeded only if none exists yet, independently of the emptiness
            // check above.
            if (genericBuyerTemplateDAO.count() == 0) {
                List<DocIndexExtractor> buyerDocIndexExtractor = extractorsProvider.provideDocIndexExtractorBuyerIdentifier(hostContext);
                BuyerTemplate buyerIndexesTemplate = new BuyerTemplate(null, buyerDocIndexExtractor, true, 10);
                genericBuyerTemplateDAO.save(buyerIndexesTemplate);
            }
            // The purchase invoice type becomes the initial default document type.
            appInformationService.setInitialDefaultDocType(documentTypeInvoice.getIdString());
        }
    }

    @Override
    public void SetIndexZoneParamsForIndex(OBUser user, String templateParentID, ZoneIndexCustomization[] zones, String buyerID, String pThirdPartID) throws Exception {
        // Null or empty zones do nothing. An unknown third part falls back to the buyer template,
        // while an unknown buyer throws.
        if (zones == null || zones.length == 0)
            return;
        ThirdPart thirdPart = thirdPartDAO.getByID(pThirdPartID);
        Template template = thirdPart != null ? associatedTemplateDAO.getByID(thirdPart.getTemplateID(templateParentID)) : null;
        Buyer buyer = buyerService.getBuyerByID(buyerID);
        Template buyerTemplate = associatedTemplateDAO.getByID(buyer.getTemplateID(templateParentID));
        if (buyerTemplate == null) {
            throw new OBException("Buyer template not found");
        }

        // When the buyer template is THIRDPART customised and the third part lacks its own, the
        // buyer template is cloned for it. Clearing the id makes the save insert a copy.
        if (thirdPart != null && buyerTemplate.getCustomType().equals(CustomType.THIRDPART)) {
            if (template == null) {
                template = buyerTemplate;
                template.setId(null);
                associatedTemplateDAO.save(template);
                // The clone is linked to the third part object, which is then saved.
                thirdPart.addAssociatedTemplate(new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID())));
                thirdPartDAO.save(thirdPart);
            }
        }
        else {
            template = buyerTemplate;
        }

        for (ZoneIndexCustomization zone : zones) {
            setZoneInTemplate(zone, user, thirdPart, template);
        }
        // One save after all zones are set, rather than one save per zone.
        associatedTemplateDAO.save(template);
    }

    /**
     * Sets the zone parameters for an index in the template.
     * This method updates the extractor's zone information based on the provided customization.
     *
     * @param zoneIndexCustomization The customization details for the zone index, including zone type and extractor type.
     * @param user The OBUser who is performing the action, used for logging purposes.
     * @param thirdPart The ThirdPart object associated with the template, if applicable.
     * @param template The Template object where the zone parameters will be set.
     */
    private void setZoneInTemplate(ZoneIndexCustomization zoneIndexCustomization, OBUser user, ThirdPart thirdPart, Template template) {
        if (zoneIndexCustomization == null) {
            return;
        }
        DocIndexExtractor docIndexExtractor = template.getExtractorByID(zoneIndexCustomization.getIndexID());
        // Only DocIndexExtractorImpl zones are customisable. Other types and unknown ids are
        // ignored without any log.
        if (docIndexExtractor instanceof DocIndexExtractorImpl extractor) {
            // Marking the extractor CUSTOMIZED keeps it apart from the generic defaults.
            extractor.setState(DocIndexExtractor.STATE.CUSTOMIZED);
            Rectangle rectangle = zoneIndexCustomization.getZone();
            OBExtractorZoneType searchZone = zoneIndexCustomization.getExtractorZoneType();
            // Zone types match exactly, by case and spelling. "MarkerAndValue" assumes both
            // element extractors exist, "Marker" assumes the marker one does, while "Value"
            // checks each one for null.
            if (zoneIndexCustomization.getZoneType().equals("Marker")) {
                IElementExtractor markerExtractor = extractor.getMarkerExtractor();
                markerExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
                IElementExtractor valueExtractor = extractor.getValueExtractor();
                if (valueExtractor != null)
                    valueExtractor.SetZoneInfo(null);
            }
            if (zoneIndexCustomization.getZoneType().equals("Value")) {
                IElementExtractor markerExtractor = extractor.getMarkerExtractor();
                if (markerExtractor != null)
                    markerExtractor.SetZoneInfo(null);
                IElementExtractor valueExtractor = extractor.getValueExtractor();
                if (valueExtractor != null)
                    valueExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
            }
            if (zoneIndexCustomization.getZoneType().equals("MarkerAndValue")) {
                IElementExtractor markerExtractor = extractor.getMarkerExtractor();
                markerExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));
                IElementExtractor valueExtractor = extractor.getValueExtractor();
                valueExtractor.SetZoneInfo(new ZoneExtractorInfo(rectangle, searchZone));

            }
            this.logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.index.custom") + " " + extractor.getDocIndexName(), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, template.getIdString(), user.getLogin()));
        }
    }

    @Override
    public void resetBuyerTemplate(String buyerID, String parentID) throws OBIndexException {
        Buyer buyer = buyerService.getBuyerByID(buyerID);
        if (buyer == null)
            throw new OBIndexException("Unknow buyer");
        DetailTemplate detailsTemplate = buyer.getDetailTemplateFromParentID(parentID);
        if (detailsTemplate == null)
            throw new OBIndexException("Unknow buyer's detailTemplate");
        Template template = associatedTemplateService.getTemplateByID(detailsTemplate.getId());
        if (template == null)
            throw new OBIndexException("Unknow buyer's template");
        // A generic parent that has gone missing falls back to the default generic template of the
        // document type.
        Template generic = templateDao.getByID(detailsTemplate.getParentID());
        if (generic == null) {
            generic = loadDefaultIndexesGenericTemplateByType(template.getDocumentType());
            if (generic == null)
                throw new OBIndexException("Unknow parent template");
        }
        template.setExtractors(generic.getExtractors());
        associatedTemplateDAO.save(template);
        // The flags are rebuilt from the new extractors, and then the buyer's own transcod values
        // for this parent are deleted.
        detailsTemplate.setTranscodExists(generateTranscodExist(template));
        transcodValueService.removeByParentTemplateAndSource(parentID, buyer.getIdString());
        buyer.addAssociatedTemplate(detailsTemplate);
        buyerService.editBuyer(buyer);

    }

    /**
     * Generates a list of TranscodExist objects based on the extractors of a template.
     * This method checks each SimpleDocIndexExtractor in the template for its type and whether it has a corresponding transcoded value.
     *
     * @param template The Template object from which to generate the TranscodExist list.
     * @return A List of TranscodExist objects representing the transcoded values for the extractors in the template.
     */
    private List<TranscodExist> generateTranscodExist(Template template) {
        // generateTranscodExist returns null, not an empty list, when the template has no
        // extractors. Only VARCHAR indexes with an application-level value are listed, marked
        // MYPARENT.
        if (template == null || template.getExtractors() == null || template.getExtractors().isEmpty())
            return null;

        List<TranscodExist> transcodExists = new ArrayList<>();
        template.getAllSimpleDocIndexExtractor().forEach(e -> {
            if (e.getDocIndexType() == DocIndexType.VARCHAR) {
                TranscodExist transcodExist = new TranscodExist(e.getId(), TranscodExist.FLAG_SOURCE.NOBODY, TranscodExist.FLAG_SOURCE.NOBODY);
                boolean isTranscodExist = transcodValueService.isTranscodExist("APPLICATION_SOURCE", template.getParentID(), e.getId());
                if (isTranscodExist) {
                    transcodExist.setTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
                }
                if (!transcodExist.isNotExist())
                    transcodExists.add(transcodExist);
            }
        });
        return transcodExists;
    }

    @Override
    public void resetThirdPartTemplate(String thirdParID, String parentID) throws OBIndexException {
        ThirdPart thirdPart = thirdPartDAO.getByID(thirdParID);
        if (thirdPart == null)
            throw new OBIndexException("Unknow thirdPart");
        DetailTemplate detailsTemplate = thirdPart.getDetailTemplateFromParentID(parentID);
        if (detailsTemplate == null)
            throw new OBIndexException("Unknow thirdPart's detailTemplate");
        // Unsharing may replace the detail template, so the third part is read again before use.
        associatedTemplateService.unshareTemplate(thirdParID, detailsTemplate.getId());
        thirdPart = thirdPartDAO.getByID(thirdParID);
        detailsTemplate = thirdPart.getDetailTemplateFromParentID(parentID);
        //Reset on original BUYER
        Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
        if (buyer == null)
            throw new OBIndexException("Unknow buyer");
        DetailTemplate detailsTemplateBuyer = buyer.getDetailTemplateFromParentID(parentID);
        if (detailsTemplateBuyer == null)
            throw new OBIndexException("Unknow buyer's detailTemplate");
        Template templateBuyer = associatedTemplateService.getTemplateByID(detailsTemplateBuyer.getId());
        if (templateBuyer == null)
            throw new OBIndexException("Unknow buyer's template");

        Template template = associatedTemplateService.getTemplateByID(detailsTemplate.getId());
        if (template == null)
            throw new OBIndexException("Unknow thirdPart's template");

        template.setExtractors(templateBuyer.getExtractors());
        associatedTemplateDAO.save(template);
        // The buyer's list itself is changed: flags the buyer owns (ME) become MYPARENT for the
        // third part. No copy is made first.
        List<TranscodExist> tReset = buyer.getTranscodExist(parentID);
        tReset.forEach(t -> {
            if (t.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME)
                t.setTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
            if (t.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME)
                t.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
        });
        detailsTemplate.setTranscodExists(tReset);
        transcodValueService.removeByParentTemplateAndSource(parentID, thirdParID);
        thirdPart.addAssociatedTemplate(detailsTemplate);
        thirdPartDAO.save(thirdPart);

    }

    @Override
    public boolean deleteIndexTemplate(String templateID) {
        if (templateID == null)
            return false;
        Template template = templateDao.getByID(templateID);
        // The default template is never deleted, and false means nothing was removed.
        if (template != null && !template.getIsDefault()) {
            transcodValueService.removeByParentTemplateAndSource(template.getParentID(), "APPLICATION_SOURCE");
            return templateDao.delete(templateID);
        }
        return false;
    }

    @Override
    public long createIndexTemplate(Template template) {
        // createIndexTemplate returns 0 when the document type has no default generic template. A
        // new template is its own parent and starts with the default's extractors.
        Template genericTemplate = templateDao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());
        if (genericTemplate != null) {
            template.setId(ObjectId.get());
            template.setParentID(template.getIdString());
            template.setExtractors(genericTemplate.getExtractors());
            return templateDao.save(template);
        }
        return 0;
    }

    @Override
    public void editIndexTemplate(Template template) {
        // Saving as default clears every other default of the type first. A non-default template
        // becomes the default when none exists, or when it is the current one.
        if (template.getIsDefault())
            templateDao.setAllTemplateDefaultStateFalse(template.getDocumentType());
        else {
            Template defaultTemplate = templateDao.getDefaultGenericIndexesTemplateByType(template.getDocumentType());
            if (defaultTemplate == null || defaultTemplate.getId().equals(template.getId()))
                template.setIsDefault(true);
        }
        if (template.getCustomType() == CustomType.THIRDPART || template.getAccountingEnable()) {
            DocumentType documentType = documentTypeDAO.getByID(template.getDocumentType());
            // Templates whose document type has no third-party type drop their third-party
            // attributes.
            if (documentType != null && !documentType.hasThirdPartType()) {
                template.setNoThirdpartAttributs();
            }
        }
        templateDao.save(template);
    }

    @Override
    public DMSTypeBind addExtractorsFromDMSType(DMSType pDMSType, DocumentType pDocumentType) {
        if (pDMSType != null && pDocumentType != null) {
            // The models are loaded once so that each metadata can look up its extractor by type.
            List<TypeIndexModel> indexModels = Lists.newArrayList(typeIndexModelService.getTypeIndexModels().iterator());
            Template newTemplate = loadDefaultIndexesGenericTemplateByType(pDocumentType.getId().toHexString());
            if (newTemplate == null)
                return null;


            DMSTypeBind dmsTypeBind = new DMSTypeBind(pDMSType,pDocumentType.getIdString());
            // Metadata of UNKNOWN type is skipped. Each remaining metadata becomes one extractor
            // on a fresh default template.
            pDMSType.getMetadatas().stream()
                    .filter(m -> m.getDocIndexType() != DocIndexType.UNKNOWN)
                    .forEach(dmsMetadata -> BuildExtractorFromMetadata(pDocumentType, indexModels, newTemplate, dmsTypeBind, dmsMetadata));
            templateDao.save(newTemplate);
            List<ITemplateKeyword> keywords = Collections.singletonList(new TemplateKeyword(pDMSType.getNameType(), newTemplate.getIdString(), newTemplate.getDocumentType(), null, false));
            // The DMS type name is registered as a generic keyword for the new template.
            templateKeywordService.updateBuyerKeyword("CAPTURE_GENERIC_CONSTANT", newTemplate.getIdString(), keywords);
            return dmsTypeBind;

        }
        return null;
    }

    /**
     * Builds a DocIndexExtractorImpl from a DMSMetadata object and adds it to the new template.
     * This method creates an ElementsCrossingFilter, a CartesianProductMerger, and sets up the value and marker extractors based on the metadata type.
     * The extractor is then added to the new template's extractors.
     *
     * @param pDocumentType The DocumentType of the new template.
     * @param indexModels A List of TypeIndexModel objects used to pick the value extractor.
     * @param newTemplate The new Template to which the extractor will be added.
     * @param dmsTypeBind The DMSTypeBind object to which the extracted metadata binding will be added.
     * @param dmsMetadata The DMSMetadata object containing the metadata for the extraction.
     */
    private void BuildExtractorFromMetadata(DocumentType pDocumentType, List<TypeIndexModel> indexModels, Template newTemplate, DMSTypeBind dmsTypeBind, DMSMetadata dmsMetadata) {
        // Every generated extractor uses the same crossing filter mode and value, 10, with a
        // cartesian merger.
        ElementsCrossingFilter filter = new ElementsCrossingFilter("Right+Down+BigBigError", 10);
        DocIndexExtractorImpl extractor = new DocIndexExtractorImpl(null, dmsMetadata.getNameDMSMetadata(), dmsMetadata.getDocIndexType(), dmsMetadata.getMandatory(), Collections.singletonList(filter), new CartesianProductMerger());

        if (dmsMetadata instanceof DMSMetadataList dmsMetadataList) {
            extractor.setValueExtractor(new ElementExtractorRegex(null, dmsMetadataList.buildRegexManager(),null));
            extractor.setValueTranscoder(new ValueTranscoder(null, false, false));
        } else {
            // If no model matches the type, no value extractor is set. Only the marker extractor
            // is added.
            TypeIndexModel indexModel = findIndexModel(indexModels, dmsMetadata.getDocIndexType());
            if (indexModel != null) {
                if (dmsMetadata.getDocIndexType() == DocIndexType.DATE) {
                    extractor.setValueExtractor(new ElementExtractorSimpleDate(null, null, null, false,indexModel.getRegexManager()));
                } else if (dmsMetadata.getDocIndexType() == DocIndexType.DECIMAL)
                    extractor.setValueExtractor(new ElementExtractorDecimal(null, indexModel.getRegexManager(),null));
                else
                    extractor.setValueExtractor(new ElementExtractorRegex(null, indexModel.getRegexManager(),null));
            }
        }
        extractor.setMarkerExtractor(new ElementExtractorTextual(null, Collections.singletonList(dmsMetadata.getNameDMSMetadata()), new ArrayList(),null));
        // Must run before the id is read below: the transcod values and the bind both use
        // extractor.getId().
        extractor.arrangeValueOfNewIndex(newTemplate);
        if (dmsMetadata instanceof DMSMetadataList dmsMetadataList) {
            dmsMetadataList.buildTranscodValue().forEach(t -> {
                t.setIdExtractor(extractor.getId());
                t.setParentIDTemplate(newTemplate.getParentID());
                transcodValueService.save(t);
            });
        }
        dmsTypeBind.addMetadata(new DMSMetadataBind(dmsMetadata, extractor.getId()));
        newTemplate.addExtractors(extractor);
    }

    /**
     * Find the specific IndexModel for a type of index
     *
     * @param pTypeIndexModels All Models
     * @param pDocIndexType    The type of index
     */
    private TypeIndexModel findIndexModel(List<TypeIndexModel> pTypeIndexModels, DocIndexType pDocIndexType) {
        // Returns the first model whose type matches, or null for a null list or no match.
        if (pTypeIndexModels == null)
            return null;
        for (TypeIndexModel typeIndexModel : pTypeIndexModels) {
            if (pDocIndexType == typeIndexModel.getType())
                return typeIndexModel;
        }
        return null;

    }

    @Override
    public void updateMessages(IndexUpdateMessageBundle bundle, OBUser pUser, String pSessionID, boolean isLastPart, String pTarget, String pTemplateID, String pTargetID) throws OBIndexException, OBAlreadyProcessingException {
        // A null bundle, user or target makes this a silent no-op, so none of these cases raises
        // an error.
        if (bundle == null || pUser == null || pTarget == null)
            return;
        IndexUpdateLogList logList;
        // The host-wide UpdateTemplate token serialises access to the single shared log list, so
        // bundles from different sessions cannot interleave.
        synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.UpdateTemplate)) {
            Expirable<IndexUpdateLogList> indexUpdateLogListExpirable = hostContext.getProgressionIndicatorContext().getIndexUpdateLogListExpirable();
            // A bundle whose logListID matches the pending list is appended, and the 240 s expiry
            // window is restarted.
            if (indexUpdateLogListExpirable != null && indexUpdateLogListExpirable.getValue() != null && indexUpdateLogListExpirable.getValue().getId().equals(bundle.logListID)) {
                logList = indexUpdateLogListExpirable.getValue();
                logList.addBundle(bundle);
                indexUpdateLogListExpirable.refreshCreationDate();
            } else {
                // A new list may replace the old one only once the old one has expired (isWasted).
                // Otherwise a different update is still collecting parts, and this call is
                // rejected.
                if (indexUpdateLogListExpirable == null || indexUpdateLogListExpirable.isWasted()) {
                    logList = new IndexUpdateLogList(bundle.logListID, new ArrayList<>());
                    logList.addBundle(bundle);
                    // 240_000 ms is 4 minutes, the longest allowed gap between two parts of one
                    // update.
                    indexUpdateLogListExpirable = new Expirable<>(logList, new Duration(240_000L));
                    hostContext.getProgressionIndicatorContext().setIndexUpdateLogListExpirable(indexUpdateLogListExpirable);
                } else {
                    throw new OBAlreadyProcessingException("Another UpdateIndexLedger is already processing");
                }
            }
        }

        // Earlier parts are only stored. Dispatch happens once, when the last part arrives.
        if (!isLastPart)
            return;
        // "_" updates every template of the document type, while "TEMPLATES" only updates those
        // with the same parent. An unknown target falls through the switch. In that case the list
        // is cleared without any update being sent.
        switch (pTarget.toUpperCase())
        {
            case "_":
            {
                sendUpdateAllTemplates(pUser, pSessionID, pTemplateID, logList, true);
                this.logService.sendAddLogMessageUpdate(logList, pUser, pTemplateID, pTarget);
                break;
            }
            case "TEMPLATES":
            {
                sendUpdateAllTemplates(pUser, pSessionID, pTemplateID, logList, false);
                this.logService.sendAddLogMessageUpdate(logList, pUser, pTemplateID, pTarget);
                break;
            }
            case "GENERIC":
            {
                sendUpdateMessagesGenericTemplate(logList, pTemplateID, pUser, pSessionID);
                this.logService.sendAddLogMessageUpdate(logList, pUser, pTemplateID, pTarget);

                break;
            }
            case "BUYER":
            {
                String buyerTemplateID = sendUpdateMessagesBuyerTemplate(logList, pTemplateID, pTargetID, pUser, pSessionID);
                if (buyerTemplateID != null) {
                    this.logService.sendAddLogMessageUpdate(logList, pUser, buyerTemplateID, pTarget);
                }
                break;
            }
            case "THIRDPART":
            {
                String thirdPartTemplateID = sendUpdateMessagesThirdPartTemplate(logList, pTemplateID, pTargetID, pUser, pSessionID);
                if (thirdPartTemplateID != null)
                    this.logService.sendAddLogMessageUpdate(logList, pUser, thirdPartTemplateID, pTarget);

                break;
            }
        }
        // This is reached only when no exception was thrown above. If one is thrown, the pending
        // list stays in place until it expires or is reset by force.
        hostContext.getProgressionIndicatorContext().setIndexUpdateLogListExpirable(null);

    }

    @Override
    public void sendUpdateAllTemplates(OBUser pUser, String pSessionID, String pTemplateID, IndexUpdateLogList logList, boolean isAllTemplates) throws OBAlreadyProcessingException
    {
        // start() fails while another template update holds the indicator, so only one async
        // update runs per host. Note that the indicator is started before the template check
        // below. When the template is missing, the indicator is terminated before returning.
        if (!getProgressionIndicator().start())
            throw new OBAlreadyProcessingException("Already processing update Messages");
        logger.debug("---- Start updateMessagesBuyersAndThirdPartsTemplate ----");
        Template generic = templateDao.getByID(pTemplateID);
        if (generic == null) {
            getProgressionIndicator().terminate();
            return;
        }

        getProgressionIndicator().setUserSessionID(pSessionID);
        getProgressionIndicator().setCurrentItem(0L);
        if (isAllTemplates) {
            // The maximum is the number of associated templates that
            // updateMessagesBuyersAndThirdPartsTemplate will increment for, all of one document
            // type or one parent.
            getProgressionIndicator().setMaxItems(associatedTemplateDAO.countTemplatesByDocumentType(generic.getDocumentType()));
        }
        else {
            getProgressionIndicator().setMaxItems(associatedTemplateDAO.countTemplateByParentID(generic.getParentID()));
        }
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // The actual work runs on the capture actor. This method returns as soon as the command is
        // queued.
        captureActorSystem.tell(new TemplateCommand(hostContext, () -> updateAllTemplates(pUser, pTemplateID, logList, isAllTemplates)));
    }

    /**
     * Updates all templates for buyers and third parts.
     * This method is called to refresh the templates based on the provided logs and user information.
     *
     * @param pUser The OBUser who is performing the update action, used for logging purposes.
     * @param pTemplateID The ID of the template being updated.
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param isAllTemplates Indicates whether to update all templates or just the specified one.
     */
    private void updateAllTemplates(OBUser pUser, String pTemplateID, IndexUpdateLogList logList, boolean isAllTemplates)
    {
        // Any failure is only logged, so terminate() below always releases the indicator.
        try {
            updateMessageGenericTemplateApply(logList, pTemplateID, isAllTemplates);
            updateMessagesBuyersAndThirdPartsTemplate(logList, pTemplateID, pUser, isAllTemplates);
        }
        catch (Exception e) {
            logger.error("Error throw in UpdateAllTemplatesAsync", e);
        }
        getProgressionIndicator().terminate();
    }

    /**
     * Sends an update message for the third part template to reflect changes in the associated templates.
     * This method retrieves the third part associated with the specified ID and updates its template.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pParentTemplateID The ID of the parent template that may be associated with the third part.
     * @param pThirdPartID The ID of the third part whose template is being updated.
     * @param pUser The OBUser who is performing the update action, used for logging purposes.
     * @param pSessionID The session ID for tracking the update process.
     * @return The ID of the updated template, or null if no template was found.
     * @throws OBAlreadyProcessingException If another update process is already running.
     */
    private String sendUpdateMessagesThirdPartTemplate(IndexUpdateLogList logList, String pParentTemplateID, String pThirdPartID, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException
    {
        ThirdPart thirdPart = thirdPartDAO.getByID(pThirdPartID);
        if (thirdPart == null)
            return null;
        // A third part with no template of its own gets a copy of its buyer's template. Clearing
        // the id makes the save insert a new associated template. It is then linked through a
        // DetailTemplate that inherits the buyer's transcod flags.
        Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pParentTemplateID);
        if (template == null)
        {
            Buyer buyer = buyerService.getBuyerByID(thirdPart.getBuyerID());
            template = getTemplateFromBuyer(buyer, pParentTemplateID, pUser);
            if (template == null)
                return null;
            template.setId(null);
            associatedTemplateDAO.save(template);
            thirdPart.addAssociatedTemplate(new DetailTemplate(template, buyer.getTranscodExistForChild(template.getParentID())));
            thirdPartDAO.save(thirdPart);
        }
        // The copy above is saved before the progress lock is taken. A rejected call therefore
        // still leaves the new template in place.
        if (!getProgressionIndicator().start())
            throw new OBAlreadyProcessingException("Already processing update Messages");
        logger.debug("---- Start updateMessagesThirdPartTemplate ----");

        getProgressionIndicator().setUserSessionID(pSessionID);
        getProgressionIndicator().setMaxItems(1L);
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        Template templateToUpdate = template;
        captureActorSystem.tell(new TemplateCommand(hostContext, () -> updateMessagesThirdPartTemplate(logList, templateToUpdate, thirdPart)));

        // Return the id of the template that will be updated, which may be the newly created copy.
        return templateToUpdate.getIdString();
    }

    /**
     * Updates the messages for a third-party template.
     * This method processes the logs and applies changes to the template and its associated third-party.
     *
     * @param pLogList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pTemplate The Template object to be updated.
     * @param pThirdPart The ThirdPart object associated with the template.
     */
    private void updateMessagesThirdPartTemplate(IndexUpdateLogList pLogList, Template pTemplate, ThirdPart pThirdPart) {
        // update() returns true only when the template changed, which saves a needless write.
        if (pTemplate.update(pLogList)) {
            associatedTemplateDAO.save(pTemplate);
        }
        // true forces the third part to take ownership of the transcod values it edits.
        this.manageTranscodMessageThirdPart(pLogList, pThirdPart, pTemplate.getParentID(), true);
        getProgressionIndicator().incrementCurrent();
        getProgressionIndicator().terminate();

    }

    /**
     * Manages transcoding messages for a third-party template.
     * This method processes the logs and applies changes to the third-party's detail template, updating transcoding values as necessary.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param thirdPart The ThirdPart object associated with the detail template.
     * @param parentIdTemplate The ID of the parent template to which the third-party is associated.
     * @param forceTranscodToThirdPart Indicates whether to force transcoding values to the third-party.
     */
    private void manageTranscodMessageThirdPart(IndexUpdateLogList logList, ThirdPart thirdPart, String parentIdTemplate, boolean forceTranscodToThirdPart) {
        if (logList == null || thirdPart == null || parentIdTemplate == null)
            return;
        DetailTemplate detailTemplate = thirdPart.getDetailTemplateFromParentID(parentIdTemplate);
        if (detailTemplate == null)
            return;

        Iterable<ThirdPart> sourceThirdParts = thirdPartDAO.getThirdPartAssociatedToTemplate(detailTemplate.getId());
        List<String> sourceIDS = Streams.stream(sourceThirdParts).map(ThirdPart::getIdString).collect(Collectors.toList());
        List<String> idSourceOnlyThirdPart = Collections.singletonList(thirdPart.getIdString());
        Set<String> extractorsChanged = new HashSet<>();
        // The detail template is serialised before and after the messages are read. The third part
        // is saved only if the JSON differs, which avoids a write when nothing changed.
        String oldDetailTemplate = Json.toJson(detailTemplate).toString();

        // readMessage returns true if any callback returned true. Here only REMOVE_TRANSCOD
        // returns true, so only that message leads to the removeUnusedTranscods sweep further
        // down. A message with an empty index id returns false and is skipped.
        boolean transcodRemoved = logList.readMessage(m -> {
            // OVERRIDE_ALL and REMOVE_INDEX both wipe every transcod of the index for all sharers
            // of the detail template. The REMOVE_INDEX message carries the index id as a String,
            // while the override carries the extractor itself.
            if (m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class) || m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)) {
                String indexID = m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX) ? (String) m.value : ((DocIndexExtractor) m.value).getId();
                if (indexID == null || indexID.isEmpty())
                    return false;
                extractorsChanged.add(indexID);
                transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, sourceIDS, idSourceOnlyThirdPart, indexID);
                // The flag entry is dropped only when no other third part shares this detail
                // template. Otherwise the sharers would lose their flag while values for the other
                // sources may remain.
                if (sourceIDS.size() <= 1)
                    detailTemplate.removeTranscodExist(indexID);
            }
            else if (m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class) && m.indexUpdateId != null && !m.indexUpdateId.isEmpty()) {
                extractorsChanged.add(m.indexUpdateId);
                TranscodTransport t = (TranscodTransport) m.value;
                // forceTranscodToThirdPart is true only for a direct third-party update. In a
                // cascade from a buyer or generic update it is false, so inherited values are not
                // copied to each third part.
                TranscodExist transcodExist = initTranscodFromDetailTemplate(thirdPart.getIdString(),parentIdTemplate, sourceIDS, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.THIRDPART, forceTranscodToThirdPart);
                if (transcodExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    // Removing before saving keeps at most one value per transcoded value for
                    // these sources. Clearing the id makes the save an insert.
                    transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, sourceIDS, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                    t.getTranscodValue().setId(null);
                    t.getTranscodValue().setIdSources(sourceIDS);
                    t.getTranscodValue().setParentIDTemplate(parentIdTemplate);
                    transcodValueService.save(t.getTranscodValue());
                }
                if (t.getOverrideTranscodValue() != null && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    // Overrides are keyed to this third part alone, unlike plain values, which are
                    // shared by all sourceIDS.
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, thirdPart.getIdString(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                    t.getOverrideTranscodValue().setId(null);
                    t.getOverrideTranscodValue().setIdSources(idSourceOnlyThirdPart);
                    t.getOverrideTranscodValue().setParentIDTemplate(parentIdTemplate);
                    transcodValueService.saveOverride(t.getOverrideTranscodValue());
                }
            }
            else if (m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD, TranscodTransport.class) && m.indexUpdateId != null && !m.indexUpdateId.isEmpty()) {
                TranscodTransport t = (TranscodTransport) m.value;
                extractorsChanged.add(m.indexUpdateId);
                TranscodExist transcodExist = initTranscodFromDetailTemplate(thirdPart.getIdString(), parentIdTemplate, sourceIDS, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.THIRDPART, forceTranscodToThirdPart);
                if (transcodExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, sourceIDS, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                }
                if (t.getOverrideTranscodValue() != null && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, thirdPart.getIdString(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                }
                return true;
            }
            return false;
        });

        String newDetailTemplate = Json.toJson(detailTemplate).toString();
        if (!newDetailTemplate.equals(oldDetailTemplate))
            thirdPartDAO.save(thirdPart);
        if (transcodRemoved) {
            transcodValueService.removeUnusedTranscods();
        }
        // Runs after the save above so every third part sharing the template receives the same
        // transcod flags for the extractors touched here.
        this.manageSaveSharedThirdPart(detailTemplate, extractorsChanged, Streams.stream(sourceThirdParts).filter(tp -> !thirdPart.getIdString().equals(tp.getIdString())).collect(Collectors.toList()));
    }

    /**
     * Manages saving shared third parts.
     * This method propagates the transcod state of the given extractors from the detail template to the third parts sharing it.
     *
     * @param detailTemplate The DetailTemplate object holding the reference transcod state.
     * @param idExtractors A set of extractor IDs that need to be processed.
     * @param thirdParts An iterable collection of ThirdPart objects to be updated.
     */
    private void manageSaveSharedThirdPart(DetailTemplate detailTemplate, Set<String> idExtractors, Iterable<ThirdPart> thirdParts)
    {
        if (detailTemplate == null)
            return;
        Set<ThirdPart> thirdPartChanged = new HashSet<>();
        idExtractors.forEach(
                idExtractor -> { TranscodExist transcodExist = detailTemplate.getTranscodExistFromExtractor(idExtractor);
                    thirdParts.forEach(t -> {
                        DetailTemplate dTemplate = t.getDetailTemplateFromParentID(detailTemplate.getParentID());
                        if (dTemplate != null) {
                            TranscodExist sharedTranscodExist = dTemplate.getTranscodExistFromExtractor(idExtractor);
                            if (transcodExist == null) {
                                if (sharedTranscodExist != null) {
                                    dTemplate.removeTranscodExist(idExtractor);
                                    thirdPartChanged.add(t);
                                }
                            }
                            else if (sharedTranscodExist == null) {
                                dTemplate.changeTranscodExist(idExtractor, transcodExist.getTranscodExist(), TranscodExist.FLAG_SOURCE.NOBODY);
                                thirdPartChanged.add(t);
                            }
                            else if (transcodExist.getTranscodExist() != sharedTranscodExist.getTranscodExist()) {
                                sharedTranscodExist.setTranscodExist(transcodExist.getTranscodExist());
                                thirdPartChanged.add(t);
                            }
                        }
                    });
                });
        thirdPartChanged.forEach(thirdPartDAO::save);
    }

    /**
     * Manages transcoding messages for a buyer.
     * This method processes the logs and applies changes to the buyer's detail template, updating transcoding values as necessary.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param buyer The Buyer object associated with the detail template.
     * @param parentIdTemplate The ID of the parent template to which the buyer is associated.
     * @param pForceTranscod Indicates whether to force transcoding values to the buyer.
     */
    private void manageTranscodMessageBuyer(IndexUpdateLogList logList, Buyer buyer, String parentIdTemplate, boolean pForceTranscod) {
        if (logList == null || buyer == null || parentIdTemplate == null)
            return;
        DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(parentIdTemplate);
        if (detailTemplate == null)
            return;

        String oldDetailTemplate = Json.toJson(detailTemplate).toString();
        List<String> idSourceOnlyBuyer = Collections.singletonList(buyer.getIdString());

        // Unlike the third-party variant, ADD_TRANSCOD here is an "if" rather than an "else if". A
        // single message can therefore both clear and re-add. Only REMOVE_TRANSCOD returns true,
        // which triggers the unused-value sweep.
        boolean transcodRemoved = logList.readMessage(m -> {
            if (m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class) || m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)) {
                boolean isRemove = m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX);
                String indexID = isRemove ? (String) m.value : ((DocIndexExtractor) m.value).getId();
                if (indexID == null || indexID.isEmpty())
                    return false;
                // All sources are limited to this buyer. Its flag entry is dropped only on
                // REMOVE_INDEX; OVERRIDE_ALL keeps the entry.
                transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, idSourceOnlyBuyer, idSourceOnlyBuyer, indexID);
                if (isRemove) {
                    detailTemplate.removeTranscodExist(indexID);
                }
            }
            if (m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class) && m.indexUpdateId != null && !m.indexUpdateId.isEmpty()) {
                TranscodTransport t = (TranscodTransport) m.value;
                TranscodExist tExist = initTranscodFromDetailTemplate(buyer.getIdString(),parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.BUYER, pForceTranscod);
                if (tExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME) {
                    transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                    t.getTranscodValue().setId(null);
                    t.getTranscodValue().setIdSources(idSourceOnlyBuyer);
                    t.getTranscodValue().setParentIDTemplate(parentIdTemplate);
                    transcodValueService.save(t.getTranscodValue());
                }
                // For a buyer the override is replaced whenever one is present, with no check of
                // the account flag.
                if (t.getOverrideTranscodValue() != null) {
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, buyer.getIdString(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                    t.getOverrideTranscodValue().setId(null);
                    t.getOverrideTranscodValue().setIdSources(idSourceOnlyBuyer);
                    t.getOverrideTranscodValue().setParentIDTemplate(parentIdTemplate);
                    transcodValueService.saveOverride(t.getOverrideTranscodValue());
                }
            }
            else if (m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD, TranscodTransport.class) && m.indexUpdateId != null && !m.indexUpdateId.isEmpty()) {
                TranscodTransport t = (TranscodTransport) m.value;
                // Called only for its side effect, which creates or forces the flag entry in the
                // detail template. Removal below then happens without any check of ownership.
                initTranscodFromDetailTemplate(buyer.getIdString(), parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getOverrideTranscodValue() != null, detailTemplate, ATranscodValue.CONTEXT_SOURCE.BUYER, pForceTranscod);
                transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, idSourceOnlyBuyer, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                if (t.getOverrideTranscodValue() != null)
                    transcodValueService.removeOverrideByParentTemplateAndSource(parentIdTemplate, buyer.getIdString(), m.indexUpdateId, t.getOverrideTranscodValue().getTranscodedValue());
                return true;
            }
            return false;
        });
        // Here the sweep runs before the buyer is saved. In the third-party variant the order is
        // the reverse.
        if (transcodRemoved) {
            transcodValueService.removeUnusedTranscods();
        }
        String newDetailTemplate = Json.toJson(detailTemplate).toString();
        if (!newDetailTemplate.equals(oldDetailTemplate))
            buyerService.editBuyer(buyer);

    }

    /**
     * Resolves the transcod ownership flags of one index in the detail template, creating them if
     * absent. A missing entry starts as MYPARENT/MYPARENT, meaning values are inherited. When
     * forceTranscod is set, the inherited values are copied so they belong to sourceIDS, and the
     * flag becomes ME. A copy is made only when the value's sources don't already include every id
     * in sourceIDS. Clearing the id before saving makes each copy a new record, so the parent's
     * value stays untouched. Override values are copied only in THIRDPART context, and each copy
     * is tied to the single sourceID rather than to the whole list. The returned object is the
     * instance held by the detail template, so callers that change it change the template too.
     */
    private TranscodExist initTranscodFromDetailTemplate(String sourceID, String parentIdTemplate, List<String> sourceIDS, String indexID, boolean hasOverride, DetailTemplate detailTemplate, ATranscodValue.CONTEXT_SOURCE context, boolean forceTranscod) {
        TranscodExist transcodExist = detailTemplate.getTranscodExistFromExtractor(indexID);
        if (transcodExist == null) {
            transcodExist = new TranscodExist(indexID, TranscodExist.FLAG_SOURCE.MYPARENT, TranscodExist.FLAG_SOURCE.MYPARENT);
            detailTemplate.changeTranscodExist(transcodExist);
        }

        // An override arriving for an index with no account transcod lifts it to MYPARENT. That
        // way the force branch below can take it on.
        if (hasOverride && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.NOBODY)
            transcodExist.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.MYPARENT);
        if (forceTranscod) {
            // The search uses -1, -1 for both paging arguments, which asks for every matching
            // value rather than a page.
            if (transcodExist.getTranscodExist() == TranscodExist.FLAG_SOURCE.MYPARENT) {
                Iterable<TranscodValue> transcodValues = transcodValueService.getTranscodValuesLoopSearch(context, sourceID, parentIdTemplate, indexID, -1, -1);
                transcodValues.forEach(tv -> {
                    if (tv.getIdSources() != null && !tv.getIdSources().containsAll(sourceIDS)) {
                        tv.setId(null);
                        tv.setIdSources(sourceIDS);
                        transcodValueService.save(tv);
                    }
                });
            }
            // This is set even when the flag was already ME or NOBODY. After this point the caller
            // treats the values as owned by this source.
            transcodExist.setTranscodExist(TranscodExist.FLAG_SOURCE.ME);
            if (context == ATranscodValue.CONTEXT_SOURCE.THIRDPART && transcodExist.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.MYPARENT) {
                Iterable<OverrideTranscodValue> overrideTranscodValues = transcodValueService.getOverrridesLoopSearch(context, sourceID, parentIdTemplate, indexID, -1, -1);
                overrideTranscodValues.forEach(tv -> {
                    if (tv.getIdSources() != null && !tv.getIdSources().containsAll(sourceIDS)) {
                        tv.setId(null);
                        tv.setIdSources(Collections.singletonList(sourceID));
                        transcodValueService.saveOverride(tv);
                    }
                });
                transcodExist.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.ME);
            }
            // With an override present, the account flag always ends as ME under force, whatever
            // the context.
            if (hasOverride) {
                transcodExist.setAccountTranscodExist(TranscodExist.FLAG_SOURCE.ME);

            }
        }
        return transcodExist;
    }

    /**
     * Updates the messages for a buyer template.
     * This method processes the logs and applies changes to the buyer's template, updating transcoding values as necessary.
     *
     * @param pLedger The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pTemplateID The ID of the parent template to which the buyer is associated.
     * @param pBuyerID The ID of the buyer whose template is being updated.
     * @param pUser The OBUser who is performing the update action, used for logging purposes.
     * @param pSessionID The session ID for tracking the update process.
     * @return The ID of the updated template, or null if no template was found.
     * @throws OBAlreadyProcessingException If another update process is already running.
     */
    private String sendUpdateMessagesBuyerTemplate(IndexUpdateLogList pLedger, String pTemplateID, String pBuyerID, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException
    {
        Buyer buyer = buyerService.getBuyerByID(pBuyerID);
        if (buyer == null)
            return null;
        Template template = getTemplateFromBuyer(buyer, pTemplateID, pUser);
        if (template == null)
            return null;
        // The maximum equals the number of this buyer's third parts, and each one increments the
        // indicator once in updateMessagesBuyerTemplate.
        if (!getProgressionIndicator().start())
            throw new OBAlreadyProcessingException("Already processing update Messages");
        getProgressionIndicator().setUserSessionID(pSessionID);
        getProgressionIndicator().setMaxItems(thirdPartDAO.countThirdPartsByBuyerID(buyer.getIdString()));
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // template and buyer are captured by the lambda and used later on the actor thread.
        captureActorSystem.tell(new TemplateCommand(hostContext, () -> updateMessagesBuyerTemplate(pLedger, template, buyer)));

        return template.getIdString();
    }

    /**
     * Updates the messages for a buyer's template.
     * This method processes the logs and applies changes to the template and its associated third parts.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param template The Template object to be updated.
     * @param pBuyer The Buyer object associated with the template.
     */
    private void updateMessagesBuyerTemplate(IndexUpdateLogList logList, Template template, Buyer pBuyer) {
        if (template.update(logList)) {
            associatedTemplateDAO.save(template);
        }

        manageTranscodMessageBuyer(logList, pBuyer, template.getParentID(), true);
        List<ITemplateKeyword[]> templateKeywords = logList.getValues(IndexUpdateMessageKey.TEMPLATE_KEYWORD_CHANGE, ITemplateKeyword[].class);
        if (!templateKeywords.isEmpty()) {
            // Only the last keyword change in the log is applied, since it replaces any earlier
            // ones.
            templateKeywordService.updateBuyerKeyword(pBuyer.getIdString(), template.getParentID(), Arrays.asList(templateKeywords.get(templateKeywords.size() - 1)));
        }
        // Third-party templates exist only when the buyer template is THIRDPART customised. Other
        // types still count every third part so the progress reaches its maximum.
        boolean updateThirdPartTemplates = template.getCustomType() == CustomType.THIRDPART;
        // "_" and -1 are passed as the filter and paging arguments to fetch every third part of
        // the buyer.
        Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdParts(pBuyer.getIdString(), "_", -1, null, null, -1, "_");
        thirdParts.forEach(thirdPart -> {
            if (updateThirdPartTemplates) {
                Template thirdParTemplate = associatedTemplateService.loadIndexesByThirdPart(thirdPart, template.getParentID());
                if (thirdParTemplate != null) {
                    boolean updated = thirdParTemplate.update(logList);
                    // false, because a buyer-driven change must not copy values into each third
                    // part.
                    this.manageTranscodMessageThirdPart(logList, thirdPart, template.getParentID(), false);
                    if (updated) {
                        associatedTemplateDAO.save(thirdParTemplate);
                    }
                }
            }
            getProgressionIndicator().incrementCurrent();
        });
        getProgressionIndicator().terminate();

    }

    /**
     * Sends an update message for the generic template.
     * This method is called to refresh the generic template based on the provided logs and user information.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pTemplateID The ID of the template being updated.
     * @param pUser The OBUser who is performing the update action, used for logging purposes.
     * @param pSessionID The session ID for tracking the update process.
     * @throws OBAlreadyProcessingException If another update process is already running.
     */
    private void sendUpdateMessagesGenericTemplate(IndexUpdateLogList logList, String pTemplateID, OBUser pUser, String pSessionID) throws OBAlreadyProcessingException
    {
        if (!getProgressionIndicator().start())
            throw new OBAlreadyProcessingException("Already processing update Messages");
        logger.debug("---- Start updateMessagesGenericTemplate ----");

        getProgressionIndicator().setUserSessionID(pSessionID);
        getProgressionIndicator().setMaxItems(1L);
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        captureActorSystem.tell(new TemplateCommand(hostContext, () -> updateMessagesGenericTemplate(logList, pTemplateID, pUser)));
    }

    /**
     * Updates the messages for the generic template.
     * This method processes the logs and applies changes to the generic template.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pTemplateID The ID of the template being updated.
     * @param pUser The OBUser who is performing the update action, used for logging purposes.
     */
    private void updateMessagesGenericTemplate(IndexUpdateLogList logList, String pTemplateID, OBUser pUser) {
        updateMessageGenericTemplateApply(logList, pTemplateID, false);
        getProgressionIndicator().incrementCurrent();
        getProgressionIndicator().terminate();
    }

    /**
     * Applies updates to the generic template based on the provided logs.
     * This method processes the logs and updates the generic template and, when requested, all templates of the same document type.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pTemplateID The ID of the template being updated.
     * @param isAllTemplates Indicates whether to update all templates or just the specified one.
     */
    private void updateMessageGenericTemplateApply(IndexUpdateLogList logList, String pTemplateID, boolean isAllTemplates) {
        Template template = templateDao.getByID(pTemplateID);
        if (template == null)
            return;
        // readMessage with a plain test reports whether any TEMPLATE_DEFAULT_CHANGE exists. When
        // one does, every template of this type loses its default state before this one is saved
        // as default.
        if (logList.readMessage(m -> m.indexUpdateMessageKey == IndexUpdateMessageKey.TEMPLATE_DEFAULT_CHANGE))
            templateDao.setAllTemplateDefaultStateFalse(template.getDocumentType());
        List<ITemplateKeyword[]> templateKeywords = logList.getValues(IndexUpdateMessageKey.TEMPLATE_KEYWORD_CHANGE, ITemplateKeyword[].class);
        if (!templateKeywords.isEmpty()) {
            // Generic-level keywords are stored under the CAPTURE_GENERIC_CONSTANT owner instead
            // of a buyer id.
            templateKeywordService.updateBuyerKeyword("CAPTURE_GENERIC_CONSTANT", template.getParentID(), Arrays.asList(templateKeywords.get(templateKeywords.size() - 1)));
        }
        Stream<Pair<Template, IGenericMongoDAO<Template>>> templates;
        if (isAllTemplates) {
            // Each template is paired with the DAO it belongs to, so the save at the end goes to
            // the right collection. These are buyer-level associated templates plus the generic
            // templates of the type.
            templates = Stream.concat(Streams.stream(associatedTemplateDAO.getTemplateByTypeOnBuyerLevel(template.getDocumentType())).map(t -> Pair.of(t, associatedTemplateDAO)), Streams.stream(templateDao.getGenericIndexesTemplateByType(template.getDocumentType())).map(t -> Pair.of(t, templateDao)));
        } else {
            templates = Stream.of(Pair.of(template, templateDao));
        }

        templates.forEach(t -> {
            // The extractors are copied before update(), so sub-index cleanup can still see
            // grouped extractors that the update removes.
            List<DocIndexExtractor> extractors = t.getKey().getExtractors() != null ? new ArrayList<>(t.getKey().getExtractors()) : new ArrayList<>();
            if (t.getKey().update(logList)) {
                t.getValue().save(t.getKey());
                // The display list is only touched when the template actually changed.
                updateDocTypeIndexesToDisplay(logList, t.getKey());
            }
            this.manageTranscodMessageGenericTemplate(logList, t.getKey().getParentID(), extractors);
        });
        // A DMS user group change in any message starts a refresh of the user groups.
        manageDMSUserGroupIndexChange(logList);
    }

    /**
     * Manages changes to the DMS user group configuration based on the provided index update logs.
     * This method checks if there are any changes to the DMS user group configuration and refreshes the user groups if necessary.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     */
    private void manageDMSUserGroupIndexChange(IndexUpdateLogList logList) {
        if (logList == null || logList.getValues(IndexUpdateMessageKey.DMS_USER_GROUP_CONFIG, DMSUserGroupConfig.class).isEmpty())
            return;
        dmsServiceFactory.create(hostContext).startRefreshUsersGroups(true);
    }

    /**
     * Updates the document type indexes to display based on the provided index update logs.
     * This method processes the logs to identify added and removed indexes, and updates the document type accordingly.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param template The Template object whose document type indexes are being updated.
     */
    private void updateDocTypeIndexesToDisplay(IndexUpdateLogList logList, Template template) {
        DocumentType documentType = documentTypeDAO.getByID(template.getDocumentType());
        List<String> addedIndex = new ArrayList<>();
        List<String> removedIndex = new ArrayList<>();
        logList.readMessage(m -> {
            if (m.isAbout(IndexUpdateMessageKey.ADD_INDEX, DocIndexExtractor.class)) {
                String indexID = ((DocIndexExtractor) m.value).getId();
                // An index that is removed and then added again within the same log cancels out
                // and is treated as neither. Only removals change the display list. Additions only
                // cause the save.
                if (!removedIndex.removeIf(i -> i.equals(indexID))) {
                    addedIndex.add(indexID);
                }
            } else if (m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)) {
                removedIndex.add(m.indexUpdateId);
            }
            return true;
        });
        removedIndex.forEach(documentType::removeIndexFromDisplayList);
        if (!removedIndex.isEmpty() || !addedIndex.isEmpty())
            documentTypeDAO.save(documentType);
    }

    /**
     * Manages transcoding messages for a generic template.
     * This method processes the logs and applies changes to the template's transcoding values based on the provided index update logs.
     *
     * @param logList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param parentIdTemplate The ID of the parent template to which the generic template is associated.
     * @param pOldTemplatesExtractor A list of DocIndexExtractor objects representing the old template extractors.
     */
    private void manageTranscodMessageGenericTemplate(IndexUpdateLogList logList, String parentIdTemplate, List<DocIndexExtractor> pOldTemplatesExtractor) {
        if (logList == null || parentIdTemplate == null)
            return;

        // Generic templates own their values under the single APPLICATION_SOURCE source id.
        List<String> ids = Collections.singletonList("APPLICATION_SOURCE");
        boolean transcodRemoved = logList.readMessage(m -> {
            if (m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class) || m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX)) {
                boolean isRemove = m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX);
                String indexID = isRemove ? (String) m.value : ((DocIndexExtractor) m.value).getId();
                if (indexID == null || indexID.isEmpty())
                    return false;
                transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, ids, ids, indexID);
                if (isRemove) {
                    // Removing a grouped index also clears the transcods of its sub-indexes. Those
                    // sub-indexes are found in the pre-update extractor list.
                    removeTranscodValueOfSubIndexes(parentIdTemplate, pOldTemplatesExtractor, ids, indexID);
                }
            }
            if (m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class)) {
                TranscodTransport t = (TranscodTransport) m.value;
                TranscodValue transcodValue = t.getTranscodValue();
                transcodValue.setId(null);
                transcodValue.setIdSources(ids);
                transcodValue.setParentIDTemplate(parentIdTemplate);
                transcodValueService.save(transcodValue);
            } else if (m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD, TranscodTransport.class) && m.indexUpdateId != null && !m.indexUpdateId.isEmpty()) {
                TranscodTransport t = (TranscodTransport) m.value;
                transcodValueService.removeValueByParentTemplateAndSource(parentIdTemplate, ids, m.indexUpdateId, t.getTranscodValue().getTranscodedValue());
                return true;
            }
            return false;
        });

        if (transcodRemoved) {
            transcodValueService.removeUnusedTranscods();
        }

    }

    /**
     * Removes transcoding values of sub-indexes based on the provided parent index ID.
     * This method iterates through the old templates extractors and removes transcoding values
     * associated with the specified parent index ID.
     *
     * @param parentIdTemplate The ID of the parent template.
     * @param pOldTemplatesExtractor The list of DocIndexExtractor objects representing the old template extractors.
     * @param ids The list of source IDs used to filter the transcoding values.
     * @param pPossibleParentIndexID The ID of the potential parent index whose sub-indexes need to be cleared.
     */
    private void removeTranscodValueOfSubIndexes(String parentIdTemplate, List<DocIndexExtractor> pOldTemplatesExtractor, List<String> ids, String pPossibleParentIndexID)
    {
        DocIndexExtractor idx = null;
        for (DocIndexExtractor i : pOldTemplatesExtractor)
        {
            // No break, so if ids repeat, the last matching extractor is used.
            if (i.getId() != null && i.getId().equals(pPossibleParentIndexID))
            {
                idx = i;
            }
        }
        if (idx instanceof DocIndexGroupedExtractor groupedExtractor && groupedExtractor.getDocIndexExtractorImpls() != null)
        {
            groupedExtractor.getDocIndexExtractorImpls().forEach(i -> transcodValueService.removeByParentTemplateSourceAndID(parentIdTemplate, ids, ids, i.getId()));
        }
    }

    /**
     * Updates messages for buyers and third parts templates based on the provided index update logs.
     * This method processes the logs and applies changes to the templates associated with buyers and third parts.
     *
     * @param pLogList The IndexUpdateLogList containing the logs of actions to be applied during the update.
     * @param pTemplateID The ID of the template being updated.
     * @param pUser The OBUser who is performing the update action, used for logging purposes.
     * @param pAllTemplateType Indicates whether to update all templates or just the specified one.
     * @throws DaoDatabaseException If there is an error accessing the database.
     * @throws OBAlreadyProcessingException If another update process is already running.
     */
    private void updateMessagesBuyersAndThirdPartsTemplate(IndexUpdateLogList pLogList, String pTemplateID, OBUser pUser, boolean pAllTemplateType) throws DaoDatabaseException, OBAlreadyProcessingException {
        Template generic = templateDao.getByID(pTemplateID);
        if (generic == null)
            return;
        Iterable<Buyer> buyers;
        HashSet<String> parentIdTemplates = new HashSet<>();
        List<ITemplateKeyword[]> templateKeywords;
        Iterable<Template> templatesToUpdate;
        if (pAllTemplateType) {
            templatesToUpdate = associatedTemplateDAO.getAllTemplatesByDocumentType(generic.getDocumentType());
            templateKeywords = Collections.emptyList();
        } else {
            templatesToUpdate = associatedTemplateDAO.getTemplateByParentID(generic.getParentID());
            templateKeywords = pLogList.getValues(IndexUpdateMessageKey.TEMPLATE_KEYWORD_CHANGE, ITemplateKeyword[].class);
        }

        //Update IndexTemplateModel of Template that had generics params too can be custom
        templatesToUpdate.forEach(template -> {
            if (template.update(pLogList))
                associatedTemplateDAO.save(template);
            parentIdTemplates.add(template.getParentID());
            getProgressionIndicator().incrementCurrent();
        });

        //Update All transcodes values for each Buyer
        buyers = buyerService.getAllBuyers();
        DocumentType documentType = documentTypeDAO.getByID(generic.getDocumentType());

        // This walks every buyer for each parent collected, and every third part of the type, so
        // the cost grows as buyers × parents × third parts.
        buyers.forEach(buyer -> {
            if (!templateKeywords.isEmpty())
                templateKeywordService.updateBuyerKeyword(buyer.getIdString(), generic.getParentID(), Arrays.asList(templateKeywords.get(templateKeywords.size() - 1)));
            parentIdTemplates.forEach(parentTemplateID -> {
                this.manageTranscodMessageBuyer(pLogList, buyer, parentTemplateID, false);

                // Third parts are cascaded only when the document type has a third-party type, and
                // only those of that type are fetched.
                if (documentType != null && documentType.getThirdPartTypeID() != null) {

                    //Update transcod values of all ThirdParts of the buyer
                    Iterable<ThirdPart> thirdParts = thirdPartDAO.getThirdParts(buyer.getIdString(), "_", -1, null, Collections.singletonList(documentType.getThirdPartTypeID()), -1, "_");
                    thirdParts.forEach(thirdPart -> this.manageTranscodMessageThirdPart(pLogList, thirdPart, parentTemplateID, false));
                }

            });
        });
    }

    @Override
    public void forceResetIndexUpdateLedger()
    {
        // Clears the pending log list under the same token as updateMessages. This unblocks a host
        // that is stuck with an unfinished update.
        synchronized (hostContext.getTokenAccessFromType(TokenAccessContext.TYPE.UpdateTemplate))
        {
            hostContext.getProgressionIndicatorContext().setIndexUpdateLogListExpirable(null);
        }
    }

    @Override
    public List<ExportVariableModel> getCommonVariablesToExport() {
        List<ExportVariableModel> finalList = new ArrayList<>();
        Iterable<Template> templates = getGenericTemplates();
        for (Template template : templates) {
            DocumentType type = documentTypeDAO.getByID(template.getDocumentType());
            if(type != null) {
                for (SimpleDocIndexExtractor extractor : template.getAllSimpleDocIndexExtractor()) {
                    // Each pass rescans the list to skip ids already taken in the same context,
                    // which is quadratic in the number of variables.
                    if (extractor != null && extractor.getId() != null && finalList.stream().noneMatch(e -> e.getIdVariable().equals(extractor.getId()) && e.getContext() == ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT))
                        finalList.add(new ExportVariableModel(extractor.getId(), extractor.getDocIndexName() + " - " + type.getName(), extractor.getId(), ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
                }
                if(type.hasThirdPartType()){
                    ThirdPartTemplate thirdPartTemplate = genericThirdPartTemplateDAO.getByThirdPartType(type.getThirdPartTypeID());
                    ThirdPartType thirdPartType = thirdPartTypeDAO.getByID(type.getThirdPartTypeID());
                    if (thirdPartTemplate != null && thirdPartTemplate.getExtractorsImpl() != null && thirdPartType != null) {
                        for (SimpleDocIndexExtractor extractor : thirdPartTemplate.getExtractorsImpl()) {
                            if (extractor != null && extractor.getId() != null && finalList.stream().noneMatch(e -> e.getIdVariable().equals(extractor.getId()) && e.getContext() == ExportVariableModel.CONTEXT_VARIABLE.THIRDPART))
                                finalList.add(new ExportVariableModel(extractor.getId(), extractor.getDocIndexName() + " - " + thirdPartType.getName(), extractor.getId(), ExportVariableModel.CONTEXT_VARIABLE.THIRDPART));
                        }
                    }
                }
            }
        }

        Buyer buyer = buyerService.getOneBuyer();
        // Buyer variables, including its additional information, are listed only when at least one
        // buyer exists.
        if(buyer != null){
            finalList.add(new ExportVariableModel("BUYER_ADDRESS", "", "BUYER_ADDRESS", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_CITY", "", "BUYER_CITY", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_ZIPCODE", "", "BUYER_ZIPCODE", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_EMAIL", "", "BUYER_EMAIL", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_FAXNUMBER", "", "BUYER_FAXNUMBER", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_PHONENUMBER", "", "BUYER_PHONENUMBER", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_TVAINTRA", "", "BUYER_TVAINTRA", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            finalList.add(new ExportVariableModel("BUYER_SIRET", "", "BUYER_SIRET", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
            if(buyer.getAdditionalInformations() != null) {
                for (AdditionalInformation additionalInformation : buyer.getAdditionalInformations()) {
                    finalList.add(new ExportVariableModel(additionalInformation.getId(), additionalInformation.getLabel(), additionalInformation.getId(), ExportVariableModel.CONTEXT_VARIABLE.BUYER));
                }
            }
        }
        finalList.add(new ExportVariableModel("BUYER_VARIABLE", "", "BUYER_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.BUYER));
        finalList.add(new ExportVariableModel("THIRDPART_VARIABLE", "", "THIRDPART_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.THIRDPART));
        finalList.add(new ExportVariableModel("ID_DMS_VARIABLE", "", "ID_DMS_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("ID_DOCUMENT", "", "ID_DOCUMENT", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("FILENAME_DOCUMENT", "", "FILENAME_DOCUMENT", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));


        finalList.add(new ExportVariableModel("DATE_EXPORT", "", "DATE_EXPORT", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("ID_BDD_DOC", "", "ID_BDD_DOC", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("ID_BDD_BUYER", "", "ID_BDD_BUYER", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("ID_BDD_THIRDPART", "", "ID_BDD_THIRDPART", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("DOCUMENT_TYPE", "", "DOCUMENT_TYPE", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("NB_PAGE", "", "NB_PAGE", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));


        finalList.add(new ExportVariableModel("PIECE_NUMBER_ENTRY_VARIABLE", "", "PIECE_NUMBER_ENTRY_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));

        finalList.add(new ExportVariableModel("ACCOUNTANT", "", "ACCOUNTANT", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("VALIDATOR", "", "VALIDATOR", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        finalList.add(new ExportVariableModel("EMPTY_VARIABLE", "", "EMPTY_VARIABLE", ExportVariableModel.CONTEXT_VARIABLE.DOCUMENT));
        return finalList;
    }

    @Override
    public List<ExportVariableModel> getAccountingEnvironmentVariables(){
        // Fixed list returned by Arrays.asList: it cannot grow.
        return Arrays.asList(
                new ExportVariableModel("FINANCIAL_PERIOD_STARTDATE", "", "FINANCIAL_PERIOD_STARTDATE", ExportVariableModel.CONTEXT_VARIABLE.FINANCIALPERIOD),
                new ExportVariableModel("FINANCIAL_PERIOD_ENDDATE", "", "FINANCIAL_PERIOD_ENDDATE", ExportVariableModel.CONTEXT_VARIABLE.FINANCIALPERIOD),
                new ExportVariableModel("LEDGER_NAME", "", "LEDGER_NAME", ExportVariableModel.CONTEXT_VARIABLE.LEDGER),
                new ExportVariableModel("LEDGER_CODE", "", "LEDGER_CODE", ExportVariableModel.CONTEXT_VARIABLE.LEDGER),
                new ExportVariableModel("LEDGER_TYPE", "", "LEDGER_TYPE", ExportVariableModel.CONTEXT_VARIABLE.LEDGER)
        );
    }

}
