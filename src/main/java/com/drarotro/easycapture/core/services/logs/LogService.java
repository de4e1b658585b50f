/*
 * Front end of the log subsystem: writes and cleanups are sent as commands to a shared actor,
 * while reads and integrity checks go to the DAOs. Adding a log returns at once, purging waits up
 * to ten seconds and cleaning waits up to three hours for the actor's reply. The integrity check
 * reports through the inherited progression indicator; it is started and sized here, then handed
 * to the actor as a task. Template index updates become readable log lines, and logs tied to DMS
 * ids are gathered by matching their messages.
 */
package com.drarotro.easycapture.core.services.logs;

import com.google.common.collect.Streams;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.services.ProgressionIndicatorService;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.common.utils.progression.ProgressionError;
import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.log.LogCommand;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageBundle;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAOFactory;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.dao.logs.LogDAOFactory;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;
import com.drarotro.easycapture.core.model.logs.ChecksumTree;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;

import play.libs.Json;

public class LogService extends ProgressionIndicatorService<ProgressionIndicator> implements ILogService {

	private final LogDAO logDAO;
	private final ChecksumNodeDAO checksumNodeDAO ;
	/**
	 * Receives LogCommand messages: tell is used when no reply is needed, and AskPattern when the
	 * caller waits.
	 */
	private final ActorRef<OBCommand> captureActorManager;
	private final IMessagesI18n messagesI18n ;
	private final HostContext hostContext;
	/**
	 * Needed by AskPattern to run the reply timeouts.
	 */
	private final Scheduler akkaScheduler;
	private final OBLogger logger;

	@Inject
	public LogService(ActorRef<OBCommand> captureActorManager, LogDAOFactory pLogDAOFactory, ChecksumNodeDAOFactory pChecksumNodeDAOFactory, IMessagesI18nFactory pMessagesI18nFactory, Scheduler akkaScheduler, @Assisted HostContext hostContext) {
		super(hostContext, ProgressionIndicatorType.LogIntegrity, ProgressionIndicator.class);
		logger = new OBLogger(LogService.class, hostContext);
		this.captureActorManager = captureActorManager;
		logDAO = pLogDAOFactory.create(hostContext);
		checksumNodeDAO = pChecksumNodeDAOFactory.create(hostContext);
		messagesI18n = pMessagesI18nFactory.create(hostContext);
		this.akkaScheduler = akkaScheduler;
		this.hostContext=hostContext;
	}

	@Override
	public void sendPurgeLogService() {
		//purge des inserts toujours synchrone 
		purgeLogServiceNotSync();	
	}

	/**
	 * Blocks until the actor replies or the 10 second ask fails. A timeout or other failure is
	 * logged, not rethrown.
	 */
	private void purgeLogServiceNotSync() {
		try {
		  AskPattern.<OBCommand, String>ask(captureActorManager,
          		replyTo -> new LogCommand.PurgeLogCommand(hostContext,replyTo),
                 Duration.ofSeconds(10), akkaScheduler)
	          .toCompletableFuture().get();
		} catch (InterruptedException | ExecutionException e) {
			logger.error("Error on purge log", e);
		}	
	}
	

	@Override
	public void sendAddLog(Log log) {
		// Returns at once; the log is stored when the actor handles the command, so an immediate
		// read may not see it.
		captureActorManager.tell(new LogCommand.AddLogCommand(hostContext,log));
	}

	@Override
	public void checkTreeLogIntegrity(OBUser currentUser, String sessionId) throws OBAlreadyProcessingException {
		// A false start() means a check is already running, and nothing else is changed in that
		// case.
		if (!getProgressionIndicator().start())
			throw new OBAlreadyProcessingException("Already processing log integrity");
		logger.debug("Start check log integrity");

		getProgressionIndicator().setUserSessionID(sessionId);

		// The count is taken now and captured by the task, both as the progress total and to
		// derive the lowest allowed identifier.
		long nbLogs = logDAO.count();
		getProgressionIndicator().setMaxItems(nbLogs);
		getProgressionIndicator().setStatus(PROGRESSION_STATUS.IN_PROGRESS);

		captureActorManager.tell(new LogCommand.CheckIntegrityCommand(hostContext,() -> checkTreeLogIntegrityPrivate(nbLogs)));
	}

