package com.drarotro.easycapture.core.services.logs;

import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public interface ILogService {

	/**
	 * A transcoding log lists at most this many entries, then "..." is added; it repeats the
	 * constant in ILogInternalService.
	 */
	public static final int MAX_NB_TRANSCOD_IN_LOG = 10;
	
	void sendAddLog(Log log);

	/**
	 * Vérifie l'intégrité de l'arbre de log. Lève une exception si un processus de vérification est déjà en cours d'exécution
	 * @param currentUser
	 * @throws OBAlreadyProcessingException
	 */
	void checkTreeLogIntegrity(OBUser currentUser, String sessionId) throws OBAlreadyProcessingException;

	/**
	 * 
	 * @param pIDNode identifiant de la log à contrôler
	 */
	boolean checkLogNodeIntegrity(String pIDNode);
	
	Iterable<Log> getLogs(String targetID, String topic, String action, String user, String startDate, String endDate, int limit, int page);
	
	long getNbLogs(String targetID, String topic, String action, String user, String startDate, String endDate) ;

	/**
	 * Returns the number of logs removed, or 0 when the request fails or times out.
	 */
	long sendCleanLogs(GregorianCalendar pCalendar) ;
	
	 void sendAddLogMessageUpdate(IndexUpdateLogList pLogList, OBUser pUser, String pTemplateID, String pTarget);
	
	void sendPurgeLogService();

	/**
	 * Récupère les logs liées à la liste d'id DMS. Les logs sont sous forme
	 *  (clef, liste des logs)
	 * Clef => getTargetID 
	 * Liste des logs => liste de log dont la targetId est getTargetId
	 *  
	 *  Les logs de suppression sans cible sont regroupées sous la clef "".
	 *  
	 * @param pIDDmses Liste des dmsID (le DMSId et non de l'ObjectId de Mongo).
	 * @return null si la liste est nulle ou vide
	 */
	Map<String, List<Log>> getLogFromIdDMSes(List<String> pIDDmses) ;
	
}
