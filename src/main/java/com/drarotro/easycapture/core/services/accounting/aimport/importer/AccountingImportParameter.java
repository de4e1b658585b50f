/*
 * Holds the settings of one accounting import run: user, session, target buyer IDs, template ID,
 * and whether to delete existing accounts first. It also carries either a single import file with
 * its type or a map of files per type, and whether the run is scheduled. All fields are final and
 * are set only by the constructors.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer;

import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountingImportParameter {
	private final OBUser user;
	private final String sessionID;
	private final List<String> buyerID;
	
	//Template ID to import
	private final String importTemplateID;
	
	private final boolean deleteAccountsBeforeImport;
	
	/** Accounting import file*/
	private final File importFile;
	
	
	private final AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE importType;
	
	/** Accounting import files in multiple file mode*/
	private final Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, String> importFiles;
	
	private final boolean scheduled;
	
	/**
	 * The buyer ID list is copied, so later changes to the caller's list do not affect this
	 * object; a null list throws NullPointerException. The file map is stored as given.
	 */
	public AccountingImportParameter(OBUser user, String sessionID, List<String> buyerID, String importTemplateID, boolean deleteAccountsBeforeImport, File importFile, AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE importType, Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, String> importFiles,boolean pScheduled) {
		super();
		this.user = user;
		this.sessionID=sessionID;
		this.buyerID = new ArrayList<>(buyerID);
		this.importTemplateID=importTemplateID;
		this.deleteAccountsBeforeImport=deleteAccountsBeforeImport;
		this.importFile = importFile;
		this.importType=importType;
		this.importFiles=importFiles;
		this.scheduled=pScheduled;
	}

	
	
	
	/**
	 * For template-only runs: existing accounts are not deleted, and the file, import type and
	 * file map are null.
	 */
	public AccountingImportParameter(OBUser user, String sessionID, List<String> buyerID, String importTemplateID,boolean pScheduled) {
		this(user,sessionID,buyerID,importTemplateID,false,null,null,null,pScheduled);
	}
	
	

	public OBUser getUser() {
		return user;
	}
	public String getSessionID() {
		return sessionID;
	}
	
	public File getImportFile() {
		return importFile;
	}
	public AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE getImportType() {
		return importType;
	}
	
	public Map<AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE, String> getImportFiles() {
		return importFiles;
	}
	
	/**
	 * Returns the internal copy, so changes made through it are visible to every holder of this
	 * parameter.
	 */
	public List<String> getBuyerID() {
		return buyerID;
	}

	public String getImportTemplateID() {
		return importTemplateID;
	}
	
	public boolean deleteAccountsBeforeImport() {
		return deleteAccountsBeforeImport;
	}
	
	public boolean isScheduled() {
		return scheduled;
	}
}
