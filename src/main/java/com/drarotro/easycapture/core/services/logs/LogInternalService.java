/*
 * Appends logs to a checksum tree and prunes that tree when old logs are deleted. Each log takes
 * the next identifier and hangs under a node with fewer than maxChildren children. That node and
 * every ancestor are then re-saved, so each parent holds its child's current checksum. Nodes with
 * room and the latest log are cached, and both caches are read before the store.
 */
package com.drarotro.easycapture.core.services.logs;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAOFactory;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.dao.logs.LogDAOFactory;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.logs.SimpleChecksumChild;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * InternalService de log, s'occupe de la mise à jour de l'arbre de log
 *
 */
public class LogInternalService implements ILogInternalService {

	private final OBLogger logger;
	private final LogDAO logDAO;
	private final ChecksumNodeDAO checksumNodeDAO ;
	private final int maxChildren;
	/**
	 * Nodes seen that may still have room; lookups check here before the DAO.
	 */
	private ArrayList<ChecksumNode> notFullNode;
	/**
	 * Latest log added, loaded from the DAO only while null; it gives the next identifier and the
	 * node to attach to.
	 */
	private Log lastLog ;
	

	@Inject
	public LogInternalService(LogDAOFactory pLogDAOFactory, ChecksumNodeDAOFactory pChecksumNodeDAOFactory, @Assisted HostContext hostContext) {
		logger = new OBLogger(LogInternalService.class, hostContext);
		logDAO = pLogDAOFactory.create(hostContext);
		checksumNodeDAO = pChecksumNodeDAOFactory.create(hostContext);
		maxChildren = hostContext.getHostConfiguration().getHostConfigurationLog().getNbMaxTreeChildren();
		notFullNode = new ArrayList<>();		
	}

	/**
	 * Returns the cached node, else loads it and caches it when found; returns null if the DAO has
	 * none.
	 */
	private ChecksumNode getCheksumNodeNotFull(String id) {
		for (ChecksumNode chkNode : notFullNode) {
			if (chkNode.getIdString().equals(id))
				return chkNode;
		}
		ChecksumNode newChkInList = checksumNodeDAO.getByID(id);
		if (newChkInList != null) {
			notFullNode.add(newChkInList);
		}
		return newChkInList;
	}

	/**
	 * Saves first, then drops a now-full node from the cache, or adds a node with room only once.
	 */
	private void addChecksumNodeNotFull(ChecksumNode chkNode) {
		checksumNodeDAO.save(chkNode);
		if (chkNode.isFull(maxChildren))
			notFullNode.remove(chkNode);
		else if (!notFullNode.contains(chkNode))
			notFullNode.add(chkNode);

	}
	
	@Override
	public void purgeLog() {
		purgeLogServiceNotSync() ;		
	}
	
	private void purgeLogServiceNotSync() {
		for (ChecksumNode node : notFullNode) {
			checksumNodeDAO.save(node);						
		}
		
	}

	private Log getLastLog() {
		if (lastLog == null) {
			lastLog = logDAO.getLastLog();
		}
		return lastLog;
	}

	private void setLastLog(Log log) {
		lastLog = log;
	}

	@Override
	public boolean addLog(Log log) {
		try {
			ChecksumNode checksumNode = new ChecksumNode(null);
			Log lastLog = getLastLog();
			if (lastLog == null) {
				log.setIdentifier(1);
			} else {
				// Identifiers run on from the last one, so last 41 gives 42; the very first log
				// gets 1.
				log.setIdentifier(lastLog.getIdentifier() + 1);
				ChecksumNode chkNode = getCheksumNodeNotFull(lastLog.getParent());
				checksumNode = getFreeParent(chkNode);
			}
			// The id is set before the log is added as a child, since parents find their children
			// by id.
			log.setId(new ObjectId());
			log.refreshChecksum();
			checksumNode.addChild(log);
			addChecksumNodeNotFull(checksumNode);
			refreshAncestors(checksumNode);
			log.setParent(checksumNode.getId().toHexString());
			logDAO.save(log);
			// Cached only after a successful save, so a failed add leaves the next identifier
			// unchanged.
			setLastLog(log);
			return true;
		} catch (Exception e) {
			logger.error("Something went wrong on adding log", e);
			return false;
		}
	}

