/*
 * Base class for export-script parameters. It keeps a GeneralAccountingConfiguration and turns an
 * AccountEntry into a Jackson tree for the script prelude. getAccountEntryStructure builds the
 * top-level object and delegates to helpers for the financial period, the ledger and the lines.
 * Each line in turn delegates to helpers for its custom informations and its analytical breakdown.
 * Every helper returns an empty object or empty array on null input, so scripts always see the
 * same keys. Custom-information titles are resolved through the configuration together with the
 * inherited template.
 */
package com.drarotro.easycapture.core.model.scripts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.display.ColumnToDisplay;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import play.libs.Json;

public abstract class ExportScriptParameters extends ScriptParameters
{
	private GeneralAccountingConfiguration accountingConfiguration ;

	public ExportScriptParameters(final GeneralAccountingConfiguration pAccountingConfiguration)
	{
		super();
		accountingConfiguration = pAccountingConfiguration ;
	}

	
	/**
	 * The accounting configuration is copied only when the source is itself an
	 * ExportScriptParameters. Otherwise it stays null, and custom informations then get empty
	 * idBinding and title values.
	 */
	public ExportScriptParameters(final ScriptParameters pOther)
	{
		super(pOther);
		
		if(pOther instanceof ExportScriptParameters)
		{
			accountingConfiguration = ((ExportScriptParameters)pOther).accountingConfiguration ;
		}
	}

	public GeneralAccountingConfiguration getAccountingConfiguration() {
		return accountingConfiguration;
	}


	public void setAccountingConfiguration(GeneralAccountingConfiguration accountingConfiguration) {
		this.accountingConfiguration = accountingConfiguration;
	}

	

	/**
	 * Always returns an object with the same keys. For a null entry the strings are "", exported
	 * is false, and the period, ledger and lines are empty. The date uses DateUtil.format(date,
	 * true), and dateCreation uses the explicit pattern dd/MM/yyyy HH:mm:ss.
	 */
	protected ObjectNode getAccountEntryStructure(final AccountEntry pAccountEntry)
	{
		ObjectNode node = Json.newObject() ;
		
		node.put("id", pAccountEntry != null ? pAccountEntry.getIdString() : "") ;
		
		node.put("bundleId", pAccountEntry != null ? pAccountEntry.getBundleID() : "") ;
		
		node.put("accountEntrySource", pAccountEntry != null ? pAccountEntry.getAccountEntrySourceIfModified() : "") ;
		
		node.put("date", pAccountEntry != null && pAccountEntry.getDate() != null ? DateUtil.format(pAccountEntry.getDate(), true) : "");
		node.put("dateCreation", pAccountEntry != null && pAccountEntry.getDateCreation() != null ? DateUtil.format(pAccountEntry.getDateCreation(), "dd/MM/yyyy HH:mm:ss", true) : "");
		node.put("exported", pAccountEntry != null && pAccountEntry.isExport());
		
		node.set("financialPeriod", getFinancialPeriodStructure(pAccountEntry));
		node.set("ledger", getLedgerStructure(pAccountEntry));
		node.set("lines", getLinesStructure(pAccountEntry));		
		
		return node ;
	}
	
	/**
	 * An entry that has no period gives {} rather than leaving the key out.
	 */
	private ObjectNode getFinancialPeriodStructure(final AccountEntry pAccountEntry)
	{
		ObjectNode node = Json.newObject() ;
		
		if(pAccountEntry == null || pAccountEntry.getFinancialPeriod() == null)
		{
			return node ;
		}
		
		node.put("startDate", DateUtil.format(pAccountEntry.getFinancialPeriod().getStartDate(), true));
		
		node.put("endDate", DateUtil.format(pAccountEntry.getFinancialPeriod().getEndDate(), true));
		
		return node ;
	}
	
