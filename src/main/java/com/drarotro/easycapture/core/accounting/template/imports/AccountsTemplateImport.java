/*
 * Base of the import templates: it stores whether analytical breakdown is switched on and which
 * VENTILATION_MODE applies. It also registers JSON subtype names, so Jackson picks the concrete
 * class from the "type" property, while BSON uses the same "type" key as its discriminator. It
 * supplies defaults: no associated export template, no analytic use and not a file import.
 * Subclasses can override these, as AccountsTemplateImportBDD does for allowAnalytic. visit passes
 * this object to a visitor.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.AccountingConnectorTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.accounting.template.imports.xml.AccountsTemplateImportXML;
import com.drarotro.easycapture.core.model.importation.IImportationTemplate;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type")
@JsonSubTypes({
		// Each name here has to equal the "type" value that class writes;
		// AccountsTemplateImportBDDSQL, for example, passes its TYPE constant, which matches its
		// entry here.
		@JsonSubTypes.Type(value = AccountsTemplateImportXML.class, name = "AccountsTemplateImportXML"),
        @JsonSubTypes.Type(value = AccountsTemplateImportTxtCSV.class, name = "AccountsTemplateImportTxtCSV"),
		@JsonSubTypes.Type(value = AccountsTemplateImportBDDSQL.class, name = "AccountsTemplateImportBDDSQL"),
        @JsonSubTypes.Type(value = AccountsTemplateImportSageOMC.class, name = "AccountsTemplateImportSageOMC")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class AccountsTemplateImport extends AccountingConnectorTemplate<AccountingCustomScheduledOption> implements IImportationTemplate {

	public enum VENTILATION_MODE {
		PLAN,
		SECTION,
		NONE
	}

	// Both the no-arg and the type-only constructor keep these initial values, so such templates
	// start with breakdown off and ventilation PLAN.
	private boolean analyticalBreakdownActivate = false;
	private VENTILATION_MODE ventilationWay = VENTILATION_MODE.PLAN;

	public AccountsTemplateImport(final ObjectId id, final String name,
			final boolean templateDefault, final boolean analyticalBreakdownActivate,
			final VENTILATION_MODE ventilationWay, final String type,
			final boolean pCrypted, SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
		super(id, name, templateDefault, type, pCrypted, pSchedulingOption);
		this.analyticalBreakdownActivate = analyticalBreakdownActivate;
		// A null ventilationWay keeps the PLAN default instead of storing null; setVentilationWay
		// below has no such check and stores whatever it receives.
		if (ventilationWay != null)
		    this.ventilationWay = ventilationWay;
	}

	public AccountsTemplateImport(final String type) {
		super(type);
	}

	public AccountsTemplateImport() {
		super();
	}

	public boolean getAnalyticalBreakdownActivate() {
		return this.analyticalBreakdownActivate;
	}

	public void setAnalyticalBreakdownActivate(final boolean analyticalBreakdownActivate) {
		this.analyticalBreakdownActivate = analyticalBreakdownActivate;
	}

	public VENTILATION_MODE getVentilationWay() {
	    return ventilationWay;
	}

	public void setVentilationWay(final VENTILATION_MODE ventilationWay) {
	    this.ventilationWay = ventilationWay;
	}


    // Returns null at this level; AAccountsTemplateImportSageOM overrides it to return a template,
    // so callers holding the base type must handle null.
    public AccountingExportTemplate generateAssociatedExportTemplate() {
        return null;
    }

	@JsonIgnore
	public boolean allowAnalytic() {
		return false;
	}

	@JsonIgnore
	public boolean isFileImport() {
		return false;
	}

	@Override
	public <T> T visit(Visitor<T> visitor) {
		// Inside this class this has the static type AccountsTemplateImport, so the visitor's
		// overload for that type is chosen unless a subclass overrides visit.
		return visitor.visit(this);
	}

}
