/*
 * Base for records that carry a stored checksum and a parent reference. Each subclass defines how
 * the checksum is computed, and checkIsValid recomputes it and compares it with the stored value.
 */
package com.drarotro.easycapture.core.model.logs;

import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import org.bson.types.ObjectId;

public abstract class ChecksumTree extends OBRecordableObject {
	
	protected String checksum;
	protected String parent;
	
	protected ChecksumTree(ObjectId id, String checksum, String parent) {
		super(id);
		this.checksum = checksum;
		this.parent = parent;
	}
	
	protected ChecksumTree(String parent){
		this.parent = parent;
	}
	
	public ChecksumTree() {
		
	}
	
	/**
	 * The comparison ignores case, so upper- and lower-case hex of the same digest both pass; a
	 * mismatch is logged before returning false.
	 */
	public boolean checkIsValid(){
		if(getChecksum().equalsIgnoreCase(generateChecksum())){
			return true;
		}
			else {
				OBLogger logger = new OBLogger(ChecksumTree.class);
				logger.info(" /!\\ Checksum invalid !!!! ---- CHECKSUM TREE PART");
				return false;
			}
	}

	protected abstract String generateChecksum();

	public String getChecksum() {
		return checksum;
	}
	
	public String getParent() {
		return parent;
	}
	
	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

}
