/*
 * Exports a document type and the records bound to it into a DocumentTypeContainer, and rebuilds
 * such a container into stored records on import. Export reads the type, its third-party type and
 * template, generic index templates, transcoding values, keywords, ledger type, accounting config
 * and, on request, its output connectors, waiting a bounded time for DMS lookups. Import checks
 * the container synchronously (version, unique name, no import already running), then sends the
 * persistence steps to the capture actor as a DocTypeCommand that reports six progress steps. Each
 * DAO and service works on the HostContext given at construction, and one list of DMS
 * configurations read at import start is shared by the template and connector steps.
 */
package com.drarotro.easycapture.core.services.document.importexport;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ApplicationMode;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputDMS;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.type.DocTypeCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.IOutputConnectorVisitor;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolderConnector;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.exceptions.OBIncompatibleVersionException;
import com.drarotro.easycapture.core.model.gateway.GatewayList;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.gateway.DataConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.output.gateway.ScriptConnector;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationService;
import com.drarotro.easycapture.core.services.accounting.IAccountingConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.connectors.IOutputConnectorServiceFactory;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.services.dms.IDMSServiceFactory;
import com.drarotro.easycapture.core.services.gateway.IGatewayService;
import com.drarotro.easycapture.core.services.gateway.IGatewayServiceFactory;
import com.drarotro.easycapture.core.services.general.IAppInformationService;
import com.drarotro.easycapture.core.services.general.IAppInformationServiceFactory;
import com.drarotro.easycapture.core.services.license.ILicenceServiceFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.DocumentTypeContainer;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;

public class DocumentTypeImportExportService extends ProgressionIndicatorService<ProgressionIndicator> implements IDocumentTypeImportExportService
{
	private final DocumentTypeDAO				documentTypeDAO;
	private final TemplateIndexDao				templateIndexDao;
	private final GenericThirdPartTemplateDAO	genericThirdPartTemplateDAO;
	private final ThirdPartTypeDAO				thirdPartTypeDAO;
	private final LedgerTypeDAO					ledgerTypeDAO;
	private final TranscodValueDAO				transcodValueDAO;
	private final TemplateKeywordDAO			templateKeywordDAO;
	/**
	 * Kept as a factory: a connector service is created for the host context on each export and on
	 * each connector save.
	 */
	private final IOutputConnectorServiceFactory outputConnectorServiceFactory;
	private final IAppInformationService		appInformationService;
	private final IAccountingConfigurationService accountingConfigurationService;
	private final ILicenceServiceFactory		licenceServiceFactory;
	private final IDMSService					dmsService;
	private final IGatewayService				gatewayService;
	private final BuyerDAO buyerDAO;

	/**
	 * Receives the DocTypeCommand built in importDocumentType; the import steps run when the actor
	 * executes that command, not in the calling thread.
	 */
	private final ActorRef<OBCommand>			captureActorManager;

	private final HostContext					hostContext;
	private final OBLogger logger;
	/**
	 * Upper bound in milliseconds on waiting for DMS type lookups while exporting connectors.
	 */
	private final long dmsTimeout;

	// =================================================================================================================
	// CONSTRUCTOR
	// =================================================================================================================

