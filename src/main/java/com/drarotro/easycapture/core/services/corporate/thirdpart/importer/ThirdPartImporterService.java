/*
 * Imports third parties for one buyer from a delimited text file as a background job.
 * importThirdPartFromFile checks its inputs, claims the shared progression indicator and queues
 * internalImportFromFile on the capture actor manager. That worker can first put existing third
 * parties of the type on STANDBY. It then loads the templates, and extractThirdpartFromReader
 * reads the header through getHeaderColumn and each row through getUpdatedThirdPartFromLine,
 * saving every named row through the third-part service. The indicator is the state shared by the
 * calling thread and the job. start must succeed before the job is queued, and each normal return
 * from extraction calls terminate.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart.importer;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.thirdpart.ThirdPartImporterCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDao;
import com.drarotro.easycapture.core.dao.template.TemplateIndexDaoFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.aimport.importer.csv.IOBFileReader;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartService;
import com.drarotro.easycapture.core.services.corporate.thirdpart.IThirdPartServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.pekko.actor.typed.ActorRef;

/**
 * Every DAO and service is built from the one host context, so all lookups and writes of an import
 * run in the same context as its progression indicator.
 */
public class ThirdPartImporterService extends ProgressionIndicatorService<ProgressionIndicator> implements IThirdPartImporterService {

    private final BuyerDAO buyerDAO;

    private final GenericThirdPartTemplateDAO thirdPartTemplateDAO;

    private final ActorRef<OBCommand> captureActorManager;

    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final TemplateIndexDao templateIndexDao;
	private final DocumentTypeDAO documentTypeDAO;
	private final HostContext context;

	/**
	 * A keyword rather than a literal delimiter: extractThirdpartFromReader turns it into a tab
	 * character.
	 */
	private final static String DEFAULT_SEPARATOR = "TAB";
	/**
	 * The header cell that marks the mandatory name column; it is matched ignoring case.
	 */
	private final static String COLUMN_NAME = "NAME";

    private final IThirdPartService thirdPartService;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;

    @Inject
    public ThirdPartImporterService(BuyerDAOFactory pBuyerDAOFactory, GenericThirdPartTemplateDAOFactory pThirdPartTemplateDAOFactory,
                                    IThirdPartServiceFactory thirdPartServiceFactory, AssociatedTemplateDAOFactory pAssociatedTemplateDAOFactory,
                                    TemplateIndexDaoFactory pTemplateIndexDAOFactory, DocumentTypeDAOFactory pDocumentTypeDAOFactory, ILogServiceFactory pLogServiceFactory,
                                    IMessagesI18nFactory pMessageI18nFactory, ActorRef<OBCommand> pCaptureActorManager, @Assisted HostContext pHostContext) {
        // Registers the ImportThirdPart progression indicator that getProgressionIndicator returns
        // throughout this class.
        super(pHostContext, ProgressionIndicatorType.ImportThirdPart, ProgressionIndicator.class);
        this.buyerDAO = pBuyerDAOFactory.create(pHostContext);
        this.thirdPartTemplateDAO = pThirdPartTemplateDAOFactory.create(pHostContext);
        this.thirdPartService = thirdPartServiceFactory.create(pHostContext);
        this.associatedTemplateDAO = pAssociatedTemplateDAOFactory.create(pHostContext);
        this.templateIndexDao = pTemplateIndexDAOFactory.create(pHostContext);
        this.documentTypeDAO = pDocumentTypeDAOFactory.create(pHostContext);
        this.logService = pLogServiceFactory.create(pHostContext);
        this.messagesI18n = pMessageI18nFactory.create(pHostContext);
        captureActorManager = pCaptureActorManager;
        context = pHostContext;
    }


