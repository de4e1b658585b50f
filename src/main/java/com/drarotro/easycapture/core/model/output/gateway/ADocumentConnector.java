/*
 * Base for bundled output connectors that send a built document either to gateways or over FTP. It
 * stores target gateway ids, FTP settings, the export variables, a path model and a text encoding
 * alongside the ABundledConnector fields. getBytesWithCharset and getStringWithCharset convert
 * text through the configured charset, and fall back to the JVM default when the name is null,
 * empty or unsupported. cleanForExport empties the gateway list and removes the FTP settings after
 * the base cleanup runs.
 */
package com.drarotro.easycapture.core.model.output.gateway;

import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.model.connectors.output.OutputTrigger;
import com.drarotro.easycapture.core.model.gateway.IGatewayConnection;
import com.drarotro.easycapture.core.model.output.ABundledConnector;
import com.drarotro.easycapture.core.model.output.ftp.AFTPOption;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * Base class for document connectors sent to gateways or FTP
 *
 */
public abstract class ADocumentConnector extends ABundledConnector implements IGatewayConnection {
	
	/**
	 * Only records the chosen route; targetGateways and ftpOption are both stored whichever value
	 * is set.
	 */
	public enum DESTINATION_OUTPUT {
		Gateway,
		FTP		
	}
	
	private DESTINATION_OUTPUT destinationOutput;
	private List<String> targetGateways;

	private AFTPOption ftpOption;

	private List<ExportVariable> variables;
	private String pathModel;
	
	private String encoding;

	public ADocumentConnector(ObjectId pId, String pType, String pName, boolean activateOnNewBuyers, int pOrder, List<String> pIdsBuyers, 
			String pRefTemplate, OutputTrigger pTrigger, List<ARuleIndexExpression> conditions, 
			List<String> targetGateways, 
			AFTPOption pFtpOption, DESTINATION_OUTPUT pDestinationOutput,
			List<ExportVariable> pVariables, 
			String pPathModel, boolean pScheduledExport, 
			int pNbScheduledDocuments,
			String pEncoding,
			GATHER_OPTION gatherOption) {
		// Shared connector fields go to ABundledConnector; the rest are kept here as given, so the
		// lists are held by reference and later changes by the caller show through.
		super(
				pId, pType, 
				pName, 
				activateOnNewBuyers, 
				pOrder, 
				pIdsBuyers, 
				pRefTemplate,  
				pTrigger,
				conditions,
				pScheduledExport,
				pNbScheduledDocuments,
				gatherOption);
		variables = pVariables;
		pathModel = pPathModel;
		this.targetGateways = targetGateways;
		
		ftpOption = pFtpOption;
		
		destinationOutput = pDestinationOutput;
		
		encoding = pEncoding;
	}

	public List<ExportVariable> getVariables() {
		return variables;
	}

	public void setVariables(List<ExportVariable> variables) {
		this.variables = variables;
	}
	
	public String getPathModel() {
		return pathModel;
	}



	public void setPathModel(String pathModel) {
		this.pathModel = pathModel;
	}


	@Override
	public List<String> getTargetGateways() {
		return targetGateways;
	}

	@Override
	public void setTargetGateways(List<String> targetGateways) {
		this.targetGateways = targetGateways;
	}

	public DESTINATION_OUTPUT getDestinationOutput() {
		return destinationOutput;
	}



	public void setDestinationOutput(DESTINATION_OUTPUT destinationOutput) {
		this.destinationOutput = destinationOutput;
	}



	public AFTPOption getFtpOption() {
		return ftpOption;
	}
	
	

	public void setFtpOption(AFTPOption ftpOption) {
		this.ftpOption = ftpOption;
	}

	

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * A null string gives an empty array rather than an exception. Example: "é" becomes one byte
	 * with ISO-8859-1 and two bytes with UTF-8.
	 */
	public byte[] getBytesWithCharset(String pStr) {
		if(pStr == null) {
			return new byte[0];
		}
		return pStr.getBytes(getCharset());
	}
	
	/**
	 * Decodes with the charset getBytesWithCharset encoded with, so only the characters that
	 * charset cannot hold change (for example "€" in ISO-8859-1 comes back as "?").
	 */
	public String getStringWithCharset(String pStr) {
		// A null input gives "" here, because the empty byte array decodes to an empty string.
		return new String(getBytesWithCharset(pStr), getCharset());
	}

	private Charset getCharset() {
		// The null and empty checks come first because Charset.isSupported throws on null.
		// Example: "UTF-16" is used as given, while "nope" falls back to the default charset.
		return encoding == null || encoding.isEmpty() || !Charset.isSupported(encoding) ? Charset.defaultCharset() : Charset.forName(encoding);
	}

	@Override
	public void cleanForExport() {
		super.cleanForExport();
		// Collections.emptyList is immutable, so code that later adds gateways must first set a
		// new list.
		setTargetGateways(Collections.emptyList());
		setFtpOption(null);
	}
	
}
