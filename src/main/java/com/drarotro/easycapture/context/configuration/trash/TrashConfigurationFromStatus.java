/*
 * Holds one trash rule: the document state it applies to and the number of days a document in that
 * state is kept; the no-argument constructor leaves the state null and the days at 0.
 */
package com.drarotro.easycapture.context.configuration.trash;

import com.drarotro.easycapture.core.model.bean.DocumentState;

public class TrashConfigurationFromStatus
{
	private DocumentState documentState; 
	private int retentionDays;
	
	public TrashConfigurationFromStatus()
	{
		
	}
	
	public TrashConfigurationFromStatus(DocumentState pDocumentState, int pRetentionDays)
	{
		documentState = pDocumentState;
		retentionDays = pRetentionDays;
	}
	
	public DocumentState getDocumentState() {
		return documentState;
	}
	public void setDocumentState(DocumentState documentState) {
		this.documentState = documentState;
	}
	public int getRetentionDays() {
		return retentionDays;
	}
	public void setRetentionDays(int retentionDays) {
		this.retentionDays = retentionDays;
	}
}