    /**
     * Returns true only when the job has been queued, not when it has finished. It returns false
     * for a blank buyer or type ID, a missing file, or an unknown buyer or template, and it throws
     * when the indicator is already started.
     */
    @Override
    public boolean importThirdPartFromFile(String pBuyerID, String pThirdPartTypeID, File pImportFile, OBUser pUser, String pSessionID, String pSeparator, boolean pDeleteThirdPart)
            throws OBAlreadyProcessingException {

        if (pBuyerID != null && !pBuyerID.isEmpty() && pThirdPartTypeID != null && !pThirdPartTypeID.isEmpty() && pImportFile != null && pImportFile.exists()) {

            Buyer buyer = buyerDAO.getByID(pBuyerID);
            ThirdPartTemplate thirdPartTemplate = thirdPartTemplateDAO.getByThirdPartType(pThirdPartTypeID);

            if (thirdPartTemplate != null && buyer != null) {

                // start returning false means an import already holds the indicator, so the call
                // is refused rather than running a second job alongside it.
                if (!getProgressionIndicator().start()) {
                    throw new OBAlreadyProcessingException("Already processing thirdpart import");
                }

                getProgressionIndicator().setUserSessionID(pSessionID);
                // A provisional total of one; the worker replaces it with the file's line count
                // once the reader is open.
                getProgressionIndicator().setMaxItems(1L);
                getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
                // The lambda captures the resolved buyer and template and runs later on the actor
                // side, so every step below happens asynchronously from this call.
                captureActorManager.tell(new ThirdPartImporterCommand(context, () -> internalImportFromFile(buyer, thirdPartTemplate, pImportFile, pUser, pSeparator, pDeleteThirdPart)));

                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs inside the actor command. It prepares everything that is shared by all rows and then
     * hands the reader to the extraction step.
     */
    private void internalImportFromFile(Buyer pBuyer, ThirdPartTemplate pThirdPartTemplate, File pImportFile, OBUser pUser, String pSeparator, boolean pDeleteThirdPart) {

        // Deletion is a status change: every third party of this buyer and type is set to STANDBY
        // and a delete log is written before any row is read.
        if (pDeleteThirdPart) {
            thirdPartService.updateThirdPartStatusByBuyerAndType(pBuyer.getIdString(), pThirdPartTemplate.getThirdPartType(), STATUS_CORPORATE.STANDBY);
            logService.sendAddLog(
                    new Log(
                            messagesI18n.getMessage("log.message.thirdParts.delete"),
                            Log.ACTION.DELETE,
                            Log.TOPIC.THIRDPART,
                            pBuyer.getIdString(),
                            pUser.getLogin()
                    )
            );
        }

        final IOBFileReader reader = IOBFileReader.createReader(pImportFile);

        // The buyer templates are selected through the document types of this third-part type and
        // passed unchanged to every addUpdateThirdPart call. Collecting to a list keeps the
        // stream's encounter order even though it is parallel.
        final Iterable<DocumentType> listDocumentType = documentTypeDAO.getByThirdPartType(pThirdPartTemplate.getThirdPartType());
        final Iterable<Template> templatesBuyer = associatedTemplateDAO.getBuyerTemplatesByDocumentType(pBuyer,
                StreamSupport.stream(listDocumentType.spliterator(), true).map(OBRecordableObject::getIdString).collect(Collectors.toList()));
        final Template genericTemplate = templateIndexDao.getGenericIndexesTemplate();

        // The header and each data row each increment the current count once, so this total
        // includes the header line.
        getProgressionIndicator().setMaxItems(reader.getNBLines());

        extractThirdpartFromReader(pBuyer, pThirdPartTemplate, pUser, pSeparator, reader, templatesBuyer, genericTemplate);
    }

	protected void extractThirdpartFromReader(Buyer pBuyer, ThirdPartTemplate pThirdPartTemplate, OBUser pUser, String pSeparator,
			final IOBFileReader reader, final Iterable<Template> templatesBuyer, final Template genericTemplate) {
		// Normalize separator
		String separator = (pSeparator != null && !pSeparator.isEmpty()) ? pSeparator : DEFAULT_SEPARATOR;
		// A null or empty separator becomes "TAB", and "TAB" in any case becomes a tab character.
		// Any other value, for example ";", is used as given.
		separator = separator.equalsIgnoreCase(DEFAULT_SEPARATOR) ? "\t" : separator;

        reader.startReadLines();

        if (reader.hasNextLine()) {

			final OBPairValue<Integer, List<ImportValueExtractor>> nameIdxAndListValue = getHeaderColumn(pThirdPartTemplate, reader, separator);

            // A negative key means the header has no NAME column. The import then ends without
            // reading rows or writing an import log.
            if (nameIdxAndListValue.getKey() < 0) {
                getProgressionIndicator().terminate();
                return;
            } else {
                getProgressionIndicator().incrementCurrent();
            }

			// Read each line of the file
            while (reader.hasNextLine()) {
                // The count advances before the row is parsed, so rows skipped for lacking a name
                // still move the progress forward.
                getProgressionIndicator().incrementCurrent();

				final ThirdPart bddThirdPart = getUpdatedThirdPartFromLine(pBuyer, pThirdPartTemplate, reader, separator, nameIdxAndListValue);

				// Rows with no name, or too short to reach the name column, are skipped silently.
				if (bddThirdPart == null) continue;

				thirdPartService.addUpdateThirdPart(bddThirdPart, pBuyer, pUser, true, templatesBuyer, genericTemplate);
            }

			// A single import log is written after all rows, not one per row.
			logService.sendAddLog(
                    new Log(
                            messagesI18n.getMessage("log.message.thirdPart.import"),
                            Log.ACTION.IMPORT,
                            Log.TOPIC.THIRDPART,
                            pBuyer.getIdString(),
                            pUser.getLogin()
                    )
            );
            // terminate is reached once every line has been read. An empty file terminates the
            // indicator below without writing an import log.
            getProgressionIndicator().terminate();
        } else {
            getProgressionIndicator().terminate();
        }
    }

	/**
	 * The key is the index of the NAME column, or -1 when none is found. The value lists an
	 * extractor and column index for each other recognized column. Example header NAME,
	 * CODE_FORCE, X: the key is 0, CODE is looked up with force true at index 1, and X is dropped
	 * if no extractor matches it.
	 */
	protected OBPairValue<Integer, List<ImportValueExtractor>> getHeaderColumn(ThirdPartTemplate pThirdPartTemplate,
			final IOBFileReader reader, String separator) {
		// Read the header and find the index of all column
		final String[] firstLine = reader.nextLineSplitted(separator);
		final OBPairValue<Integer, List<ImportValueExtractor>> nameIdxAndListValue = new OBPairValue<>(-1, new ArrayList<>());

		for (int i = 0; i < firstLine.length; i++) {
			if (firstLine[i].equalsIgnoreCase(COLUMN_NAME)) {
				// When NAME appears more than once, the last occurrence wins.
				nameIdxAndListValue.setKey(i);
			} else {
				// The suffix test ignores case, and the substring strips its six characters, so
				// "code_force" is resolved as "code".
				final boolean forceValue = firstLine[i].toUpperCase(Locale.ROOT).endsWith("_FORCE");
				final String refExtractor = forceValue ? firstLine[i].substring(0, firstLine[i].length() - "_FORCE".length()) : firstLine[i];

				// A column heading is first matched as an extractor ID and only then as an
				// extractor name.
				DocIndexExtractorImpl pExtractor = pThirdPartTemplate.getExtractorByIdByClass(refExtractor, DocIndexExtractorImpl.class);

				if (pExtractor == null) {
					pExtractor = pThirdPartTemplate.getExtractorByNameByClass(refExtractor, DocIndexExtractorImpl.class);
				}

				// Columns that match no extractor are ignored rather than rejected.
				if (pExtractor != null) {
					nameIdxAndListValue.getValue().add(new ImportValueExtractor(pExtractor, i, forceValue));
				}
			}
		}
		return nameIdxAndListValue;
	}

	/**
	 * Returns the stored third party matched by buyer, name and type, or a new one, with this
	 * row's values added. It returns null when the row has no name.
	 */
	protected ThirdPart getUpdatedThirdPartFromLine(Buyer pBuyer, ThirdPartTemplate pThirdPartTemplate,
			final IOBFileReader reader, String separator,
			final OBPairValue<Integer, List<ImportValueExtractor>> nameIdxAndListValue) {
		// Read the line and set extracted value in the ThirdPart
		final String[] readLine = reader.nextLineSplitted(separator);
		// The key is never negative here because the caller stops on -1. A row shorter than the
		// name column yields a null name.
		final String thirdPartName = readLine.length > nameIdxAndListValue.getKey() ? readLine[nameIdxAndListValue.getKey()] : null;

		// Name is mandatory
		if (thirdPartName == null || thirdPartName.isEmpty()) {
			return null;
		}

		ThirdPart bddThirdPart = thirdPartService.getThirdPartsFiltered(pBuyer.getIdString(), thirdPartName, pThirdPartTemplate.getThirdPartType());

		if (bddThirdPart == null) {
			// An unmatched name creates a new third party of the template's type for this buyer.
			bddThirdPart = new ThirdPart(pThirdPartTemplate.getThirdPartType(), thirdPartName, pBuyer.getIdString());
		}

		// Each value keeps its column's force flag. Cells beyond the end of a short row, and cells
		// whose extractor returns no value info, are filtered out before addValues.
		bddThirdPart.addValues(nameIdxAndListValue.getValue().stream()
				.map(vE -> {
					final AValueInfo info = readLine.length > vE.getIndex() ? vE.getExtractor().getValueInfo(readLine[vE.getIndex()]) : null;
					return new OBPairValue<AValueInfo, Boolean>(info, vE.isForceValue());
				})
				.filter(p -> p.getKey() != null)
				.collect(Collectors.toList())
		);
		return bddThirdPart;
	}
}
