/*
 * Holds a stored document type: a name, string IDs of a linked third-party type and ledger type,
 * and a display behavior that lists which indexes are shown. The ID fields are plain strings set
 * by callers, and nothing here checks that they point at existing records.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.template.index.display.DisplayBehavior;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

public class DocumentType extends OBRecordableObject {
	
	private String name;
	private String thirdPartTypeID;
	private String ledgerTypeID;
	private DisplayBehavior displayBehavior;
	
	public DocumentType(ObjectId id, String name, String thirdPartTypeID, String ledgerTypeID, DisplayBehavior displayBehavior) {
		super(id);
		this.name = name;
		this.thirdPartTypeID = thirdPartTypeID;
		this.displayBehavior = displayBehavior;
		this.ledgerTypeID = ledgerTypeID;
	}
	
	public DocumentType() {
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThirdPartTypeID() {
		return thirdPartTypeID;
	}
	public void setThirdPartTypeID(String thirdPartTypeID) {
		this.thirdPartTypeID = thirdPartTypeID;
	}

	public DisplayBehavior getDisplayBehavior() {
		return displayBehavior;
	}

	public void setDisplayBehavior(DisplayBehavior displayBehavior) {
		this.displayBehavior = displayBehavior;
	}
	
	/**
	 * Removes every display entry whose id equals pIndex ignoring case, so "INV" also removes
	 * "inv". Nothing happens when there is no display behavior or no list.
	 */
	public void removeIndexFromDisplayList(String pIndex) {
		if ((this.displayBehavior != null)&&(this.displayBehavior.getIndexesToDisplay() != null)) {
			this.displayBehavior.getIndexesToDisplay().removeIf(i->i.getId().equalsIgnoreCase(pIndex));
		}
	}

	public String getLedgerTypeID() {
		return ledgerTypeID;
	}

	public void setLedgerTypeID(String ledgerTypeID) {
		this.ledgerTypeID = ledgerTypeID;
	}
	
	/**
	 * Kept out of both BSON and JSON so this derived flag is never stored as a field. Returns true
	 * only for an ID that is neither null nor empty.
	 */
	@BsonIgnore
	@JsonIgnore
	public boolean hasThirdPartType() {
		return (thirdPartTypeID != null)&&(!thirdPartTypeID.isEmpty());
	}

}
