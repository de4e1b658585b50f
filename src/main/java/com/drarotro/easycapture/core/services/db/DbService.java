/*
 * Runs the two archiving jobs of one host, a database clean and a database dump, under a single
 * Archiving progression indicator. The public entry points start the indicator and refuse to run
 * while another job holds it. They set its maximum and status, then hand the real work to the
 * capture actor as a DBCommand, so they return before the work is done. The private bodies advance
 * the indicator step by step and always end it with terminate or terminateOnError. The dump output
 * is parsed line by line into per-collection percentages, and the finished archive file is stored
 * in the session cache, where getDB and setDownloadDBState pick it up.
 */
package com.drarotro.easycapture.core.services.db;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicatorArchiving;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.db.DBCommand;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAOFactory;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAOFactory;
import com.drarotro.easycapture.core.dao.instanceconfiguration.InstanceConfigurationDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAOFactory;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAOFactory;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.ArchivedObject;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.model.licence.ElementRegistered;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.document.IDocumentBeanService;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.pekko.actor.typed.ActorRef;
import org.bson.types.ObjectId;

import play.libs.Json;

public class DbService extends ProgressionIndicatorService<ProgressionIndicatorArchiving> implements IDbService {

    /**
     * Used for the dump itself, for finding the archive file and for listing the domain's
     * collections.
     */
    private final MongoConnectionFactory factory;
    private final AssociatedTemplateDAO associatedTemplateDAO;
    private final AccountDAO accountDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final AccountEntryDAO accountEntryDAO;
    private final TranscodValueDAO transcodValueDAO;
    private final OverrideTranscodValueDAO  overrideTranscodValueDAO;
    private final BuyerDAO buyerDAO;
    private final AccountEntryBundleDAO accountEntryBundleDAO;
    /**
     * Kept as a factory: cleanDBpriv creates a new AppInformationDAO on each run.
     */
    private final AppInformationDAOFactory appInformationDAOFactory;
    private final IDocumentBeanService documentBeanService;
    private final ILogService logService;
    private final IMessagesI18n messagesI18n;
    private final HostContext hostContext;
    /**
     * Receives the DBCommands that wrap cleanDBpriv and saveDBpriv, so those run on the actor side
     * and not on the caller's thread.
     */
    private final ActorRef<OBCommand> captureActorManager;
    private final InstanceConfigurationDAO instanceConfigurationDAO;
    private final OBLogger logger;

    /**
     * With Guice assisted injection the HostContext is supplied when the service is created and
     * the other arguments are injected; each DAO and service is created once for that host.
     */
    @Inject
    public DbService(MongoConnectionFactory factory,
                     ActorRef<OBCommand> captureActorManager,
                     AccountDAOFactory pAccountDAOFactory,
                     ThirdPartDAOFactory pThirdPartDAOFactory,
                     BuyerDAOFactory buyerDAOFactory,
                     AccountEntryBundleDAOFactory pAccountEntryBundleDAOFactory,
                     AccountEntryDAOFactory accountEntryDAOFactory,
                     AppInformationDAOFactory pAppInformationDAOFactory,
                     IDocumentBeanServiceFactory pIDocumentBeanServiceFactory,
                     AssociatedTemplateDAOFactory pAssociatedTemplateFactory,
                     TranscodValueDAOFactory pTranscodValueDAOFactory,
                     OverrideTranscodValueDAOFactory pOverrideTranscodValueDAOFactory,
                     ILogServiceFactory pLogServiceFactory,
                     IMessagesI18nFactory messagesI18nFactory,
                     InstanceConfigurationDAO instanceConfigurationDAO,
                     @Assisted HostContext pHostContext) {
        super(pHostContext, ProgressionIndicatorType.Archiving, ProgressionIndicatorArchiving.class);
        this.logger = new OBLogger(DbService.class, pHostContext);
        hostContext = pHostContext;
        this.factory= factory;
        this.captureActorManager = captureActorManager;
        this.accountDAO = pAccountDAOFactory.create(hostContext);
        this.thirdPartDAO = pThirdPartDAOFactory.create(hostContext);
        this.accountEntryDAO = accountEntryDAOFactory.create(pHostContext);
        this.buyerDAO = buyerDAOFactory.create(hostContext);
        this.associatedTemplateDAO = pAssociatedTemplateFactory.create(hostContext);
        this.transcodValueDAO = pTranscodValueDAOFactory.create(hostContext);
        this.overrideTranscodValueDAO = pOverrideTranscodValueDAOFactory.create(hostContext);
        this.accountEntryBundleDAO = pAccountEntryBundleDAOFactory.create(pHostContext);
        this.appInformationDAOFactory = pAppInformationDAOFactory;
        this.documentBeanService = pIDocumentBeanServiceFactory.create(pHostContext);
        this.logService =pLogServiceFactory.create(pHostContext);
        this.messagesI18n = messagesI18nFactory.create(pHostContext);
        this.instanceConfigurationDAO = instanceConfigurationDAO;
    }


