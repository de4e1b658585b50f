/*
 * Import template that reads from a database: it keeps BDDConnection entries keyed per buyer, a
 * fallback default connection string and SQL requests stored under keys.
 * getConnectionStringByBuyer picks a buyer's connection or, failing that, builds a new
 * BDDConnection from the default string, and getRequestFromKey returns the SQL text stored under a
 * key. doCrypt and doUnCrypt transform the keyed connections and the default string in the same
 * call, so the default string holds OBCrypto.encrypt output after doCrypt until doUnCrypt passes
 * it through decrypt. allowAnalytic follows the stored breakdown flag.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.scheduling.SchedulingOption;
import com.drarotro.easycapture.core.model.scheduling.options.AccountingCustomScheduledOption;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type")
public abstract class AccountsTemplateImportBDD extends AccountsTemplateImportGateway {

	/**
	 * Declared as ArrayList rather than List, so the constructor, getter and setter all require
	 * that concrete type.
	 */
	private ArrayList<OBPairValue<String, BDDConnection>> connexionStrings = new ArrayList<OBPairValue<String, BDDConnection>>();
	private java.util.List<OBPairValue<String, String>> sqlRequests = new ArrayList<OBPairValue<String, String>>();
	/**
	 * Has no initial value, so it stays null for templates built by the type-only constructor
	 * until it is set.
	 */
	private String defaultConnexionString;

	public AccountsTemplateImportBDD(final ObjectId id, final String name, final String defaultConnexionString,
			final boolean templateDefault, final boolean pCrypted,
			final java.util.ArrayList<OBPairValue<String, BDDConnection>> connexionStrings,
			final java.util.List<OBPairValue<String, String>> sqlRequests, final boolean analyticalBreakdownActivate,
			final AccountsTemplateImport.VENTILATION_MODE ventilationWay,
			final List<String> pTargetGateways, final String type,
			SchedulingOption<AccountingCustomScheduledOption> pSchedulingOption) {
		super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, type, pCrypted, pTargetGateways, pSchedulingOption);
		this.defaultConnexionString = defaultConnexionString;
		this.connexionStrings = connexionStrings;
		this.sqlRequests = sqlRequests;
	}

	public AccountsTemplateImportBDD(final String type) {
        super(type);
    }

	public java.util.List<OBPairValue<String, String>> getSqlRequests() {
		return this.sqlRequests;
	}

	public void setSqlRequests(final java.util.List<OBPairValue<String, String>> sqlRequests) {
		this.sqlRequests = sqlRequests;
	}

	public java.util.ArrayList<OBPairValue<String, BDDConnection>> getConnexionStrings() {
		return this.connexionStrings;
	}

	/**
	 * Takes the pair whose key equals buyerID. When the lookup yields no pair, or the pair holds a
	 * null connection, it builds a fresh BDDConnection from the default string, so the result is
	 * never null. Example: with a single key "b1" and buyerID "b2", it returns new
	 * BDDConnection(defaultConnexionString).
	 */
	public BDDConnection getConnectionStringByBuyer(final String buyerID) {
		final OBPairValue<String, BDDConnection> pair = ListOperationUtils.firstOrDefault(connexionStrings,
				c -> c.getKey().equals(buyerID));
		if (pair != null && pair.getValue() != null)
			return pair.getValue();
		else
			return new BDDConnection(getDefaultConnexionString());
	}

	/**
	 * A null key returns null without searching, and pairs with null keys are skipped by the
	 * predicate instead of being compared.
	 */
	public String getRequestFromKey(final String pKey) {
		if (pKey == null)
			return null;
		final OBPairValue<String, String> obPairValue = ListOperationUtils.firstOrDefault(sqlRequests,
				s -> s.getKey() != null && s.getKey().equals(pKey));
		if (obPairValue != null)
			return obPairValue.getValue();
		return null;
	}

	public void setConnexionStrings(final java.util.ArrayList<OBPairValue<String, BDDConnection>> connexionStrings) {
		this.connexionStrings = connexionStrings;
	}

	public String getDefaultConnexionString() {
		return this.defaultConnexionString;
	}

	public void setDefaultConnexionString(final String defaultConnexionString) {
		this.defaultConnexionString = defaultConnexionString;
	}

	@Override
	public void doCrypt(final OBCrypto obCrypto) {
		if (connexionStrings != null)
			connexionStrings.forEach(obp -> obp.getValue().crypt(obCrypto));
		// Runs even when the list is null, so the default string is always passed to encrypt.
		defaultConnexionString = obCrypto.encrypt(defaultConnexionString);
	}

	@Override
	public void doUnCrypt(final OBCrypto obCrypto) {
		if (connexionStrings != null)
			connexionStrings.forEach(obp -> obp.getValue().unCrypt(obCrypto));
		defaultConnexionString = obCrypto.decrypt(defaultConnexionString);
	}

	@Override
	@JsonIgnore
	public boolean allowAnalytic() {
		// Links analytic support to the stored flag instead of the constant false of
		// AccountsTemplateImport.
		return getAnalyticalBreakdownActivate();
	}

}