	@Inject
	public DocumentTypeImportExportService(final DocumentTypeDAOFactory pDocumentTypeDAOFactory, final TemplateIndexDaoFactory pTemplateIndexDaoFactory, final GenericThirdPartTemplateDAOFactory pGenericThirdPartTemplateDAOFactory, final ThirdPartTypeDAOFactory pThirdPartTypeDAOFactory,
			final LedgerTypeDAOFactory pLedgerTypeDAOFactory, final TranscodValueDAOFactory pTranscodValueDAOFactory, final TemplateKeywordDAOFactory pTemplateKeywordFactory,
			final IAppInformationServiceFactory pAppInformationServiceFactory, final IAccountingConfigurationServiceFactory pAccountingConfigurationServiceFactory, final IOutputConnectorServiceFactory pOutputConnectorServiceFactory, final BuyerDAOFactory pBuyerDAOFactory,
			final ILicenceServiceFactory pLicenceServiceFactory, final IDMSServiceFactory pIDMSServiceFactory, IGatewayServiceFactory pGatewayService, final ActorRef<OBCommand> pCaptureActorManager,
			@Assisted final HostContext pHostContext)
	{
		super(pHostContext, ProgressionIndicatorType.DocType, ProgressionIndicator.class);
		logger = new OBLogger(DocumentTypeImportExportService.class, pHostContext);
		documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
		templateIndexDao = pTemplateIndexDaoFactory.create(pHostContext);
		genericThirdPartTemplateDAO = pGenericThirdPartTemplateDAOFactory.create(pHostContext);
		thirdPartTypeDAO = pThirdPartTypeDAOFactory.create(pHostContext);
		transcodValueDAO = pTranscodValueDAOFactory.create(pHostContext);
		ledgerTypeDAO = pLedgerTypeDAOFactory.create(pHostContext);
		templateKeywordDAO = pTemplateKeywordFactory.create(pHostContext);
		appInformationService = pAppInformationServiceFactory.create(pHostContext);
		accountingConfigurationService = pAccountingConfigurationServiceFactory.create(pHostContext);
		buyerDAO = pBuyerDAOFactory.create(pHostContext);
		gatewayService = pGatewayService.create(pHostContext);
		captureActorManager = pCaptureActorManager;
		outputConnectorServiceFactory = pOutputConnectorServiceFactory;
		licenceServiceFactory = pLicenceServiceFactory;
		dmsService = pIDMSServiceFactory.create(pHostContext);
		hostContext = pHostContext;

		// Without a host configuration, or without a DMS output entry in it, the timeout falls
		// back to 40 000 ms.
		final HostConfigurationOutputDMS dmsOutputConf = hostContext.getHostConfiguration() != null ? hostContext.getHostConfiguration().getHostConfigurationOutputs().getHostConfigurationOutput(HostConfigurationOutputDMS.class) : null;
		dmsTimeout = dmsOutputConf != null ? dmsOutputConf.getDmsRequestTimeOut() : 40_000L;
	}

	// =================================================================================================================
	// PUBLIC
	// =================================================================================================================
	@Override
	public DocumentTypeContainer exportDocumentType(final ObjectId pDocTypeID, final boolean pExportConnectors)
	{
		// A null id, or an id with no stored document type, yields null rather than an exception.
		if (pDocTypeID == null)
		{
			return null;
		}
		final DocumentType documentType = documentTypeDAO.getByID(pDocTypeID);
		if (documentType == null)
		{
			return null;
		}
		// Each related record is looked up only when its referencing id is present; the
		// third-party template also depends on the third-party type having been found.
		final ThirdPartType thirdPartType = documentType.getThirdPartTypeID() != null ? thirdPartTypeDAO.getByID(documentType.getThirdPartTypeID()) : null;
		final LedgerType ledgerType = documentType.getLedgerTypeID() != null ? ledgerTypeDAO.getByID(documentType.getLedgerTypeID()) : null;
		final ThirdPartTemplate thirdPartTemplate = thirdPartType != null ? genericThirdPartTemplateDAO.getByThirdPartType(thirdPartType.getIdString()) : null;
		// Copied into a list because it is iterated here, streamed again for the accounting check
		// and handed to the container.
		final List<Template> genericIndexTemplates = Lists.newArrayList(templateIndexDao.getGenericIndexesTemplateByType(pDocTypeID.toHexString()));
		final List<TranscodValue> transcodValues = new ArrayList<>();
		genericIndexTemplates.forEach(t ->
		{
			// Extractors are stripped in place with cleanForExport, so the loaded templates
			// themselves are changed before going into the container.
			t.getExtractors().forEach(DocIndexExtractor::cleanForExport);
			// Transcoding values are looked up by each template's parent id with the
			// APPLICATION_SOURCE key and appended in template order.
			transcodValueDAO.getTranscodValues(t.getParentID(), "APPLICATION_SOURCE").forEach(transcodValues::add);
		});
		final List<ITemplateKeyword> templateKeywords = new ArrayList<>();
		// Keywords are stored under the CAPTURE_GENERIC_CONSTANT buyer entry; only those tied to
		// this type's hex id are exported, and none if that entry is missing.
		final TemplateKeywords keywordForBuyer = templateKeywordDAO.getKeywordsByBuyerId("CAPTURE_GENERIC_CONSTANT");
		if (keywordForBuyer != null)
		{
			templateKeywords.addAll(keywordForBuyer.getKeywordsFromDocTypes(Collections.singletonList(pDocTypeID.toHexString())));
		}

		AccountingTypeConfig accountingTypeConfig = null;
		// The accounting configuration is read only when at least one generic index template has
		// accounting enabled; otherwise the container carries null.
		if (genericIndexTemplates.stream().anyMatch(Template::getAccountingEnable))
		{
			final GeneralAccountingConfiguration accountingConfiguration = accountingConfigurationService.getConfig();
			accountingTypeConfig = accountingConfiguration != null ? accountingConfiguration.getConfigFromDocType(documentType.getIdString()) : null;
		}
		final OBVersion captureVersion = getCaptureVersion();
		// Connectors are null, not empty, when not requested; importConnectors treats null as
		// nothing to import.
		final List<AOutputConnector> outputConnectors = pExportConnectors ? getConnectorsForDoctType(pDocTypeID) : null;
		return new DocumentTypeContainer(documentType, genericIndexTemplates, thirdPartType, thirdPartTemplate, transcodValues, templateKeywords, ledgerType, captureVersion, accountingTypeConfig, outputConnectors);
	}

