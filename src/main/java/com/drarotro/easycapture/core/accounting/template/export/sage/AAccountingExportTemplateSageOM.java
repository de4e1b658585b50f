package com.drarotro.easycapture.core.accounting.template.export.sage;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.gateway.IGatewayConnection;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingExportScheduledOption;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

/**
 * Shared Sage OpenObject configuration for the export templates.
 * Put all configuration here and manage the differences in the subclasses (e.g. {@link AccountingExportTemplateSageOMC}).
 *
 */
@BsonDiscriminator(key="type") //The choice of the sub type is done in the children class
public abstract class AAccountingExportTemplateSageOM  extends AccountingExportTemplate implements IGatewayConnection{

	/**
	 * The connection to the SAGE OpenObject server
	 * The buyer ID is the key to uniquely identified the configuration connections
	 */
	private List<OBPairValue<String, SageOMConnection>> sageConnections;

	/** Define the gateways where the document will be sent */
	private List<String> targetGateways;

	/**
	 * The type is passed up to the parent so each subclass sets its own discriminator;
	 * sageConnections and targetGateways keep the lists given, not copies.
	 */
	public  AAccountingExportTemplateSageOM(ObjectId id ,String name,  boolean templateDefault, boolean pCrypted,
			List<OBPairValue<String, SageOMConnection>> pSageConnections, List<String> pTargetGateways, String type, SchedulingOption<AccountingExportScheduledOption> pSchedulingOption) {
		super(id, name, templateDefault, type, pCrypted, pSchedulingOption);
		this.sageConnections=pSageConnections;
		this.targetGateways=pTargetGateways;

	}

	/**
	 * Used when reading stored data; the connections stay null until set, and every method below
	 * accepts null.
	 */
	public AAccountingExportTemplateSageOM(String type) {
		super(type);
	}
	public List<OBPairValue<String, SageOMConnection>> getSageConnections() {
		return sageConnections;
	}

	public void setSageConnections(List<OBPairValue<String, SageOMConnection>> sageConnections) {
		this.sageConnections = sageConnections;
	}
	/**
	 * Execute un cryptage sur les champs des connexions qui le demandent
	 */
	@Override
	public void doCrypt(OBCrypto obCrypto) {
		if (sageConnections==null) {
			return;
		}
		// Each pair must hold a non-null connection; unlike removeDocumentType, a null value here
		// throws.
		sageConnections.forEach(obp->obp.getValue().crypt(obCrypto));
	}

	@Override
	public void doUnCrypt(OBCrypto obCrypto) {
		if (sageConnections==null) {
			return;
		}
		sageConnections.forEach(obp->obp.getValue().unCrypt(obCrypto));
	}

	@Override
	public boolean removeDocumentType(String pDocumentTypeID) {
		if (sageConnections==null) {
			return false;
		}
		boolean needUpdate=false;
		//Je parcours toutes les configurations
		for(OBPairValue<String, SageOMConnection> sc:sageConnections) {
			if (sc.getValue()!=null) {
				if (sc.getValue().removeDocumentType(pDocumentTypeID)) {
					needUpdate=true;
				}
			}

		}

		return needUpdate;
	}

	/** Define the gateways where the document will be sent
	 */
	@Override
	public List<String> getTargetGateways() {
		return targetGateways;
	}

	@Override
	public void setTargetGateways(List<String> targetGateways) {
		this.targetGateways=targetGateways;
	}

	/**
	 * Get the SAGE connection configuration from the buyer compagny.
	 * If not found, return null.
	 */
	public SageOMConnection getSageConnectionsFromBuyer(String idString) {
		if(sageConnections==null || idString==null) {
			return null;
		}
		for(OBPairValue<String, SageOMConnection> connection : sageConnections) {
			if(idString.equals(connection.getKey())) {
				return connection.getValue();
			}
		}
		return null;
	}



}