    /**
     * Returns the archive file that a finished saveDBpriv stored in the session's cache storage,
     * or null when the token matches no connected session.
     */
    @Override
    public File getDB(String pToken) {
        logger.debug("get DB triggered");
        ElementRegistered elemRegistered = hostContext.getAuthenticationContext().getUserAlreadyConnected(pToken);
        if ( elemRegistered!= null) {
            return elemRegistered.getCacheStorage().getDbFile();
        }
        return null;
    }

    /**
     * Closes the archiving indicator after a download; any state other than SUCCESS, null
     * included, ends it on error. When the token has no session or no user, nothing happens and
     * the indicator is left unchanged.
     */
    @Override
    public void setDownloadDBState(DownloadDBState pState, String pErrorMessage, String pToken) {
        ElementRegistered elemRegistered = hostContext.getAuthenticationContext().getUserAlreadyConnected(pToken);
        if ( elemRegistered!= null && elemRegistered.getUser()!=null) {
            if ( pState!= DownloadDBState.SUCCESS) {
                getProgressionIndicator().terminateOnError(ProgressionError.DOWNLOAD_ERROR, pErrorMessage);
                // The error text is read back from the indicator after terminateOnError has set
                // it, then formatted into the translated message.
                logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.archive.download.error"),
                        getProgressionIndicator().getErrorMessage()), Log.ACTION.EXPORT, Log.TOPIC.APPLICATION, null, elemRegistered.getUser().getLogin()));
            } else {
                getProgressionIndicator().terminate();
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.archive.download.success"),
                        Log.ACTION.EXPORT, Log.TOPIC.APPLICATION, null, elemRegistered.getUser().getLogin()));
            }
        }
    }

    /**
     * Null parameters return before the indicator is touched. When start() returns false, another
     * archiving job is running and the call throws. The maximum comes from getNBStep, which
     * matches the number of incrementCurrent calls in cleanDBpriv.
     */
    @Override
    public void cleanDB(CleanDBParameters cleanDBParameters) throws Exception {
        if ( cleanDBParameters== null) {
            return;
        }
        logger.debug("clean DB ");
        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing archiving");
        }

        getProgressionIndicator().setUserSessionID(cleanDBParameters.getSessionID());
        getProgressionIndicator().setMaxItems(cleanDBParameters.getNBStep());
        getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
        // tell is fire-and-forget, so cleanDB returns as soon as the command is queued; the result
        // is seen only through the indicator and the logs.
        this.captureActorManager.tell(new DBCommand(hostContext, () -> cleanDBpriv(cleanDBParameters.getUser(),cleanDBParameters)));
    }

    /**
     * Builds two keep-lists: the source IDs, made of APPLICATION_SOURCE plus every third party and
     * buyer ID, and the IDs of the templates they reference. It then deletes the associated
     * templates, transcod values and override transcod values that are not on these lists. Only
     * the template count is returned; the two transcod counts are only logged. An ID that is not a
     * valid ObjectId makes new ObjectId throw, which ends the clean run on error.
     */
    private long cleanTemplates() {
        final List<String> sourceIDs = new ArrayList<>();
        List<ObjectId> listTemplateID = new ArrayList<>();
        sourceIDs.add("APPLICATION_SOURCE");
        thirdPartDAO.getAll().forEach(thirdP -> {
            sourceIDs.add(thirdP.getIdString());
            if (thirdP.getDetailsTemplates() != null) {
                thirdP.getDetailsTemplates().forEach(d -> listTemplateID.add(new ObjectId(d.getId())));
            }
        });
        buyerDAO.getAll().forEach(buyer -> {
            sourceIDs.add(buyer.getIdString());
            if (buyer.getDetailsTemplates() != null) {
                buyer.getDetailsTemplates().forEach(d -> listTemplateID.add(new ObjectId(d.getId())));
            }
        });
        long removed =  associatedTemplateDAO.deleteOrphans(listTemplateID);
        logger.debug("------- export DB: CleanTemplates - Template orphans, Removed:"+removed+" -------");
        long removedTranscod = transcodValueDAO.deleteOrphan(sourceIDs);
        logger.debug("------- export DB: CleanTemplates - TranscodValues orphans, Removed:"+removedTranscod+" -------");
        long removedOverrideTranscod = overrideTranscodValueDAO.deleteOrphan(sourceIDs);
        logger.debug("------- export DB: CleanTemplates - OverrideTranscodValues orphans, Removed:"+removedOverrideTranscod+" -------");
        return removed;
    }

    /**
     * The order matters. Inactive accounts, third parties and buyers are removed before the buyer
     * list is read, so the orphan steps and cleanTemplates treat data of the removed buyers as
     * orphaned. Any exception skips the remaining steps and ends the indicator on error, and the
     * deletions already done stay done.
     */
    private void cleanDBpriv(OBUser pUser, CleanDBParameters pCleanDBParameters) {
        if ( pCleanDBParameters==null) {
            return;
        }
        long removeObject;
        try {
            logger.info("------- export DB: INIT -------");
            logService.sendPurgeLogService();
            if ( pCleanDBParameters.shouldClean(ProgressionIndicatorArchiving.ARCHIVING_KEY.LOG)) {
                getProgressionIndicator().incrementCurrent();
                // getDateValue can hand null to the log clean when the date is missing or cannot
                // be parsed.
                removeObject = logService.sendCleanLogs(pCleanDBParameters.getDateValue(ProgressionIndicatorArchiving.ARCHIVING_KEY.LOG));
                getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.LOG, removeObject);
                logger.debug("------- export DB: LOGS archived : "+ removeObject +" -------");
            }

            AppInformationDAO appInformationDAO =  appInformationDAOFactory.create(hostContext);
            AppInformation appInformation = appInformationDAO.getAppInformation();
            // Creates the archived-object holder when it is absent, so the document and bundle
            // updates below never work on null.
            if ( appInformation.getArchivedObject() == null) {
                appInformation.setArchivedObject(new ArchivedObject());
            }

            if ( pCleanDBParameters.shouldClean(ProgressionIndicatorArchiving.ARCHIVING_KEY.DOCUMENT)) {
                getProgressionIndicator().incrementCurrent();
                removeObject = documentBeanService.removeOlderDocument(pCleanDBParameters.getDateValue(ProgressionIndicatorArchiving.ARCHIVING_KEY.DOCUMENT), pCleanDBParameters.getBuyers());
                getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.DOCUMENT, removeObject);
                appInformation.getArchivedObject().updateArchivedDocuments(removeObject);
                logger.debug("------- export DB: OLD DOCUMENT archived : "+ removeObject +" -------");
            }
            if ( pCleanDBParameters.shouldClean(ProgressionIndicatorArchiving.ARCHIVING_KEY.BUNDLE)) {
                getProgressionIndicator().incrementCurrent();
                removeObject = accountEntryBundleDAO.removeOlderThan(pCleanDBParameters.getDateValue(ProgressionIndicatorArchiving.ARCHIVING_KEY.BUNDLE), pCleanDBParameters.getBuyers());
                getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.BUNDLE, removeObject);
                appInformation.getArchivedObject().updateArchivedBundles(removeObject);
                logger.debug("------- export DB: OLD BUNDLE archived : "+ removeObject +" -------");
            }
            // Saves the running totals of archived documents and bundles, even when neither
            // optional step ran.
            appInformationDAO.save(appInformation);

            // From here on, nine steps run unconditionally; this is the fixed 9 in
            // CleanDBParameters.getNBStep.
            getProgressionIndicator().incrementCurrent();
            removeObject = accountDAO.removeInactive();
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.ACCOUNT_INACTIVE, removeObject);
            logger.debug("------- export DB: ACCOUNT INACTIVE, Removed:"+ removeObject+" -------");

            getProgressionIndicator().incrementCurrent();
            removeObject = thirdPartDAO.removeInactive();
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.THIRDPART_INACTIVE, removeObject);
            logger.debug("------- export DB: THIRDPART INACTIVE, Removed:"+ removeObject+" -------");

            getProgressionIndicator().incrementCurrent();
            removeObject = buyerDAO.removeInactive();
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.BUYER_INACTIVE, removeObject);
            logger.debug("------- export DB: BUYER INACTIVE, Removed:"+ removeObject +" -------");

            getProgressionIndicator().incrementCurrent();
            // Read after the inactive buyers have been removed, so the list holds only surviving
            // buyer IDs. A null result leaves the list empty.
            Iterable<Buyer> buyers = buyerDAO.getAllBuyers(null);
            List<String> buyerList = new ArrayList<>();
            if ( buyers!= null) {
                buyerList = StreamSupport.stream(buyers.spliterator(), false)
                        .map(OBRecordableObject::getIdString)
                        .collect(Collectors.toList());
            }
            removeObject = documentBeanService.removeOrphan(buyerList);
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.DOCUMENT_ORPHAN, removeObject);
            logger.debug("------- export DB: DOCUMENT ORPHAN, Removed:"+ removeObject +" -------");

            getProgressionIndicator().incrementCurrent();
            removeObject = thirdPartDAO.removeOrphan(buyerList);
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.THIRDPART_ORPHAN, removeObject);
            logger.debug("------- export DB: THIRDPART ORPHAN, Removed:"+ removeObject +" -------");

            getProgressionIndicator().incrementCurrent();
            removeObject = accountDAO.removeOrphan(buyerList);
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.ACCOUNT_ORPHAN, removeObject);
            logger.debug("------- export DB: ACCOUNT ORPHAN, Removed:"+ removeObject +" -------");

            getProgressionIndicator().incrementCurrent();
            removeObject = accountEntryBundleDAO.removeOrphan(buyerList);
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.BUNDLE_ORPHAN, removeObject);
            logger.debug("------- export DB: ACCOUNT BUNDLE ORPHAN, Removed:"+ removeObject +" -------");

            getProgressionIndicator().incrementCurrent();
            // Runs after the bundle orphans are removed and receives the bundle DAO, so entries
            // are checked against the bundles that remain.
            removeObject = accountEntryDAO.removeOrphan(buyerList, accountEntryBundleDAO);
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.ACCOUNT_ENTRIES_ORPHAN, removeObject);
            logger.debug("------- export DB: ACCOUNT ENTRIES ORPHAN, Removed:"+ removeObject +" -------");

            getProgressionIndicator().incrementCurrent();
            removeObject = cleanTemplates();
            getProgressionIndicator().addResult(ProgressionIndicatorArchiving.ARCHIVING_KEY.TEMPLATE, removeObject);

            // Logs the parameters and the per-key results as JSON. pUser must be non-null here;
            // otherwise the exception is caught below and the run ends on error after all
            // deletions are done.
            logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.archive.clean"),
                    pCleanDBParameters.toLogs(),
                    Json.stringify(Json.toJson(((ProgressionIndicatorArchiving) getProgressionIndicator()).getResults()))),
                    Log.ACTION.EXECUTE, Log.TOPIC.APPLICATION, null, pUser.getLogin()));
            getProgressionIndicator().terminate();
            logger.info("------- export DB: DONE -------");
        } catch (Exception e) {
            logger.error("Export DB got an error", e);
            getProgressionIndicator().terminateOnError(ProgressionError.INTERNAL_ERROR, e.getMessage());
        }
    }


    /**
     * The already-processing check sits outside the try, so a rejected call does not terminate the
     * job that is running. Once start() succeeds, any failure before scheduling ends the indicator
     * on error and is rethrown. The maximum is 100 per collection, because each collection reports
     * up to 100 percent, so 4 collections give 400.
     */
    @Override
    public void saveDB(String pToken) throws OBException {
        logger.debug("start dump DB ");
        if (!getProgressionIndicator().start()) {
            throw new OBAlreadyProcessingException("Already processing archiving");
        }
        try {
            ElementRegistered elemRegistered = hostContext.getAuthenticationContext().getUserAlreadyConnected(pToken);
            // The indicator has already been started here, so any throw below terminates it.
            if ( elemRegistered == null || elemRegistered.getUser() == null || elemRegistered.getSessionID() == null) {
                throw new OBException("Problem occured with your session");
            }
            // The map is created before scheduling and shared with the line parser, which updates
            // it while mongodump runs.
            Map<String, Integer> statCollections = initStatCollection();
            getProgressionIndicator().setUserSessionID(elemRegistered.getSessionID());
            getProgressionIndicator().setMaxItems(statCollections.size() * 100L);
            getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);
            this.captureActorManager.tell(new DBCommand(hostContext, () -> saveDBpriv(elemRegistered, statCollections)));
        } catch (Exception e) {
            getProgressionIndicator().terminateOnError(ProgressionError.INTERNAL_ERROR, e.getMessage());
            throw e;
        }
    }

    /**
     * The dump is named with a random UUID, and the same UUID is later used to find the archive
     * file, which is then stored in the session cache for getDB. A missing user only skips the log
     * entry. Any failure ends the indicator on error, and no file is stored.
     */
    private void saveDBpriv(ElementRegistered pElemRegistered, Map<String, Integer> pStatCollections) {

        try {
            String uniqID = UUID.randomUUID().toString();
            InstanceConfiguration instanceConfiguration = this.instanceConfigurationDAO.getOne();
            // Each output line of the dump is passed to parseLineLog, which moves the indicator
            // forward.
            String archiveName = factory.mongoDump(uniqID, hostContext, instanceConfiguration.getDefaultInstallation(),  log -> parseLineLog(log, pStatCollections));

            if ( pElemRegistered.getUser() != null) {
                logService.sendAddLog(new Log(String.format(messagesI18n.getMessage("log.message.archive"), archiveName), Log.ACTION.EXECUTE, Log.TOPIC.APPLICATION, null, pElemRegistered.getUser().getLogin()));
            }
            pElemRegistered.getCacheStorage().setDbFile(factory.getArchiveFile(uniqID));
            getProgressionIndicator().terminate();
        } catch (Exception e) {
            logger.error("error on dump DB ",e);
            getProgressionIndicator().terminateOnError(ProgressionError.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * Maps every collection name in the host domain's database to 0 percent.
     */
    private Map<String, Integer> initStatCollection() {
        return Streams.stream(factory.getMongoDataBase(hostContext.getDomain()).listCollectionNames())
                .collect(Collectors.toMap(v -> v, v -> 0));

    }

    // Updates the dump progression from a mongodump output line (percent per collection).
    private void parseLineLog(String lineLog, Map<String, Integer> pStatCollections) {
        // Null or empty lines leave both the map and the indicator unchanged.
        if (lineLog == null || lineLog.isEmpty()) {
            return;
        }
        int percentInt = -1;
        // Takes the integer digits between "(" and a decimal percent, so "(45.7%)" gives 45; the
        // fraction is dropped.
        String percentStr = extractPattern(lineLog, "((?<=\\()[0-9]+(?=\\.[0-9]+%))");
        if (!percentStr.isEmpty()) {
            try {
                // A digit run too long for an int fails to parse and is logged, leaving percentInt
                // at -1.
                percentInt = Integer.parseInt(percentStr);
            } catch (Exception ex ) {
                logger.error("Impossible to parse percent on dump log : "+ex.getMessage());
            }
        } else {
            // A line with no percent but containing "done dumping" counts as complete, that is
            // 100.
            if ( !extractPattern(lineLog, "done dumping").isEmpty()) {
                percentInt = 100;
            }
        }
        // A value of -1 or 0 never updates the map; 0 is already the starting value.
        if ( percentInt> 0) {
            // Takes the text after "<domain>." up to the next whitespace; with domain acme,
            // "acme.invoices " gives invoices. Names that are not in the map are ignored, and put
            // overwrites the previous percent.
            String collectionName = extractPattern(lineLog, "((?<="+hostContext.getDomain()+"\\.)[^\\s]+(?=\\s))");
            if (!collectionName.isEmpty() && pStatCollections.containsKey(collectionName)) {
                pStatCollections.put(collectionName, percentInt);
            }
        }
        // The progress is the sum of all percentages; 3 collections at 100, 45 and 0 give 145.
        int currentProgression = pStatCollections.values().stream().reduce(0, Integer::sum);
        // The indicator only moves forward and never passes the maximum. With max 300, sum 145 and
        // current 100, it becomes 145; a lower sum is ignored.
        if ( getProgressionIndicator().getCurrentItem() < currentProgression) {
            long progressionToSet = (getProgressionIndicator().getMaxItems() < currentProgression) ? getProgressionIndicator().getMaxItems() : currentProgression;
            getProgressionIndicator().setCurrentItem(progressionToSet);
        }
    }

    /**
     * Returns the first match, or "" when nothing matches, which callers test with isEmpty. The
     * lookarounds keep the match to just the wanted text.
     */
    private String extractPattern(String line, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(line);
        return matcher.find() ? matcher.group() : "";
    }
}
