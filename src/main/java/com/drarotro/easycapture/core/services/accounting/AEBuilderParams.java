/*
 * Carries the inputs for building the accounting entries of one document: host context, document
 * data, buyer, third party, configurations, template parts and analytical breakdown. Callers fill
 * it through setters. hasEnoughtInformation reports whether the required inputs are set,
 * mixConfiguration merges the buyer's accounting settings into the general configuration, and
 * getTemplateID picks a template ID from the third party or the buyer.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class AEBuilderParams {
	private HostContext hostContext;
	private DocumentBean documentBean;
	private FlatDocumentIndexes flatDocumentIndexes;
	private Buyer buyer;
	private ThirdPart thirdPart;
	/**
	 * Parent template ID handed to the third party and the buyer when getTemplateID resolves a
	 * template.
	 */
	private String templateParentID;
	private GeneralAccountingConfiguration generalAccountingConfiguration;
	private OBUser user;
	private Template template;
	private List<TemplateAEPart> templateAEParts;
	private AAnalyticalBreakdown analyticalBreakdown;
	/**
	 * Set separately; getAccountingTypeConfig reads the document type of template, not this field.
	 */
	private DocumentType documentType;
	
	public HostContext getHostContext() {
		return hostContext;
	}
	public void setHostContext(HostContext hostContext) {
		this.hostContext = hostContext;
	}
	public AAnalyticalBreakdown getAnalyticalBreakdown() {
		return analyticalBreakdown;
	}
	public void setAnalyticalBreakdown(AAnalyticalBreakdown analyticalBreakdown) {
		this.analyticalBreakdown = analyticalBreakdown;
	}
	public List<TemplateAEPart> getTemplateAEParts() {
		return templateAEParts;
	}
	public void setTemplateAEParts(List<TemplateAEPart> templateAEParts) {
		this.templateAEParts = templateAEParts;
	}
	public Template getTemplate() {
		return template;
	}
	public void setTemplate(Template template) {
		this.template = template;
	}
	public OBUser getUser() {
		return user;
	}
	public void setUser(OBUser user) {
		this.user = user;
	}
	public GeneralAccountingConfiguration getGeneralAccountingConfiguration() {
		return generalAccountingConfiguration;
	}
	public void setGeneralAccountingConfiguration(GeneralAccountingConfiguration generalAccountingConfiguration) {
		this.generalAccountingConfiguration = generalAccountingConfiguration;
	}
	public DocumentBean getDocumentBean() {
		return documentBean;
	}
	public void setDocumentBean(DocumentBean documentBean) {
		this.documentBean = documentBean;
	}
	public FlatDocumentIndexes getFlatDocumentIndexes() {
		return flatDocumentIndexes;
	}
	public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
		this.flatDocumentIndexes = flatDocumentIndexes;
	}
	public Buyer getBuyer() {
		return buyer;
	}
	public void setBuyer(Buyer buyer) {
		this.buyer = buyer;
	}
	public ThirdPart getThirdPart() {
		return thirdPart;
	}
	public void setThirdPart(ThirdPart thirdPart) {
		this.thirdPart = thirdPart;
	}
	public String getTemplateParentID() {
		return templateParentID;
	}
	public void setTemplateParentID(String templateParentID) {
		this.templateParentID = templateParentID;
	}
	
	/**
	 * All six listed fields must be non-null; thirdPart, templateParentID, user, template,
	 * analyticalBreakdown and documentType are not checked.
	 */
	public boolean hasEnoughtInformation() {
		// DO NOT USE AEBuilderParams.template as it is optional
		return generalAccountingConfiguration != null
			&& documentBean != null
			&& buyer != null
			&& flatDocumentIndexes != null
			&& templateAEParts != null
			&& hostContext != null;
	}

	/**
	 * Replaces the general configuration with its mix with the buyer's configuration, passing null
	 * when there is no buyer. generalAccountingConfiguration must be set beforehand, and calling
	 * this again mixes the already mixed result.
	 */
	public void mixConfiguration() {
		AccountingConfiguration buyerAccountingConfiguration = buyer != null ? buyer.getAccountingConfiguration() : null;
		generalAccountingConfiguration = generalAccountingConfiguration.getMixedConf(buyerAccountingConfiguration);
	}

	/**
	 * Needs both template and generalAccountingConfiguration to be set; after mixConfiguration it
	 * reads the mixed configuration.
	 */
	public AccountingTypeConfig getAccountingTypeConfig() {
		return generalAccountingConfiguration.getConfigFromDocType(template.getDocumentType());
	}

	/**
	 * The third party's template wins, and the buyer's is used only when there is no third party
	 * or it gives null; e.g. a null third party with a buyer giving T1 returns T1.
	 */
	public String getTemplateID() {
		String id = null;
		if (getThirdPart() != null) {
			id = getThirdPart().getTemplateID(getTemplateParentID());
		}
		if (id == null && getBuyer() != null) {
			id = getBuyer().getTemplateID(getTemplateParentID());
		}
		return id;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}
}
