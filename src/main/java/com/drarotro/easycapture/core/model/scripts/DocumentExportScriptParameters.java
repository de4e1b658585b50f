/*
 * Export-script parameters for a whole document. buildParameters adds one JavaScript variable,
 * ACCOUNT_ENTRIES, which is a JSON array holding one getAccountEntryStructure object for each
 * account entry.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;

import java.util.List;

import play.libs.Json;

public class DocumentExportScriptParameters extends ExportScriptParameters
{
	private List<AccountEntry> accountEntries ;
	
	public DocumentExportScriptParameters(GeneralAccountingConfiguration pAccountingConfiguration)
	{
		super(pAccountingConfiguration);
	}

	public List<AccountEntry> getAccountEntries()
	{
		return accountEntries;
	}

	public void setAccountEntries(List<AccountEntry> accountEntries)
	{
		this.accountEntries = accountEntries;
	}
	
	@Override
	public StringBuilder buildParameters(String precompiledIndexParams)
	{
		return super.buildParameters(precompiledIndexParams)
				.append("var ACCOUNT_ENTRIES = ").append(getAccountEntriesStructure(accountEntries)).append(";\n");
	}
	
	/**
	 * A null list yields the text "[]". A null element inside the list still adds an object with
	 * empty fields, because getAccountEntryStructure accepts null.
	 */
	private String getAccountEntriesStructure(final List<AccountEntry> pAccountEntries)
	{
		ArrayNode node = Json.newArray() ;
		
		if(pAccountEntries != null)
		{
			pAccountEntries.forEach(l-> node.add(getAccountEntryStructure(l)));
		}
		
		return node.toPrettyString() ;
	}

	
}
