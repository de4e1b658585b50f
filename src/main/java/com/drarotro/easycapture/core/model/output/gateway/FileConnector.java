/*
 * A document connector that exports from a template to a file and produces DocumentOutputFile. It
 * adds no fields of its own; destination, gateways, FTP settings, variables and encoding all live
 * in ADocumentConnector. visit sends the visitor to its FileConnector overload.
 */
package com.drarotro.easycapture.core.model.output.gateway;

import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFile;
import com.drarotro.easycapture.core.model.connectors.output.IOutputConnectorVisitor;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Allows to export from a template and export to a file
 */
@BsonDiscriminator(key = "type", value = FileConnector.TYPE)
public class FileConnector extends ADocumentConnector {

	
	public static final String TYPE = "FileConnector";

	/**
	 * TYPE is passed up as the connector type, which matches the value in the BSON discriminator.
	 */
	public FileConnector(ObjectId pId, String pName, boolean activateOnNewBuyers, int pOrder, List<String> pIdsBuyers,
			String pRefTemplate, OutputTrigger pTrigger, List<ARuleIndexExpression> conditions, 
			List<String> targetGateways, 
			AFTPOption pFtpOption,
			DESTINATION_OUTPUT pDestinationOutput,
			List<ExportVariable> pVariables, String pPathModel,
			boolean pScheduledExport,
			int pNbScheduledDocuments,
			String pEncoding,
			GATHER_OPTION gatherOption) {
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
	}
	
	public FileConnector() {
		// Uses the same defaults as DataConnector's empty constructor, but without the dataModel
		// slot: order -1, AFTER_VIDEOCODAGE, Gateway, not scheduled, -1 documents, null encoding
		// and GATHER_OPTION.ALL.
		this(null, null, false,-1,null, null, OutputTrigger.AFTER_VIDEOCODAGE,null, null, null, DESTINATION_OUTPUT.Gateway, null, null, false, -1, null,GATHER_OPTION.ALL);
	}

	@Override
	public DocumentOutput createDocumentOutput() {
		// Reads the destination at call time, as DataConnector does.
		return new DocumentOutputFile(getIdString(), null, getDestinationOutput());
	}

	@Override
	public <T> T visit(IOutputConnectorVisitor.Visitor<T> visitor) {
		// Because this has the static type FileConnector, the visitor's FileConnector overload is
		// chosen.
		return visitor.visit(this);
	}

	
}