	private ObjectNode getLedgerStructure(final AccountEntry pAccountEntry)
	{
		ObjectNode node = Json.newObject() ;
		
		if(pAccountEntry == null || pAccountEntry.getLedger() == null)
		{
			return node ;
		}
		
		node.put("name", pAccountEntry.getLedger().getName());
		
		node.put("code", pAccountEntry.getLedger().getCode());
		
		return node ;
	}
	
	/**
	 * Produces one element per line, in list order. A null line inside the list becomes an empty
	 * object.
	 */
	private ArrayNode getLinesStructure(final AccountEntry pAccountEntry)
	{
		ArrayNode node = Json.newArray() ;
		
		if(pAccountEntry == null || pAccountEntry.getLineAccountEntries() == null)
		{
			return node ;
		}
		
		pAccountEntry.getLineAccountEntries().forEach(l-> node.add(getLineStructure(l)));
		
		return node ;
	}
	
	private ObjectNode getLineStructure(final AccountEntryLine pLine)
	{
		ObjectNode node = Json.newObject() ;
		
		if(pLine == null)
		{
			return node ;
		}
		
		node.put("labelLine", pLine.getLabelLine());
		
		node.put("accountNumber", pLine.getAccountNumber());
		
		node.put("genericAccountNumber", pLine.getGenericAccountNumber());
		
		// A null amount becomes "". Otherwise the decimal is printed through
		// DataUtil.printDecimalValue and then passed back through DataUtil.parseStringAmount
		// before it is stored.
		node.put("amount", pLine.getAmount() == null ? "" : DataUtil.parseStringAmount(DataUtil.printDecimalValue(pLine.getAmount())));
		
		// The enum constant name is stored, and a null meaning becomes "".
		node.put("meaning", pLine.getMeaning() != null ? pLine.getMeaning().name() : "");
		
		node.set("customInformations", getLineCustomInformationsStructure(pLine));	
		
		node.set("analyticalBreakdown", getAnalyticalBreakdownStructure(pLine));	
		
		return node ;
	}
	
	private ArrayNode getLineCustomInformationsStructure(final AccountEntryLine pLine)
	{
		ArrayNode node = Json.newArray() ;
		
		if(pLine == null || pLine.getCustomInformations() == null)
		{
			return node ;
		}
		
		pLine.getCustomInformations().forEach(c-> node.add(getLineCustomInformationStructure(c)));
		
		return node ;
	}
	
	/**
	 * Each custom information becomes an object with id, value, idBinding and title. The last two
	 * come from the display column whose id equals the pair key.
	 */
	private ObjectNode getLineCustomInformationStructure(final OBPairValue<String,String> pCustomInformation)
	{
		ObjectNode    node = Json.newObject() ;
		
		if(pCustomInformation == null)
		{
			return node ;
		}
		
		// Finds the column configuration for the template's document type. This is done again for
		// each custom information. The result is null when there is no configuration or template,
		// and a null column then gives "" for idBinding and title.
		AccountingTypeConfig accountingTypeConfig = accountingConfiguration != null && getTemplate() != null ? accountingConfiguration.getConfigFromDocType(getTemplate().getDocumentType()) : null ;
		ColumnToDisplay      column               = accountingTypeConfig != null && accountingTypeConfig.getColumnsToDisplay() != null ?	accountingTypeConfig.getColumnsToDisplay().getFromColumnID(pCustomInformation.getKey()) : null ;
		
		node.put("id", pCustomInformation.getKey());
		node.put("value", pCustomInformation.getValue());
		node.put("idBinding", column != null ? column.getIdBinding() : "");
		node.put("title", column != null ? column.getTitle() : "");

		return node ;
	}
	
	/**
	 * A null breakdown gives an empty object. Otherwise the breakdown object is serialized as it
	 * is through Json.toJson.
	 */
	private JsonNode getAnalyticalBreakdownStructure(final AccountEntryLine pLine)
	{
		ObjectNode node = Json.newObject() ;
		
		if(pLine == null || pLine.getAnalyticalBreakdown() == null)
		{
			return node ;
		}
		
		return Json.toJson(pLine.getAnalyticalBreakdown()) ;
	}
	
}
