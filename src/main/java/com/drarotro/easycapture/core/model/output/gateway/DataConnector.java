/*
 * A document connector that also carries a dataModel name and produces DocumentOutputData.
 * Routing, FTP settings, variables and encoding all come from ADocumentConnector. visit sends the
 * visitor to its DataConnector overload.
 */
package com.drarotro.easycapture.core.model.output.gateway;

import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputData;
import com.drarotro.easycapture.core.model.connectors.output.IOutputConnectorVisitor;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Exports document data built from a data model, producing a {@link DocumentOutputData}.
 */
@BsonDiscriminator(key = "type", value = DataConnector.TYPE)
public class DataConnector extends ADocumentConnector {

	public static final String TYPE = "DataConnector";
	private String dataModel;
	
	/**
	 * pDataModel sits between pPathModel and pScheduledExport in the parameters, but it stays in
	 * this class and is not passed to super.
	 */
	public DataConnector(ObjectId pId, String pName, boolean activateOnNewBuyers, int pOrder, List<String> pIdsBuyers,
			String pRefTemplate, OutputTrigger pTrigger, List<ARuleIndexExpression> conditions, 
			List<String> targetGateways, 
			AFTPOption pFtpOption, DESTINATION_OUTPUT pDestinationOutput, 
			List<ExportVariable> pVariables, String pPathModel, 
			String pDataModel, 
			boolean pScheduledExport,
			int pNbScheduledDocuments,
			String pEncoding,
			GATHER_OPTION gatherOption
			) {
		super(pId, 
				TYPE, 
				pName, 
				activateOnNewBuyers, 
				pOrder, 
				pIdsBuyers, 
				pRefTemplate,  
				pTrigger,
				conditions,
				targetGateways, 
				pFtpOption,
				pDestinationOutput,
				pVariables, 
				pPathModel, 
				pScheduledExport,
				pNbScheduledDocuments,
				pEncoding,
				gatherOption);
		dataModel=pDataModel;
	}
	
	public DataConnector() {
		// Defaults: no id or name, order -1, AFTER_VIDEOCODAGE, Gateway destination, not
		// scheduled, -1 scheduled documents and GATHER_OPTION.ALL. The null after pathModel is
		// dataModel, and the null before ALL is encoding, so getCharset uses the JVM default.
		this(null, null, false,-1,null, null, OutputTrigger.AFTER_VIDEOCODAGE,null, null, null, DESTINATION_OUTPUT.Gateway,null, null, null, false, -1, null,GATHER_OPTION.ALL);
	}

	public String getDataModel() {
		return dataModel;
	}

	public void setDataModel(String dataModel) {
		this.dataModel = dataModel;
	}
	
	@Override
	public DocumentOutput createDocumentOutput() {
		// The output gets this connector's id string and its destination as read at call time; a
		// later change to the destination does not reach outputs already created.
		return new DocumentOutputData(getIdString(), null, getDestinationOutput());
	}
	
	

	@Override
	public <T> T visit(IOutputConnectorVisitor.Visitor<T> visitor) {
		// Because this has the static type DataConnector, the visitor's DataConnector overload is
		// chosen.
		return visitor.visit(this);
	}
}
