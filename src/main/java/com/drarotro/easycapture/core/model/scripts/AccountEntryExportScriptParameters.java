/*
 * Export-script parameters for a single account entry. buildParameters extends the superclass
 * script prelude with three JavaScript variables: the entry as a JSON tree from
 * getAccountEntryStructure, its number, and the document workflow status.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;

public class AccountEntryExportScriptParameters extends ExportScriptParameters
{
	private AccountEntry accountEntry ;
	private int accountEntryNumber ;
	private String documentWFStatus ;
	
	public AccountEntryExportScriptParameters(GeneralAccountingConfiguration pAccountingConfiguration)
	{
		super(pAccountingConfiguration);
	}

	public AccountEntry getAccountEntry()
	{
		return accountEntry;
	}

	public void setAccountEntry(AccountEntry accountEntry)
	{
		this.accountEntry = accountEntry;
	}

	public int getAccountEntryNumber()
	{
		return accountEntryNumber;
	}

	public void setAccountEntryNumber(int accountEntryNumber)
	{
		this.accountEntryNumber = accountEntryNumber;
	}

	public String getDocumentWFStatus()
	{
		return documentWFStatus;
	}

	public void setDocumentWFStatus(String documentWFStatus)
	{
		this.documentWFStatus = documentWFStatus;
	}
	
	@Override
	public StringBuilder buildParameters(String precompiledIndexParams)
	{
		// Adds text after the superclass output. For example, a number of 3 and a status of
		// VALIDATED produce "var ACCOUNT_ENTRY_NUMBER = 3;" and "var DOCUMENT_WORKFLOW_STATUS =
		// "VALIDATED";". A null status is appended as the text null inside the quotes. A null
		// entry still yields an object whose fields are empty.
		return super.buildParameters(precompiledIndexParams)
				.append("var ACCOUNT_ENTRY = ").append(getAccountEntryStructure(accountEntry).toPrettyString()).append(";\n")
				.append("var ACCOUNT_ENTRY_NUMBER = ").append(accountEntryNumber).append(";\n")
				.append("var DOCUMENT_WORKFLOW_STATUS = \"").append(documentWFStatus).append("\";\n");
	}

	
	
}