	/**
	 * The lowest identifier the stored logs may have comes from the last identifier and the count:
	 * last 100 with 40 logs gives 61. With no head node the check succeeds, and with no last log
	 * the bound stays 0.
	 */
	private void checkTreeLogIntegrityPrivate(long nbNode) {
		ChecksumNode headNode = checksumNodeDAO.getHeadNode();
		Log lastLog = logDAO.getLastLog();
		long minimalIdentifier = 0;
		if (lastLog != null) {
			minimalIdentifier = lastLog.getIdentifier() - nbNode + 1;
		}
		if (headNode == null || checkNodeIntegrity(headNode, minimalIdentifier)) {
			getProgressionIndicator().terminate();
		} else {
			getProgressionIndicator().terminateOnError(ProgressionError.INTERNAL_ERROR,"Integrity can not be granted");
		}
	}

	/**
	 * Contrôler le noeud node et les noeuds enfants. On vérifie que l'identifiant de chaque log n'est pas inférieur à minimalIdentifier.
	 * Les traitement se font en parallèle mais la notification de progression se synchronise.
	 */
	public boolean checkNodeIntegrity(ChecksumNode node, long minimalIdentifier)  {		
		if (!node.checkIsValid()) {
			return false;
		} else {
			if (node.haveChild()) {
				// allMatch stops at the first failing child. A child found as a node is checked
				// recursively. One found as a log counts toward progress and must be valid, match
				// the checksum this node holds for it, and not fall below minimalIdentifier. An id
				// found in neither store is accepted.
				return node.getChildren().parallelStream().allMatch(child -> {
					ChecksumNode childNode = checksumNodeDAO.getByID(child.getId());
					if (childNode == null) {
						Log logNode = logDAO.getByID(child.getId());
						if (logNode != null) {
							// Children run on parallel threads, so the shared counter is updated
							// under the indicator's lock.
							synchronized(getProgressionIndicator()) {
								getProgressionIndicator().incrementCurrent();
							}
							if (!logNode.checkIsValid() || !node.validChildChecksum(logNode.getId().toHexString(), logNode.getChecksum()) || (logNode.getIdentifier() < minimalIdentifier)) {
								return false ;
							}
						}
						return true ;
					} else {
						//Comme on récupère de la DB à chaque fois, cela a un impact sur les performances, même en //.  
						return checkNodeIntegrity(childNode, minimalIdentifier);
					}
				});
			} else
				return true;
		}
	}

	
	/**
	 * Contrôler la seule feuille. On remonte l`arbre jusqu'à trouver la tête de log. Si non c'est que la fin de l'arbre n'est pas attachée à la tête
	 */
	@Override
	public boolean checkLogNodeIntegrity(String logID)  {		
		Log logNode = logDAO.getByID(logID);
		if (logNode == null) {
			return false;
		}
		if (!logNode.checkIsValid()) {
			return false;
		}
		// Climbs from the log, checking at each step that the parent is valid and holds the
		// child's current checksum. The climb ends at a node with no parent or one whose parent
		// can't be loaded.
		ChecksumTree childNode = logNode;
		ChecksumNode parentNode = checksumNodeDAO.getByID(childNode.getParent()) ;
		while (parentNode != null) {
			if (!checkRelationshipIntegrity(parentNode, childNode)) return false;
			childNode = parentNode;
			parentNode = null;
			if (childNode.getParent() != null && !childNode.getParent().isEmpty()) {
				parentNode = checksumNodeDAO.getByID(childNode.getParent()) ;
			}
		}
		// Succeeds only if the climb ended on a node that is the stored head; a log with no
		// loadable parent fails here.
		return (childNode instanceof ChecksumNode) && isHeadNode((ChecksumNode) childNode);

	}
	
	/**
	 * Contrôle si pParentNode est le parent valable de pChildNode
	 * @param pParentNode
	 * @param pChildNode
	 */
	private boolean checkRelationshipIntegrity(ChecksumNode pParentNode, ChecksumTree pChildNode) {		
		return (pParentNode != null) && (pChildNode != null) && (pParentNode.checkIsValid()) && (pParentNode.validChildChecksum(pChildNode.getId().toHexString(), pChildNode.getChecksum())) ;
	}
	
	
	/**
	 * Contrôle si pChecksumNode est la tête de l'arbre
	 * @param pChecksumNode
	 */
	private boolean isHeadNode(ChecksumNode pChecksumNode) {
		if ( (pChecksumNode != null) && (pChecksumNode.getId() != null)) {
			ChecksumNode headNode = checksumNodeDAO.getHeadNode();
			return (headNode != null) && (pChecksumNode.getId().equals(headNode.getId())) ;
		}
		return false ;
	}
	
