/*
 * Mutable holder for one account entry's export outcome: its ID, one of three statuses and an
 * optional error message.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omexport;

public class GatewayAEExportResult {
	
	public enum EXPORT_STATUS{
		Exported,
		NotExported,
		ExportFailed
	}

	private String accountEntryID;
	private EXPORT_STATUS exportStatus;
	/**
	 * Nothing ties this to the status; the constructor and setter accept any combination,
	 * including null with ExportFailed.
	 */
	private String errorMessage;

	/**
	 * No validation or defaults: every argument, null included, is stored as given.
	 */
	public GatewayAEExportResult(String accountEntryID, EXPORT_STATUS exportStatus, String errorMessage) {
		super();
		this.accountEntryID = accountEntryID;
		this.exportStatus = exportStatus;
		this.errorMessage = errorMessage;
	}

	public String getAccountEntryID() {
		return accountEntryID;
	}

	public void setAccountEntryID(String accountEntryID) {
		this.accountEntryID = accountEntryID;
	}

	public EXPORT_STATUS getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(EXPORT_STATUS exportStatus) {
		this.exportStatus = exportStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	

}
