/*
 * Describes an output connector tagged by the constant type name. It carries an activation flag
 * through its base class, plus a scheduled-export flag, a document count and a gather option. The
 * BSON discriminator and the value passed to the base class use the same string, so decoding and
 * the stored type agree.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * The MongoDB codec writes "type" with this value and reads it back to pick this subclass.
 */
@BsonDiscriminator(key = "type", value = "WindowsFolder")
public class WindowsFolder extends AOutputConnector {
	
	public enum GATHER_OPTION {
		BUYER,
		THIRDPART,
		DOCUMENT_TYPE,
		ALL
	}
	
	public static final String TYPE = "WindowsFolder";

	private boolean scheduledExport;
	private int nbScheduledDocuments;
	private GATHER_OPTION gatherOption;
	
	public WindowsFolder(ObjectId id, boolean activated, boolean scheduledExport, int nbScheduledDocuments, GATHER_OPTION gatherOption) {
		super(id, TYPE, activated);
		this.scheduledExport = scheduledExport;
		this.nbScheduledDocuments = nbScheduledDocuments;
		this.gatherOption = gatherOption;
	}
    
    /**
     * Only the type is set, so scheduledExport starts false, the count 0 and gatherOption null.
     */
    public WindowsFolder() {
		super(TYPE);
	}
    
    public boolean getScheduledExport() { return scheduledExport; }
	public void setScheduledExport(boolean scheduledExport) { this.scheduledExport = scheduledExport; }
	public int getNbScheduledDocuments() { return nbScheduledDocuments; }
	/**
	 * There is no range check, so zero or negative counts are stored as given.
	 */
	public void setNbScheduledDocuments(int nbScheduledDocuments) {
		this.nbScheduledDocuments = nbScheduledDocuments;
	}
	public GATHER_OPTION getGatherOption() { return gatherOption; }
	public void setGatherOption(GATHER_OPTION gatherOption) {
		this.gatherOption = gatherOption;
	}
}
