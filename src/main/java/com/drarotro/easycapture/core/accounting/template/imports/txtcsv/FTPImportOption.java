/*
 * Holds the FTP file paths for one buyer, one path for account data and one for analytic data, as
 * stored in AccountsTemplateImportTxtCSV's per-buyer list.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

public class FTPImportOption {

	private String filePathAccount;
	private String filePathAnalytic;

	public FTPImportOption(final String filePathAccount, final String filePathAnalytic) {
		this.filePathAccount = filePathAccount;
		this.filePathAnalytic = filePathAnalytic;
	}

	/**
	 * Both paths start as null.
	 */
	public FTPImportOption() {
		this(null, null);
	}

	public String getFilePathAccount() {
		return filePathAccount;
	}

	public void setFilePathAccount(final String filePathAccount) {
		this.filePathAccount = filePathAccount;
	}

	public String getFilePathAnalytic() {
		return filePathAnalytic;
	}

	public void setFilePathAnalytic(final String filePathAnalytic) {
		this.filePathAnalytic = filePathAnalytic;
	}

}
