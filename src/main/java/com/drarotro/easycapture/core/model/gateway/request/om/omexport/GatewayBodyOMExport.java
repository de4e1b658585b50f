/*
 * Gateway request body for an export. It carries a Sage configuration and the account entries to
 * export. Through AGatewayBody it also holds a result, typed as a list of GatewayAEExportResult,
 * and an error string. Jackson builds it with the four-argument constructor. Code that composes a
 * new request uses the two-argument one, which supplies no result or error.
 */
package com.drarotro.easycapture.core.model.gateway.request.om.omexport;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayBody;
import com.drarotro.easycapture.core.model.gateway.request.om.GatewaySageConfiguration;

import java.util.List;

/**
 * NON_NULL leaves null properties out of the JSON, so a body built for a new request omits its
 * unset result and error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GatewayBodyOMExport extends AGatewayBody<List<GatewayAEExportResult>> {
	
	private GatewaySageConfiguration sageConfiguration;
	private List<AccountEntryOM> accountEntries;
	
	@JsonCreator
	public GatewayBodyOMExport(List<GatewayAEExportResult> pResult, String pError, GatewaySageConfiguration sageConfiguration, List<AccountEntryOM> accountEntries) {
		super(pResult, pError);
		this.sageConfiguration = sageConfiguration;
		this.accountEntries = accountEntries;
	}
	
	public GatewayBodyOMExport(GatewaySageConfiguration sageConfiguration, List<AccountEntryOM> accountEntries) {
		// Delegates with a null result and error, giving a body that holds only the request data.
		this(null, null, sageConfiguration, accountEntries);
	}
	

	public GatewaySageConfiguration getSageConfiguration() {
		return sageConfiguration;
	}

	public void setSageConfiguration(GatewaySageConfiguration sageConfiguration) {
		this.sageConfiguration = sageConfiguration;
	}

	public List<AccountEntryOM> getAccountEntries() {
		return accountEntries;
	}

	public void setAccountEntries(List<AccountEntryOM> accountEntries) {
		this.accountEntries = accountEntries;
	}


}
