/*
 * Output connector that sends documents to a DMS identified by a config id, with an optional
 * binding to a DMS document type. Its type tag is fixed to DMSConnector, and the BSON
 * discriminator uses that tag to pick this class when reading stored connectors. Processing code
 * reaches it through the visitor, and each output it creates carries the connector's id and config
 * id.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.connectors.output.IOutputConnectorVisitor;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key="type", value="DMSConnector")
public class DMSConnector extends AOutputConnector{
	
	public static final String TYPE = "DMSConnector";
	private String dmsConfigID;
	private DMSTypeBind dmsTypeBind;
	
	public DMSConnector(ObjectId id, String name, boolean activateOnNewBuyers,
			int order, List<String> activatedBuyers, String documentType, OutputTrigger trigger, List<ARuleIndexExpression> conditions, String dmsConfigID, DMSTypeBind dmsTypeBind) {
		super(id, TYPE, name, activateOnNewBuyers, order, activatedBuyers, documentType, trigger, conditions);
		this.dmsConfigID = dmsConfigID;
		this.dmsTypeBind = dmsTypeBind;
	}
	
	public DMSConnector(String name, boolean activateOnNewBuyers,
			int order, List<String> activatedBuyers, String documentType, OutputTrigger trigger, List<ARuleIndexExpression> conditions, String dmsConfigID, DMSTypeBind dmsTypeBind) {
		// Passes a null id, for connectors not yet stored.
		this(null, name, activateOnNewBuyers, order, activatedBuyers, documentType, trigger, conditions, dmsConfigID, dmsTypeBind);
	}
	
	public DMSConnector(){
		// Every field starts null, false or 0, for mappers that need an empty instance.
		this(null, false, 0, null, null, null, null, null, null);
	}

	public String getDmsConfigID() {
		return dmsConfigID;
	}

	public void setDmsConfigID(String dmsConfigID) {
		this.dmsConfigID = dmsConfigID;
	}

	public DMSTypeBind getDmsTypeBind() {
		return dmsTypeBind;
	}

	public void setDmsTypeBind(DMSTypeBind dmsTypeBind) {
		this.dmsTypeBind = dmsTypeBind;
	}

	@Override
	public DocumentOutput createDocumentOutput() {

		return createDocumentOutputDMS();
	}
	
	@JsonIgnore
	@BsonIgnore
	public DocumentOutputDMS createDocumentOutputDMS(){
		// Links the output to this connector through getIdString and to the target server through
		// the config id.
		return new DocumentOutputDMS(getIdString(), this.getDmsConfigID());
	}

	@BsonIgnore
	@JsonIgnore
	public String getDMSTypeID() {
		
		// Null when no type binding is set.
		return this.dmsTypeBind != null ? this.dmsTypeBind.getIdType() : null;
	}
	
	@Override
	public void cleanForExport() {
		// The config id is cleared after the parent's cleanup, so exported copies do not reference
		// a DMS config.
		super.cleanForExport();
		this.setDmsConfigID(null);
	}

	@Override
	public <T> T visit(IOutputConnectorVisitor.Visitor<T> visitor) {
		// Double dispatch: the compiler chooses the visitor's overload for DMSConnector from this
		// call.
		return visitor.visit(this);
	}
}