	@Override
	public Iterable<Log> getLogs(String targetID, String topic, String action, String user, String startDate, String endDate, int limit, int page) {
		return logDAO.getLog(targetID, topic, action, user, startDate, endDate, limit, page);
	}

	@Override
	public long getNbLogs(String targetID, String topic, String action, String user, String startDate,
			String endDate) {
		return logDAO.getNbLog(targetID, topic, action, user, startDate, endDate);
	}

	@Override
	public  long sendCleanLogs(GregorianCalendar pCalendar) {		
			// Waits up to three hours for the actor's count of deleted logs. On timeout or error
			// it logs and returns 0, the same as when nothing was deleted.
			try {
				CompletionStage<Long> response = AskPattern.ask(captureActorManager,
		          		replyTo -> new LogCommand.CleanLogsCommand(hostContext,replyTo,pCalendar),
		                 Duration.ofHours(3), akkaScheduler)  ;		
				return response.toCompletableFuture().get();
			} catch (InterruptedException | ExecutionException e) {
				logger.error("Fail to remove logs", e);
			}
		return 0;
	}

	@Override
	public void sendAddLogMessageUpdate(IndexUpdateLogList pLogList, OBUser pUser, String pTemplateID, String pTarget) {
		if ((pLogList == null) || (pLogList.getIndexUpdateMessageBundles() == null)) {
			return;
		}
		// Transcoding messages are batched per index id into addTranscod and removeTranscod, and
		// each batch becomes one log line. indexID is the id of the batch being filled and is
		// shared by both lists.
		String indexID = "";
		List<TranscodTransport> addTranscod = new ArrayList<>() ;
		List<TranscodTransport> removeTranscod = new ArrayList<>() ;
		for (IndexUpdateMessageBundle b : pLogList.getIndexUpdateMessageBundles()) {
			if (b.indexUpdateMessageList != null) {
				for (IndexUpdateMessage m : b.indexUpdateMessageList) {
					if (m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class)) {
						indexID = sendLogToTranscodMessage(pUser, pTemplateID, pTarget, indexID,addTranscod, m);						
					} else if (m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD)) {
						indexID = sendLogToTranscodMessage(pUser, pTemplateID, pTarget, indexID,removeTranscod, m);												
					} else if(m.indexUpdateMessageKey.concernTemplate()) { 
						sendAddLog(new Log(String.format(messagesI18n.getMessage("log.update.template.general"),pTarget,m.indexUpdateMessageKey,Json.toJson(m.value)), 
								Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, pTemplateID, pUser.getLogin()));
					} else {
						sendAddLog(new Log(String.format(messagesI18n.getMessage("log.update.template.index"),pTarget,getIndexIdForLog(m),m.indexUpdateMessageKey,Json.toJson(m.value)), 
								Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, pTemplateID, pUser.getLogin()));					
					}
				}
			}
		}
		// Flushes what the last batches hold once all bundles are read; both are tagged with the
		// last indexID seen.
		if (!addTranscod.isEmpty()) {
			sendAddLogTranscod(pUser, pTemplateID, pTarget, addTranscod,indexID, IndexUpdateMessageKey.ADD_TRANSCOD);
		}
		if (!removeTranscod.isEmpty()) {
			sendAddLogTranscod(pUser, pTemplateID, pTarget, removeTranscod,indexID, IndexUpdateMessageKey.REMOVE_TRANSCOD);
		}
	}

	/**
	 * Uses the message's own index id, except when the value names the index: the id of a
	 * DocIndexExtractor for ADD_INDEX or OVERRIDE_ALL, or the string for REMOVE_INDEX.
	 */
	private String getIndexIdForLog(IndexUpdateMessage m) {
		if ( m == null ) {
			return null ;
		}
		String indexID = m.indexUpdateId ;
		if ( m.isAbout(IndexUpdateMessageKey.ADD_INDEX,DocIndexExtractor.class) || 
			 m.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class)) {
			indexID = ((DocIndexExtractor)m.value).getId() ;
		} else if(m.isAbout(IndexUpdateMessageKey.REMOVE_INDEX,String.class)) {
			indexID = (String) m.value ;
		}
		return indexID;
	}

	/**
	 * A message for a different index id logs the current batch under the old id and empties it
	 * before this value is added; a null id keeps the batch. The first message flushes nothing,
	 * since the list is still empty. Values past MAX_NB_TRANSCOD_IN_LOG are dropped, so twelve for
	 * one index keep the first ten.
	 */
	private String sendLogToTranscodMessage(OBUser pUser, String pTemplateID,
			String pTarget, String indexID, List<TranscodTransport> listTranscod,IndexUpdateMessage m) {
		
		if (m.indexUpdateId != null && !m.indexUpdateId.equals(indexID)) {
			sendAddLogTranscod(pUser, pTemplateID, pTarget, listTranscod,indexID, m.indexUpdateMessageKey);
			indexID = m.indexUpdateId; 
			listTranscod.clear();
		}
		if ( listTranscod.size() < MAX_NB_TRANSCOD_IN_LOG)
			listTranscod.add((TranscodTransport)m.value);
		return indexID;
	}

	/**
	 * Joins the light form of each value with commas inside brackets. A batch of ten or more also
	 * gets a trailing ... inside the brackets, whether or not values were dropped.
	 */
	private void sendAddLogTranscod(OBUser pUser, String pTemplateID, String pTarget,
			List<TranscodTransport> listTranscod, String pIndexUpdateId, IndexUpdateMessageKey pIndexUpdateMessageKey) {
		if (listTranscod == null || listTranscod.isEmpty()) {
			return;
		}
		String value = listTranscod.stream().map(TranscodTransport::toStringLight).collect(Collectors.joining(","));
		if ( listTranscod.size() >= MAX_NB_TRANSCOD_IN_LOG )
			value+= "...";
		value = "["+ value+"]";
		sendAddLog(new Log(String.format(messagesI18n.getMessage("log.update.template.index"),pTarget,pIndexUpdateId,pIndexUpdateMessageKey,value), 
				Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, pTemplateID, pUser.getLogin()));
	}

	@Override
	public Map<String, List<Log>> getLogFromIdDMSes(List<String> pIDDmses){
		// A null or empty id list gives null, not an empty map.
		if (pIDDmses == null || pIDDmses.isEmpty()) {
			return null; 
		}
		// The ids form a regex alternation placed inside the patterns below: A1 and B2 give A1|B2.
		String strIDs = String.join("|", pIDDmses);
		Map<String, List<Log>>  result = new HashMap<>();
		// Absorption and send logs with a target, whose message ends with DMS ... [id] or [...]
		// ... DMS ... id, select target ids. Each distinct target then maps to every log with that
		// target, not only the matching ones. distinct keeps toMap from meeting a key twice.
		result.putAll(Streams.stream(logDAO.getLogsByActions(Arrays.asList(Log.ACTION.ABSORPTION,Log.ACTION.SEND))).
				filter(l ->  ( l.getTargetID() != null && !l.getTargetID().isEmpty() ) && l.messageMatches("((.+DMS.+\\[("+strIDs+")\\])|(\\[.+\\].+DMS.+(\\s"+strIDs+"))$)")  ).
			  map(Log::getTargetID).distinct().collect(Collectors.toMap(t -> t , t ->
			  Streams.stream(logDAO.getLogsByTargetID(t)).collect(Collectors.toList())))) ;			
		
		// Delete logs lack a target to group by, so those without one whose message ends with DMS
		// ... [id] go under the empty key, which is added only when some match.
		List<Log> deleteLogs = Streams.stream(logDAO.getLogsByActions(Collections.singletonList(Log.ACTION.DELETE))).
				filter(l -> ( l.getTargetID() == null  || l.getTargetID().isEmpty()) && l.messageMatches("(.+DMS.+\\[("+strIDs+")\\]$)")).
				collect(Collectors.toList()) ;

		
		if (!deleteLogs.isEmpty()) {
			result.put("", deleteLogs);
		}		
		return result;
	}

}
