/*
 * Settings for one document type: a financial period binding, switch-entry line pairs, columns to
 * display, an export lock flag, a checking type and a workflow task.
 * GeneralAccountingConfiguration keeps these keyed by document type, and the copy constructor
 * gives each copy its own pairs and column display so edits to a copy do not reach the source.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;

import java.util.ArrayList;
import java.util.List;

@OBSpecialDAORegister()
public class AccountingTypeConfig {
	private String documentType;
	private String financialPeriodBinding;
	/**
	 * Null after the no-argument constructor or when null is passed in; the copy constructor never
	 * leaves it null.
	 */
	private List<OBPairValue<String,String>> switchEntryLine;
	private ColumnsToDisplay columnsToDisplay;
	private boolean lockAccountingExport;
	private CheckingType checkingType;
	private DMSWorkflowTask workflowTask;
        
        public static enum CheckingType{LOCK, WARNING};

	/**
	 * Parameter order differs from field order: the workflow task precedes the checking type, so
	 * positional calls must follow this order.
	 */
	public AccountingTypeConfig(String documentType, String financialPeriodBinding,
			List<OBPairValue<String,String>> switchEntryLine, ColumnsToDisplay columnsToDisplay, boolean lockAccountingExport,
			DMSWorkflowTask workflowTask, CheckingType pCheckingType) {
		super();
		this.documentType = documentType;
		this.switchEntryLine = switchEntryLine;
		this.financialPeriodBinding = financialPeriodBinding;
		this.columnsToDisplay = columnsToDisplay;
		this.lockAccountingExport = lockAccountingExport;
		this.workflowTask = workflowTask;
                this.checkingType = pCheckingType;
	}
	
        /**
         * Passes null for the pairs and then fills a new list with a new pair per source pair, so
         * an absent source list becomes an empty one. Column display is copied through its own
         * copy constructor; strings, flags, checking type and workflow task are shared or copied
         * by value.
         */
        public AccountingTypeConfig(AccountingTypeConfig acT) {
            this(acT.documentType, 
                    acT.financialPeriodBinding, 
                    null, 
                    acT.columnsToDisplay != null ? new ColumnsToDisplay(acT.columnsToDisplay) : null, 
                    acT.lockAccountingExport, 
                    acT.workflowTask,
                    acT.checkingType);
            List<OBPairValue<String,String>> swT = new ArrayList<>();
            if(acT.getSwitchEntryLine() != null) {
                acT.getSwitchEntryLine().forEach(s -> swT.add(new OBPairValue<>(s.getKey(), s.getValue())));
            }
            this.setSwitchEntryLine(swT);
        }
        
        /**
         * Leaves every reference field null and lockAccountingExport false.
         */
        public AccountingTypeConfig() {
            super();
        }

	public boolean getLockAccountingExport() {
		return lockAccountingExport;
	}
	public void setLockAccountingExport(boolean lockAccountingExport) {
		this.lockAccountingExport = lockAccountingExport;
	}
	public DMSWorkflowTask getWorkflowTask() {
		return workflowTask;
	}
	public void setWorkflowTask(DMSWorkflowTask workflowTask) {
		this.workflowTask = workflowTask;
	}
	public String getDocumentType() {
		return documentType;
	}
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public String getFinancialPeriodBinding() {
		return financialPeriodBinding;
	}
	public void setFinancialPeriodBinding(String financialPeriodBinding) {
		this.financialPeriodBinding = financialPeriodBinding;
	}
	public List<OBPairValue<String,String>> getSwitchEntryLine() {
		return switchEntryLine;
	}
	public void setSwitchEntryLine(List<OBPairValue<String,String>> switchEntryLine) {
		this.switchEntryLine = switchEntryLine;
	}
	public ColumnsToDisplay getColumnsToDisplay() {
		return columnsToDisplay;
	}
	public void setColumnsToDisplay(ColumnsToDisplay columnsToDisplay) {
		this.columnsToDisplay = columnsToDisplay;
	}

    public CheckingType getCheckingType() {
        return checkingType;
    }

    public void setCheckingType(CheckingType checkingType) {
        this.checkingType = checkingType;
    }
}
