/*
 * Adds batch-export settings to an output connector: whether export runs on a schedule, a document
 * count, and how documents are grouped. The values are stored as given, with no checks or
 * defaults, and all other settings go to the parent connector.
 */
package com.drarotro.easycapture.core.model.output;

import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;

import java.util.List;

import org.bson.types.ObjectId;

public abstract class ABundledConnector extends AOutputConnector{

	/**
	 * Four grouping criteria; both the constructor and the setter accept null.
	 */
	public enum GATHER_OPTION {
		BUYER,
		THIRDPART,
		DOCUMENT_TYPE,
		ALL
		}
	
	private boolean scheduledExport;
	/**
	 * Not checked for sign or zero.
	 */
	private int nbScheduledDocuments;
	private GATHER_OPTION gatherOption;
	
	public ABundledConnector(ObjectId id, String type, String name, boolean activateOnNewBuyers,
			int order, List<String> activatedBuyers, String documentType, OutputTrigger trigger,
			List<ARuleIndexExpression> conditions, boolean scheduledExport,
			int nbScheduledDocuments, GATHER_OPTION gatherOption) {
		super(id, type, name, activateOnNewBuyers, order, activatedBuyers, documentType, trigger,
				conditions);
		this.scheduledExport = scheduledExport;
		this.nbScheduledDocuments = nbScheduledDocuments;
		this.gatherOption = gatherOption;
	}

	public boolean getScheduledExport() {
		return scheduledExport;
	}
	
	public void setScheduledExport(boolean scheduledExport) {
		this.scheduledExport = scheduledExport;
	}
	
	public int getNbScheduledDocuments() {
		return nbScheduledDocuments;
	}
	
	public void setNbScheduledDocuments(int nbScheduledDocuments) {
		this.nbScheduledDocuments = nbScheduledDocuments;
	}

	public GATHER_OPTION getGatherOption() {
		return gatherOption;
	}

	public void setGatherOption(GATHER_OPTION gatherOption) {
		this.gatherOption = gatherOption;
	}

}