	/**
	 * A node's checksum changes with each child it takes: its entry in its parent, and so the
	 * parent's own checksum, are renewed up to the head of the tree.
	 */
	private void refreshAncestors(ChecksumNode node) {
		ChecksumNode child = node;
		while (child.getParent() != null && !child.getParent().isEmpty()) {
			ChecksumNode parent = getCheksumNodeNotFull(child.getParent());
			if (parent == null)
				return;
			final String childID = child.getIdString();
			// The old entry for this child is removed before the current one is added, so each id
			// appears once.
			parent.removeChildren(parent.getChildren().stream().filter(c -> childID.equals(c.getId())).toList());
			parent.addChild(child);
			addChecksumNodeNotFull(parent);
			child = parent;
		}
	}

	/**
	 * Returns node if it has room; otherwise returns a fresh node set as a new child of the
	 * nearest ancestor with room. When that search finds no node, a new one is made and a
	 * parentless full node is put under it. With maxChildren 2, head A holding two logs sends the
	 * third log to new node B, with new node R above both A and B.
	 */
	private ChecksumNode getFreeParent(ChecksumNode node) {
		ChecksumNode checksumNode = new ChecksumNode(null);
		checksumNode.setId(new ObjectId());
		if (node == null)
			return checksumNode;
		if (node.isFull(maxChildren)) {
			ChecksumNode chkParent = getCheksumNodeNotFull(node.getParent());
			ChecksumNode chkNode = getFreeParent(chkParent);
			if (node.getParent() == null || node.getParent().isEmpty()) {
				chkNode.addChild(node);
				node.setParent(chkNode.getId().toHexString());
				addChecksumNodeNotFull(node);
			}
			chkNode.addChild(checksumNode);
			addChecksumNodeNotFull(chkNode);
			checksumNode.setParent(chkNode.getId().toHexString());
			return checksumNode;
		} else {
			return node;
		}
	} 

	@Override
	public long cleanLogs(GregorianCalendar pCalendar) {
		// Cached nodes are written and the cache dropped first, since the pruning below edits
		// nodes straight through the DAO.
		purgeLogServiceNotSync();
		notFullNode = new ArrayList<>();
		long result;
		// A past cut-off deletes logs up to it. A cut-off now or later deletes all logs and nodes
		// and resets lastLog, so numbering restarts at 1.
		if (new GregorianCalendar().after(pCalendar)) {
			result = logDAO.deleteUntil(pCalendar);
			Log firstLog = logDAO.getFirstLog();
			if (firstLog != null) {
				cleanChecksumNodesFrom(firstLog.getIdString(), firstLog.getParent());
			} else {
				checksumNodeDAO.deleteAll();
			}
		} else {
			lastLog = null;
			result = logDAO.deleteAll();
			checksumNodeDAO.deleteAll();
		}
		return result;
	}

	/**
	 * At each level, deletes the parent's children listed before the given child, along with any
	 * node subtrees under them, then climbs. Stops at a null or unknown parent id.
	 */
	private void cleanChecksumNodesFrom(String childIdentifier, String parentID) {
		if (parentID == null)
			return;
		ChecksumNode checksumNode = checksumNodeDAO.getByID(parentID);
		if (checksumNode == null)
			return;
		List<SimpleChecksumChild> childrenToDelete = getChildrenBeforeChild(checksumNode, childIdentifier);
		deleteChecksumNodesAndChildren(childrenToDelete);
		checksumNode.removeChildren(childrenToDelete);
		checksumNodeDAO.save(checksumNode);
		cleanChecksumNodesFrom(checksumNode.getIdString(), checksumNode.getParent());
	}

	private List<SimpleChecksumChild> getChildrenBeforeChild(ChecksumNode checksumNode, String childIdentifier) {
		List<SimpleChecksumChild> childrenToDelete = new ArrayList<>();
		for (SimpleChecksumChild child : checksumNode.getChildren()) {
			if (child.getId().equals(childIdentifier))
				return childrenToDelete;
			childrenToDelete.add(child);
		}
		return childrenToDelete;
	}

	private void deleteChecksumNodesAndChildren(List<SimpleChecksumChild> childrenToDelete) {
		if (childrenToDelete != null) {
			childrenToDelete.forEach(this::deleteChecksumNodesAndChildren);
		}
	}

	/**
	 * An id not found as a node, such as a log entry, ends the recursion; those logs were already
	 * removed by deleteUntil.
	 */
	private void deleteChecksumNodesAndChildren(SimpleChecksumChild childToDelete) {
		ChecksumNode checksumNode = checksumNodeDAO.getByID(childToDelete.getId());
		if (checksumNode == null)
			return;
		checksumNodeDAO.delete(checksumNode.getId());
		deleteChecksumNodesAndChildren(checksumNode.getChildren());
	}

}
