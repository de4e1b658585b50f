/*
 * Bundles a document type with everything tied to it as one importable unit that callers handle
 * through a visitor. The bundle holds templates, a third-party type and template, transcoding
 * values, template keywords, a ledger type, an accounting config and output connectors.
 * cleanObjectIDs gives each record a fresh ObjectId and rewrites the string references between
 * them, so the bundle can be saved as new records without clashing with the ids it came with. In
 * the same pass, transcoding values and keywords that name no template in the bundle are dropped.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.drarotro.easycapture.core.model.importation.IImportationTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * Absent parts, such as a missing ledger type, are left out of the JSON instead of being written
 * as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DocumentTypeContainer implements IImportationTemplate {

	private DocumentType documentType;
	private List<Template> templates;
	private ThirdPartType thirdPartType;
	private ThirdPartTemplate thirdPartTemplate;
	private List<TranscodValue> transcodValues;
	private List<ITemplateKeyword> templateKeywords;
	private OBVersion captureVersion;
	private LedgerType ledgertype;
	private AccountingTypeConfig accountingTypeConfig;
	private List<AOutputConnector> connectors;
	
	/**
	 * Double dispatch: the visitor picks its overload for this container type.
	 */
	@Override
	public <T> T visit(Visitor<T> visitor) {
		return visitor.visit(this);
	}
	
	public DocumentTypeContainer(DocumentType pDocumentType, List<Template> pTemplatesl, ThirdPartType pThirdPartType, ThirdPartTemplate pThirdPartTemplate, List<TranscodValue> pTranscodValues, List<ITemplateKeyword> pTemplateKeywords, LedgerType pLedgerType, OBVersion pCaptureVersion, AccountingTypeConfig pConfig, List<AOutputConnector> connectors) {
		this.documentType = pDocumentType;
		this.templates = pTemplatesl;
		this.thirdPartType = pThirdPartType;
		this.thirdPartTemplate = pThirdPartTemplate;
		this.transcodValues = pTranscodValues;
		this.templateKeywords = pTemplateKeywords;
		this.ledgertype = pLedgerType;
		this.captureVersion = pCaptureVersion;
		this.accountingTypeConfig = pConfig;
		this.connectors = connectors;
	}
	
	public DocumentType getDocumentType() {
		return documentType;
	}
	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}
	public List<Template> getTemplates() {
		return templates;
	}
	public void setTemplates(List<Template> pTemplates) {
		this.templates = pTemplates;
	}
	public ThirdPartType getThirdPartType() {
		return thirdPartType;
	}
	public void setThirdPartType(ThirdPartType thirdPartType) {
		this.thirdPartType = thirdPartType;
	}
	public ThirdPartTemplate getThirdPartTemplate() {
		return thirdPartTemplate;
	}
	public void setThirdPartTemplate(ThirdPartTemplate thirdPartTemplate) {
		this.thirdPartTemplate = thirdPartTemplate;
	}
	public List<TranscodValue> getTranscodValues() {
		return transcodValues;
	}
	public void setTranscodValues(List<TranscodValue> transcodValues) {
		this.transcodValues = transcodValues;
	}
	public List<ITemplateKeyword> getTemplateKeywords() {
		return templateKeywords;
	}
	public void setTemplateKeywords(List<ITemplateKeyword> templateKeywords) {
		this.templateKeywords = templateKeywords;
	}
	public OBVersion getCaptureVersion() {
		return captureVersion;
	}

	public void setCaptureVersion(OBVersion captureVersion) {
		this.captureVersion = captureVersion;
	}

	public LedgerType getLedgertype() {
		return ledgertype;
	}

	public void setLedgertype(LedgerType ledgertype) {
		this.ledgertype = ledgertype;
	}

	public AccountingTypeConfig getAccountingTypeConfig() {
		return accountingTypeConfig;
	}

	public void setAccountingTypeConfig(AccountingTypeConfig accountingTypeConfig) {
		this.accountingTypeConfig = accountingTypeConfig;
	}
	
	
	public List<AOutputConnector> getConnectors() {
		return connectors;
	}

	public void setConnectors(List<AOutputConnector> connectors) {
		this.connectors = connectors;
	}

	/**
	 * Order matters here. The document type gets its new id first, because keywords, the
	 * accounting config and connectors copy it. The third-party type gets its id before the
	 * third-party template and the document type copy it. documentType must not be null.
	 */
	public void cleanObjectIDs() {
		documentType.setId(ObjectId.get());
		if (thirdPartType != null) {
			thirdPartType.setId(ObjectId.get());
			if (thirdPartTemplate != null) {
				thirdPartTemplate.setThirdPartType(thirdPartType.getIdString());
				thirdPartTemplate.setId(ObjectId.get());
			}
			documentType.setThirdPartTypeID(thirdPartType.getIdString());
		}
		if (ledgertype != null) {
			ledgertype.setId(ObjectId.get());
			documentType.setLedgerTypeID(ledgertype.getIdString());
		}
		if (accountingTypeConfig != null) {
			accountingTypeConfig.setDocumentType(documentType.getIdString());
		}

		if (templates != null) {
			templates.forEach(t -> {
				// The old id is captured before reassignment because the children still hold it,
				// and it is the key that finds them. Example: a template moves from id A to B, so
				// transcoding values and keywords that named A are moved to B.
				String oldID = t.getIdString();
				t.setId(ObjectId.get());
				t.setParentID(t.getIdString());
				if (transcodValues != null) {
					transcodValues.stream().filter(tV -> oldID.equals(tV.getParentIDTemplate())).forEach(tV -> tV.setParentIDTemplate(t.getIdString()));
				}
				if (templateKeywords != null) {
					templateKeywords.stream().filter(k -> oldID.equals(k.getTemplateID())).forEach(k -> {
						k.setTemplateID(t.getIdString());
						k.setDocumentType(documentType.getIdString());
					});
				}

			});
		}
		// Runs after every template has been renumbered, so any value still naming an old or
		// unknown template id is removed. With a null template list, every value is removed.
		if (transcodValues != null) {
			transcodValues.removeIf(t -> templates == null || templates.stream().noneMatch(tT -> tT.getIdString().equals(t.getParentIDTemplate())));
		}
		// Keywords are pruned the same way, by their template id.
		if (templateKeywords != null) {
			templateKeywords.removeIf(t -> templates == null || templates.stream().noneMatch(tT -> tT.getIdString().equals(t.getTemplateID())));
		}

		// Every connector is pointed at the new document type id.
		if (connectors != null) {
			connectors.forEach(c -> {
				c.setDocumentType(documentType.getIdString());
			});
		}
	}
	
	
}
