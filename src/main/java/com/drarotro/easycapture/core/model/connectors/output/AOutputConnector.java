/*
 * Abstract base for output connectors. Jackson reads the "type" property to pick one of five
 * subclasses, and BSON uses the same discriminator key. Each connector holds routing settings
 * (processing order, activated buyer IDs, document type, trigger, index conditions), which
 * shouldTrigger, isActivatedForBuyer, isActivatedForDocumentType and matchCondition test
 * separately. createDocumentOutput is the factory that DocumentOutputs.initOutput calls to make a
 * connector's per-document record, and visit lets a Visitor branch on the concrete subclass.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.connectors.AConnector;
import com.drarotro.easycapture.core.model.output.dms.DMSConnector;
import com.drarotro.easycapture.core.model.output.gateway.DataConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.output.gateway.ScriptConnector;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key="type")
@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME, 
	    property = "type")
@JsonSubTypes({
    // The name uses the class's TYPE constant, the same value as its BSON discriminator, so the
    // JSON and BSON tags cannot drift apart.
    @JsonSubTypes.Type(value = WindowsFolderConnector.class, name=WindowsFolderConnector.TYPE),
    @JsonSubTypes.Type(value = ScriptConnector.class, name="ScriptConnector"),
    @JsonSubTypes.Type(value = DataConnector.class, name="DataConnector"),
    @JsonSubTypes.Type(value = FileConnector.class, name="FileConnector"),
    @JsonSubTypes.Type(value = DMSConnector.class, name="DMSConnector")
})
public abstract class AOutputConnector extends AConnector implements IOutputConnectorVisitor {
	private int order;
	private boolean activateOnNewBuyers;
	// Buyer IDs as strings, compared with Buyer.getIdString(); null means no buyer is activated.
	private List<String> activatedBuyers;
	private String documentType;
	// Null makes shouldTrigger always false.
	private OutputTrigger trigger;
	// Null, and also an empty list, makes matchCondition accept every document.
	private List<ARuleIndexExpression> conditions;
	

	// Lists are stored as passed, not copied.
	public AOutputConnector(ObjectId id, String type, String name,  boolean activateOnNewBuyers, int order, List<String> activatedBuyers, String documentType, OutputTrigger trigger, List<ARuleIndexExpression> conditions) {
		super(id, type, name);
		this.activateOnNewBuyers = activateOnNewBuyers;
		this.activatedBuyers = activatedBuyers;
		this.documentType = documentType;
		this.trigger = trigger;
		this.conditions = conditions;
		this.order = order;
	}

	
	/** Order is used to process outputs in the given order. */
	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}

	
	//activate for buyers automatically
	public boolean getActivateOnNewBuyers() {
		return activateOnNewBuyers;
	}

	public void setActivateOnNewBuyers(boolean activateOnNewBuyers) {
		this.activateOnNewBuyers = activateOnNewBuyers;
	}

	public List<String> getActivatedBuyers() {
		return activatedBuyers;
	}

	public void setActivatedBuyers(List<String> activatedBuyers) {
		this.activatedBuyers = activatedBuyers;
	}

	
	
	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public OutputTrigger getTrigger() {
		return trigger;
	}

	public void setTrigger(OutputTrigger trigger) {
		this.trigger = trigger;
	}	
	
	public List<ARuleIndexExpression> getConditions() {
		return conditions;
	}

	public void setConditions(List<ARuleIndexExpression> conditions) {
		this.conditions = conditions;
	}

	// DocumentOutputs.initOutput calls this only when the document has no record for this
	// connector's ID; returning null leaves the document without one.
	public abstract DocumentOutput createDocumentOutput();
	
	/**
	 * @return TRUE if current connector should be triggered according to the current trigger state
	 */
	public boolean shouldTrigger(OutputTrigger trigger){
		// The configured trigger is the receiver and the requested one is the argument. Example: a
		// connector set to AFTER_VIDEOCODAGE fires on an AFTER_ACCOUNTS_ENTRY request, while one
		// set to AFTER_EXPORT fires only on AFTER_EXPORT. A null request throws
		// NullPointerException from the enum switch.
		return this.trigger != null && this.trigger.shouldTrigger(trigger);
	}
	
	/**
	 * @return TRUE if connector should be triggered according to the document buyer
	 */
	public boolean isActivatedForBuyer(Buyer buyer) {
		// Exact ID membership only; activateOnNewBuyers is not consulted here.
		return buyer != null && activatedBuyers != null && activatedBuyers.contains(buyer.getIdString());
	}
	
	/**
	 * @return TRUE if connector should be triggered according the document type
	 */
	public boolean isActivatedForDocumentType(String documentType) {
		// Objects.equals makes a connector with a null type match only documents whose type is
		// null.
		return Objects.equals(documentType, getDocumentType());
	}
	
	public boolean matchCondition(List<DocumentIndexInfo> documentIndexInfos, HostConfiguration hostConfiguration) {
		// no conditions, all documents accepted
		if(conditions == null){
			return true;
		}
		
		// prepare the rules
		conditions.forEach(c -> c.prepareRule(hostConfiguration));
		
		// search for the decimal gap
		double decimalAcceptableGap = hostConfiguration != null && hostConfiguration.getHostConfigurationDisplay() != null && hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null ? 
										 hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap() : 0.01;
		
		// set the gap to every RuleDecimalExpression
		ListOperationUtils.filterAndCastList(conditions.stream(), RuleDecimalExpression.class).forEach(re -> re.setGap(decimalAcceptableGap));
		
		// return TRUE if all condition is valid
		return conditions.stream().allMatch(c -> c.isRuleValid(documentIndexInfos, false));
	}

	/**
	 * Prepare the output for export, by deleting all data that has no use for the client application.
	 */
	public void cleanForExport() {
		// Replaces the list with an immutable empty list, so adding to getActivatedBuyers()
		// afterwards throws; other settings are kept.
		setActivatedBuyers(Collections.emptyList());
	}


}