	/**
	 * @param pDocTypeID
	 * 		the document type id to export
	 * @return the connectors of the document type, cleaned to be exported
	 */
	private List<AOutputConnector> getConnectorsForDoctType(final ObjectId pDocTypeID)
	{
		// Builds one future per connector of the type: DMS connectors with a type bind fetch their
		// DMS type and configure their rename rule from it, while any other connector is wrapped
		// in an already completed future.
		final List<CompletableFuture<? extends AOutputConnector>> outputConnectorList = Streams.stream(outputConnectorServiceFactory.create(hostContext).getConnectorForDocumentType(pDocTypeID.toHexString()))
				.map((final AOutputConnector c) ->
				{
					if (c instanceof DMSConnector cDMS && cDMS.getDmsTypeBind() != null)
					{
						final DMSConfig dmsConfig = dmsService.getDmsConfig(cDMS.getDmsConfigID());
						return dmsService.getDMSType(dmsConfig, cDMS.getDMSTypeID(), false).thenApply(t ->
						{
							// A null DMS type still yields the connector, just without a
							// configured rename rule.
							if (t != null)
							{
								cDMS.getDmsTypeBind().configureDMSRenameRule(t);
							}
							return cDMS;
						}).toCompletableFuture();
					}
					else
					{
						return CompletableFuture.completedFuture(c);
					}
				}).toList();
		try
		{
			// Waits for all futures up to dmsTimeout; allOf fails if any lookup fails, and a
			// failure, interrupt or timeout falls into the catch, which still returns the
			// connectors that completed normally.
			return CompletableFuture.allOf(outputConnectorList.toArray(CompletableFuture[]::new))
					.thenApply(unused -> getCleanConnectors(outputConnectorList))
					.get(dmsTimeout, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException | ExecutionException | TimeoutException e)
		{
			logger.warn("Cannot get DMS Connector information", e);
			return getCleanConnectors(outputConnectorList);
		}
	}

	private List<AOutputConnector> getCleanConnectors(final List<CompletableFuture<? extends AOutputConnector>> outputConnectorList)
	{
		// Drops failed futures and, through getNow(null), unfinished ones, then strips each
		// remaining connector for export. Example: three connectors where one DMS lookup is still
		// pending at the timeout give two exported connectors; the last map only widens the
		// element type.
		return outputConnectorList.stream().filter(f -> !f.isCompletedExceptionally()).map(f -> f.getNow(null)).filter(Objects::nonNull).peek(AOutputConnector::cleanForExport).<AOutputConnector>map(c -> c).toList();
	}

	private OBVersion getCaptureVersion()
	{
		// The running application's capture version, stamped on exports and compared against on
		// import.
		return new OBVersion(appInformationService.getAppInformation().getCaptureVersion());
	}

	@Override
	public void importDocumentType(final DocumentTypeContainer pDocumentTypeContainer, final OBUser pUser, final String pSessionID, final List<String> buyers, boolean importConnectors) throws OBException
	{
		// Blocks without a timeout until the active gateway list is known, then runs the import on
		// this service's own progression indicator.
		final GatewayList gl = getActiveGateway();
		importDocumentType(pDocumentTypeContainer, pUser, pSessionID, buyers, getProgressionIndicator(), gl, importConnectors);
	}

	protected GatewayList getActiveGateway()
	{
		final GatewayList gl;
		try
		{
			// Gateway lookup failures are logged and yield null instead of propagating.
			gl = gatewayService.getActiveGateways().toCompletableFuture().get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			logger.error("Impossible to import document type", e);
			return null;
		}
		return gl;
	}

	@Override
	public void importDocumentType(final DocumentTypeContainer pDocumentTypeContainer, final OBUser pUser, final String pSessionID, final List<String> pBuyers, final ProgressionIndicator pProgression, final GatewayList pGl, boolean importConnectors)
			throws OBException
	{
		// A missing container or document type is ignored silently, before any progression starts.
		if (pDocumentTypeContainer == null || pDocumentTypeContainer.getDocumentType() == null)
		{
			return;
		}

		final OBVersion captureVersion = getCaptureVersion();
		// A container whose recorded version compares higher than the running version is refused
		// before anything is written.
		if (pDocumentTypeContainer.getCaptureVersion().isHigherThan(captureVersion, 3) > 0)
		{
			throw new OBIncompatibleVersionException(pDocumentTypeContainer.getCaptureVersion(), captureVersion);
		}

		final DocumentType importDocumentType = pDocumentTypeContainer.getDocumentType();

		// Names must be unique: an existing type with the same name aborts the import.
		if (documentTypeDAO.getByName(importDocumentType.getName()) != null)
		{
			throw new OBException("Document type already exist");
		}
		//Remove all null Object ID
		pDocumentTypeContainer.cleanObjectIDs();

		// start() returning false means this indicator is already running, so a concurrent import
		// is rejected; the checks above run first so a rejected container never holds the
		// indicator.
		if (!pProgression.start())
		{
			throw new OBAlreadyProcessingException("Already processing document type import");
		}
		pProgression.setUserSessionID(pSessionID);
		// Six matches the six incrementCurrent calls in importDocumentTypeAsync, including the one
		// after the connector step that runs even when connectors are skipped, so a successful run
		// reaches 6 of 6.
		pProgression.setMaxItems(6);
		pProgression.setStatus(PROGRESSION_STATUS.IN_PROGRESS);

		// Only sends the work: this method returns once the command is told, and later failures
		// are logged in importDocumentTypeAsync instead of being thrown to the caller.
		captureActorManager.tell(new DocTypeCommand(hostContext, () ->
				importDocumentTypeAsync(pDocumentTypeContainer, pBuyers, pUser, pProgression, pGl, importConnectors)
		));
	}

	private void importDocumentTypeAsync(final DocumentTypeContainer pDocumentTypeContainer, final List<String> pBuyers, final OBUser pUser, final ProgressionIndicator pProgression, final GatewayList pGl,
			boolean importConnectors)
	{
		try
		{
			final DocumentType importDocumentType = pDocumentTypeContainer.getDocumentType();
			// Saved first because later steps read its id string to bind templates, keywords,
			// buyers, accounting config and connectors to it.
			documentTypeDAO.save(importDocumentType);
			// Configure by import with DMS
			final List<DMSConfig> dmsConfigs = dmsService.getDmsConfigs();
			pProgression.incrementCurrent();


			importThirdPartTypeAndTemplate(pDocumentTypeContainer);
			pProgression.incrementCurrent();

			importTemplates(pDocumentTypeContainer, pGl, dmsConfigs);
			pProgression.incrementCurrent();

			importAccountingPart(pDocumentTypeContainer);
			pProgression.incrementCurrent();

			activeTypeOnBuyers(pBuyers, importDocumentType);
			pProgression.incrementCurrent();

			if (importConnectors)
			{
				importConnectors(pBuyers, pDocumentTypeContainer, pUser, pGl, dmsConfigs);
			}
			pProgression.incrementCurrent();


			// Saved again to store the third-party type id set by importThirdPartTypeAndTemplate,
			// which does not save the document type itself.
			documentTypeDAO.save(importDocumentType);
		}
		catch (final Exception e)
		{
			// A failure stops the remaining steps; records already saved are kept and the error is
			// only logged.
			logger.error(hostContext, "Error while importing documentType", e);
		}
		finally
		{
			// Terminated in every case so the indicator can start a later import.
			pProgression.terminate();
		}
	}

	private void importConnectors(final List<String> pBuyers, final DocumentTypeContainer pDocumentTypeContainer, final OBUser pUser, final GatewayList pGl, final List<DMSConfig> pDCs)
	{
		// Containers exported without connectors carry null and import none.
		if (pDocumentTypeContainer.getConnectors() == null)
		{
			return;
		}
		pDocumentTypeContainer.getConnectors().forEach(c -> importConnector(pBuyers, c, pDocumentTypeContainer, pUser, pGl, pDCs));
	}

	protected void importConnector(final List<String> pBuyers, final AOutputConnector pConnector, final DocumentTypeContainer pDocumentTypeContainer, final OBUser pUser, final GatewayList pGl, final List<DMSConfig> pDCs)
	{
		List<String> activatedBuyers = pBuyers;
		// With no buyers selected, a connector flagged to activate on new buyers is activated on
		// every existing buyer; otherwise it keeps the given list, even if null or empty.
		if ((activatedBuyers == null || activatedBuyers.isEmpty()) && pConnector.getActivateOnNewBuyers())
		{
			activatedBuyers = Streams.stream(buyerDAO.getAllBuyers(Collections.emptyList())).map(b -> b.getId().toHexString()).toList();
		}
		pConnector.setActivatedBuyers(activatedBuyers);

		pConnector.setDocumentType(pDocumentTypeContainer.getDocumentType().getIdString());
		// A connector with an accounting trigger is switched to AFTER_VIDEOCODAGE when every
		// imported template has accounting disabled; a null template list leaves the trigger
		// unchanged.
		if (pDocumentTypeContainer.getTemplates() != null && pDocumentTypeContainer.getTemplates().stream().noneMatch(Template::getAccountingEnable)
				&& pConnector.getTrigger().isAccounting())
		{//Case import connector on a document type without accounting
			pConnector.setTrigger(OutputTrigger.AFTER_VIDEOCODAGE);
		}
		// Script, data and file connectors target every gateway id in the given list, DMS
		// connectors are remapped to a local DMS configuration, and Windows folder connectors stay
		// as they are.
		pConnector.visit(new IOutputConnectorVisitor.Visitor<Void>()
		{
			@Override
			public Void visit(final WindowsFolderConnector pConnector)
			{
				// NOTHING
				return null;
			}

			@Override
			public Void visit(final ScriptConnector pConnector)
			{
				pConnector.setTargetGateways(pGl.getGatewaysID());
				return null;
			}

			@Override
			public Void visit(final DataConnector pConnector)
			{
				pConnector.setTargetGateways(pGl.getGatewaysID());
				return null;
			}

			@Override
			public Void visit(final FileConnector pConnector)
			{
				pConnector.setTargetGateways(pGl.getGatewaysID());
				return null;
			}

			@Override
			public Void visit(final DMSConnector pConnector)
			{
				setDMSConfig(pConnector, pDCs);
				return null;
			}
		});
		// Saved through a fresh connector service for the host context, with the importing user
		// passed along.
		outputConnectorServiceFactory.create(this.hostContext).saveConnector(pConnector, pUser);
	}

	private void setDMSConfig(final DMSConnector pConnector, final List<DMSConfig> pDCs)
	{
		// Connectors without a type bind, or imports with no DMS configuration, keep their DMS
		// settings unchanged.
		if (pConnector.getDmsTypeBind() == null)
		{
			return;
		}
		if (pDCs.isEmpty())
		{
			return;
		}

		String dmsConfigID = null;
		DMSTypeBind dmsTypeBind = null;
		// Tries each configuration in order until tryToMatchMapping returns a bind, setting
		// dmsConfigID in the same iteration. Example: with configs A, B, C where B is the first to
		// match, the connector gets B's id and bind and C is not tried.
		for (final DMSConfig dc : pDCs)
		{
			if (dmsTypeBind == null)
			{
				dmsTypeBind = dmsService.tryToMatchMapping(dc, pConnector.getDmsTypeBind());
				dmsConfigID = dc.getIdString();
			}
		}

		// Without a match the imported bind is kept but its source folder and type id are cleared.
		if (dmsTypeBind == null)
		{
			dmsTypeBind = pConnector.getDmsTypeBind();
			dmsTypeBind.setDmsSourcePathFolder(null);
			dmsTypeBind.setIdType(null);
		}
		pConnector.setDmsConfigID(dmsConfigID);
		pConnector.setDmsTypeBind(dmsTypeBind);
	}

	private void activeTypeOnBuyers(final List<String> pBuyers, final DocumentType importDocumentType)
	{
		// A null buyer list activates the type on no buyer; ids that match no buyer are skipped.
		if (pBuyers == null)
		{
			return;
		}
		pBuyers.forEach(b ->
		{
			final Buyer buyer = buyerDAO.getByID(b);
			if (buyer != null)
			{
				buyer.addDocType(importDocumentType.getIdString());
				buyerDAO.save(buyer);
			}
		});
	}

	private void importAccountingPart(final DocumentTypeContainer pDocumentTypeContainer)
	{
		final DocumentType importDocumentType = pDocumentTypeContainer.getDocumentType();
		// Accounting part:
		if (hostContext.getHostConfiguration().getApplicationMode() != ApplicationMode.ACCOUNTING)
		{
			return;
		}

		final LedgerType ledgerType = pDocumentTypeContainer.getLedgertype();
		if (ledgerType != null)
		{
			// An existing ledger type with the same ledgertype value is reused, taking the first
			// one returned; otherwise the imported one is saved and its id used.
			final Iterable<LedgerType> existingLedgers = ledgerTypeDAO.getByLedgerType(ledgerType.getLedgertype());
			final Iterator<LedgerType> ledgerIterator = existingLedgers.iterator();
			final LedgerType existingLedger = ledgerIterator.hasNext() ? ledgerIterator.next() : null;

			if (existingLedger != null)
			{
				importDocumentType.setLedgerTypeID(existingLedger.getIdString());
			}
			else
			{
				ledgerTypeDAO.save(ledgerType);
				importDocumentType.setLedgerTypeID(ledgerType.getIdString());
			}
			// Saved here so the ledger link is stored even if a later step fails before the final
			// save.
			documentTypeDAO.save(importDocumentType);
		}
		final AccountingTypeConfig accountingTypeConfig = pDocumentTypeContainer.getAccountingTypeConfig();
		if (accountingTypeConfig != null)
		{
			GeneralAccountingConfiguration accountingConfiguration = accountingConfigurationService.getConfig();
			// With no stored accounting configuration the default one is used and then saved with
			// the imported entry added.
			if (accountingConfiguration == null)
			{
				accountingConfiguration = accountingConfigurationService.getDefaultConfig();
			}
			// Rebound to the imported document type's id before being added.
			accountingTypeConfig.setDocumentType(importDocumentType.getIdString());
			accountingConfiguration.addAccountingConfig(accountingTypeConfig);
			accountingConfigurationService.save(accountingConfiguration);
		}
	}

	private void importTemplates(final DocumentTypeContainer pDocumentTypeContainer, final GatewayList pGl, final List<DMSConfig> pDCs)
	{
		final DocumentType importDocumentType = pDocumentTypeContainer.getDocumentType();
		// 2/ Import templates
		final List<Template> templates = pDocumentTypeContainer.getTemplates();
		// The licence is read once; a template keeps accounting only when both the template and
		// the licence enable it.
		final boolean accountingEnable = licenceServiceFactory.create(this.hostContext).isAccountingEnable();
		if (templates != null && !templates.isEmpty())
		{

			// A non-empty template list always ends with a default: if none is marked, the first
			// one becomes default.
			if (templates.stream().noneMatch(GenericTemplate::getIsDefault))
			{
				templates.get(0).setIsDefault(true);
			}

			templates.forEach((final Template template) ->
			{
				// Example: a template with accounting and multiple accounting on, under a licence
				// without accounting, ends with both off, because multiple accounting is kept only
				// when accounting stays on.
				template.setAccountingEnable(template.getAccountingEnable() && accountingEnable);
				template.setMultipleAccountingEnable(template.getAccountingEnable() && template.getMultipleAccountingEnable());

				template.setDocumentType(importDocumentType.getIdString());
				// Templates of a type without a third-party type have their third-party attributes
				// cleared.
				if (!importDocumentType.hasThirdPartType())
				{
					template.setNoThirdpartAttributs();
				}
				String dmsConfigID = null;
				// A DMS configuration id is handed to extractors only when exactly one
				// configuration exists; with none or several it is null.
				if (pDCs != null && pDCs.size() == 1)
				{
					dmsConfigID = pDCs.get(0).getIdString();
				}

				plugTemplateWithEnvironment(template, pGl, dmsConfigID);

				templateIndexDao.save(template);

			});

			// Transcoding values are saved only inside this branch, so a container without
			// templates imports none.
			pDocumentTypeContainer.getTranscodValues().forEach(transcodValueDAO::save);

			// Read after the templates have been saved.
			final String templateID = templates.get(0).getIdString();
			// Keywords without ids are bound to the imported document type and its first template
			pDocumentTypeContainer.getTemplateKeywords().stream().peek(k ->
			{
				// Keywords are then grouped by template id and each group is written with
				// updateBuyerKeyword under CAPTURE_GENERIC_CONSTANT; keywords whose template id is
				// still null are dropped.
				if (k.getDocumentType() == null)
				{
					k.setDocumentType(importDocumentType.getIdString());
				}
				if (k.getTemplateID() == null)
				{
					k.setTemplateID(templateID);
				}
			}).filter(k -> k.getTemplateID() != null).collect(Collectors.groupingBy(ITemplateKeyword::getTemplateID)).forEach((k, v) -> templateKeywordDAO.updateBuyerKeyword("CAPTURE_GENERIC_CONSTANT", k, v));
		}
	}

	private void plugTemplateWithEnvironment(final Template template, GatewayList pGl, final String pDmsConfigID)
	{
		// Extractors are rebound to the given gateways and the chosen DMS configuration id; a null
		// extractor list leaves the template as is.
		if (template.getExtractors() != null)
		{
			template.getExtractors().forEach(e -> e.plugExtractorWithEnvironment(pGl, pDmsConfigID));
		}
	}

	private void importThirdPartTypeAndTemplate(final DocumentTypeContainer pDocumentTypeContainer)
	{
		final DocumentType importDocumentType = pDocumentTypeContainer.getDocumentType();
		// 1/ Import the third party type and the associated third party template
		final ThirdPartType importThirdPartType = pDocumentTypeContainer.getThirdPartType();
		final ThirdPartTemplate thirdPartTemplate = pDocumentTypeContainer.getThirdPartTemplate();
		// Nothing is imported unless the document type references a third-party type and the
		// container carries one.
		if (importDocumentType.getThirdPartTypeID() != null && !importDocumentType.getThirdPartTypeID().isEmpty() && importThirdPartType != null)
		{
			boolean thirdPartTypeWithSameNameExist = false;
			final ThirdPartType existingThirdPartType = thirdPartTypeDAO.getByName(importThirdPartType.getName());

			if (existingThirdPartType != null)
			{
				// Check if the three party templates contains the same extractors
				final ThirdPartTemplate thirdPartTemplateExisting = genericThirdPartTemplateDAO.getByThirdPartType(existingThirdPartType.getIdString());
				// A same-named type is reused only when both third-party templates have extractor
				// lists of equal size and every existing extractor id appears among the imported
				// ones. Example: existing ids a, b and imported b, a reuse it; imported a, c save
				// the imported type as a new record.
				thirdPartTypeWithSameNameExist = thirdPartTemplate != null && thirdPartTemplate.getExtractors() != null && thirdPartTemplateExisting != null && thirdPartTemplateExisting.getExtractors() != null && (thirdPartTemplate.getExtractors().size() == thirdPartTemplateExisting.getExtractors().size())
						&& thirdPartTemplateExisting.getExtractors().stream().allMatch(ee -> ee != null && thirdPartTemplate.getExtractors().stream().anyMatch(e -> e != null && e.getId() != null && e.getId().equals(ee.getId())));
			}

			if (thirdPartTypeWithSameNameExist)
			{
				importDocumentType.setThirdPartTypeID(existingThirdPartType.getIdString());
			}
			else
			{
				// The imported type is saved, and the document type and the third-party template
				// are rebound to its id; the document type itself is saved later by
				// importDocumentTypeAsync.
				thirdPartTypeDAO.save(importThirdPartType);
				importDocumentType.setThirdPartTypeID(importThirdPartType.getIdString());
				if (thirdPartTemplate != null)
				{
					thirdPartTemplate.setThirdPartType(importThirdPartType.getIdString());
					genericThirdPartTemplateDAO.save(thirdPartTemplate);
				}
			}
		}
	}


}
