/*
 * Holds a list of SageOMConnection entries keyed by a string and leaves the choice of export
 * template to subclasses. generateAssociatedExportTemplate forwards to the abstract
 * generateExportTemplateSageOM, so each concrete subclass decides which export template is paired
 * with it. doCrypt and doUnCrypt walk the same list and call crypt or unCrypt on each connection,
 * doing nothing when the list is null. getSageConnectionsFromBuyer looks up one connection by its
 * key.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type")
public abstract class AAccountsTemplateImportSageOM extends AccountsTemplateImportGateway {

	/**
	 * Starts empty so that templates built through the no-arg or type-only constructor have a list
	 * to iterate; the full constructor replaces it with the caller's list reference, which may be
	 * null.
	 */
	private java.util.List<OBPairValue<String, SageOMConnection>> sageConnections = new ArrayList<OBPairValue<String, SageOMConnection>>();

	public AAccountsTemplateImportSageOM(final ObjectId id, final String name, final boolean templateDefault,
			final boolean pCrypted,
			final java.util.List<OBPairValue<String, SageOMConnection>> pSageConnections,
			final boolean analyticalBreakdownActivate, final VENTILATION_MODE ventilationWay, final String type,
			final List<String> pTargetGateway, SchedulingOption<AccountingCustomScheduledOption> schedulingOption) {
		super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, type, pCrypted,
				pTargetGateway, schedulingOption);
		this.sageConnections = pSageConnections;
	}

	public AAccountsTemplateImportSageOM(final String type) {
		super(type);
	}

	public AAccountsTemplateImportSageOM() {
		super();
	}

	/**
	 * Subclasses return the export template paired with this import, and
	 * generateAssociatedExportTemplate relies on it.
	 */
	public abstract AAccountingExportTemplateSageOM generateExportTemplateSageOM();

	public java.util.List<OBPairValue<String, SageOMConnection>> getSageConnections() {
		return this.sageConnections;
	}

	public void setSageConnections(final java.util.List<OBPairValue<String, SageOMConnection>> sageConnections) {
		this.sageConnections = sageConnections;
	}

	@Override
	public AccountingExportTemplate generateAssociatedExportTemplate() {
		return generateExportTemplateSageOM();
	}

	@Override
	public void doCrypt(final OBCrypto obCrypto) {
		// A null list, for instance after setSageConnections(null), turns encryption into a no-op
		// instead of a failure.
		if (sageConnections == null) return;
		sageConnections.forEach(obp -> obp.getValue().crypt(obCrypto));
	}

	@Override
	public void doUnCrypt(final OBCrypto obCrypto) {
		if (sageConnections == null) return;
		sageConnections.forEach(obp -> obp.getValue().unCrypt(obCrypto));
	}

	/**
	 * Returns the value of the first pair whose key equals idString, so the earliest entry wins
	 * when keys repeat: with keys "A", "B", "A" and idString "A", the first pair's connection
	 * comes back. A null list, a null id or no match all give null.
	 */
	public SageOMConnection getSageConnectionsFromBuyer(String idString) {
		if (this.sageConnections == null || idString == null)
			return null;
		for (OBPairValue<String, SageOMConnection> connection : this.sageConnections) {
			if (idString.equals(connection.getKey()))
				return connection.getValue();
		}
		return null;

	}

}
