/*
 * Base for import templates that also act as gateway connections, adding a list of target gateway
 * names to the fields kept by the parent class. The full constructor passes its other arguments up
 * and stores the list, while the two shorter constructors leave it null.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.drarotro.easycapture.core.model.gateway.IGatewayConnection;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import java.util.List;

import org.bson.types.ObjectId;

abstract public class AccountsTemplateImportGateway extends AccountsTemplateImport implements IGatewayConnection {
	
	/**
	 * Shared by reference: the getter returns, and the setter stores, the caller's list as is.
	 */
	protected List<String> targetGateways;
	
	public AccountsTemplateImportGateway(
			ObjectId id, 
			String name, 
			boolean templateDefault, 
			boolean analyticalBreakdownActivate,
			VENTILATION_MODE ventilationWay,
			String type, 
			boolean pCrypted, 
			List<String> pTargetGateway, 
			SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
		super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, type, pCrypted, pSchedulingOption);
		this.targetGateways = pTargetGateway;
	}
	
	public AccountsTemplateImportGateway(String type) {
		super(type);
	}
	
	public AccountsTemplateImportGateway() {
		super();
	}
	
	@Override
	public List<String> getTargetGateways() {
		return this.targetGateways;
	}
	
	@Override
	public void setTargetGateways(List<String> target) {
		this.targetGateways = target;
	}

	
}
