/*
 * Tracks the progress of one database export run. The constructor records the run's settings and
 * builds an ordered list that pairs each export state with a DbExportValue; INIT's value is
 * created with true, and the three archive steps are included only when their flags are set. A
 * caller moves through the run with setCurrentStateWithDetails, which records the current state
 * and returns the value paired with it. A state missing from the list is appended with a fresh
 * value. printParameters renders the settings as text and is excluded from JSON and BSON
 * serialization.
 */
package com.drarotro.easycapture.core.services.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class DbExportResult {

	/**
	 * Starts at INIT separately from the list; setCurrentState changes only this field and never
	 * touches progressionStep.
	 */
	private DbExportState currentState = DbExportState.INIT;
	/**
	 * Insertion order is the run order; lookups return the first pair whose key equals the
	 * requested state.
	 */
	private List<OBPairValue<DbExportState, DbExportValue>> progressionStep;
	
	private String buyerID;
	private String exportFolder;
	private boolean archiveLogs;
	private boolean archiveBundles;
	private boolean archiveDocs;
	private GregorianCalendar docsDateTo;
	private GregorianCalendar bundlesDateTo;
	
	public DbExportResult(String pExportFolder, boolean pArchiveLogs, boolean pArchiveBundles, boolean pArchiveDocs, GregorianCalendar pDocsDateTo, GregorianCalendar pBundlesDateTo, String pBuyerID) {
		exportFolder = pExportFolder;
		archiveLogs = pArchiveLogs;
		archiveBundles = pArchiveBundles;
		archiveDocs = pArchiveDocs;
		docsDateTo = pDocsDateTo;
		bundlesDateTo = pBundlesDateTo;
		buyerID = pBuyerID;
		// Must run after the flags are assigned, because initDBExportResult reads archiveLogs,
		// archiveDocs and archiveBundles to decide which steps to add.
		initDBExportResult();
	}
	
	private void initDBExportResult() {
		progressionStep = new ArrayList<OBPairValue<DbExportState, DbExportValue>>();
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.INIT, new DbExportValue(true)));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.DUMP, new DbExportValue()));
		// Twelve steps are always present, so the list holds 12 to 15 entries; for example, with
		// only archiveLogs true it holds 13: INIT, DUMP, ARCHIVE_LOGS, then the fixed steps
		// through DONE.
		if(archiveLogs)progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ARCHIVE_LOGS, new DbExportValue()));
		if(archiveDocs)progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ARCHIVE_OLD_DOCUMENTS, new DbExportValue()));
		if(archiveBundles)progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ARCHIVE_OLD_BUNDLES, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.THIRDPART_INACTIVE, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.BUYER_INACTIVE, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ACCOUNT_INACTIVE, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.DOCUMENT_WITHOUT_BUYER, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.THIRDPART_WITHOUT_BUYER, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ACCOUNT_WITHOUT_BUYER, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ACCOUNT_ENTRIES_WITHOUT_BUYER, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.ACCOUNT_BUNDLE_WITHOUT_BUYER, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.REPAIR_DB, new DbExportValue()));
		progressionStep.add(new OBPairValue<DbExportState, DbExportValue>(DbExportState.DONE, new DbExportValue()));
	}
	
	public List<OBPairValue<DbExportState, DbExportValue>> getProgressionStep() {
		return progressionStep;
	}
	
	/**
	 * A null list is accepted here because findStateObjectInList replaces it with an empty list on
	 * the next lookup.
	 */
	public void setProgressionStep(List<OBPairValue<DbExportState, DbExportValue>> progressionStep) {
		this.progressionStep = progressionStep;
	}

	public DbExportState getCurrentState() {
		return currentState;
	}
	
	public void setCurrentState(DbExportState state) {
		currentState = state;
	}

	/**
	 * Records the state, then returns the value paired with it in progressionStep, creating that
	 * pair if needed, so callers can update the step's details.
	 */
	public DbExportValue setCurrentStateWithDetails(DbExportState state) {
		setCurrentState(state);
		return getDbExportValue(state);
	}
	
	private OBPairValue<DbExportState, DbExportValue> findStateObjectInList(DbExportState state) {
		// Guards against a list cleared through setProgressionStep, so lookups never fail on null.
		if(progressionStep == null)progressionStep = new ArrayList<OBPairValue<DbExportState, DbExportValue>>();
		// Scans the whole list on each call; if a state was added twice, only the earliest pair is
		// used.
		List<OBPairValue<DbExportState, DbExportValue>> listFilter = progressionStep.stream()
				  									.filter(ob -> ob.getKey().equals(state))
				  									.collect(Collectors.toList());
		if(listFilter != null && !listFilter.isEmpty())
			return listFilter.get(0);
		
		return null;
	}
	
	private DbExportValue getDbExportValue(DbExportState state) {
		OBPairValue<DbExportState, DbExportValue> result = findStateObjectInList(state);
		// For example, asking for ARCHIVE_LOGS when archiveLogs was false appends a new pair after
		// DONE, so the list order no longer matches the run order.
		if(result == null) {
			result = new OBPairValue<DbExportState, DbExportValue>(state, new DbExportValue());
			progressionStep.add(result);
		}
		return result.getValue();
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public String getExportFolder() {
		return exportFolder;
	}

	public void setExportFolder(String exportFolder) {
		this.exportFolder = exportFolder;
	}

	public boolean getArchiveLogs() {
		return archiveLogs;
	}

	public void setArchiveLogs(boolean pArchiveLogs) {
		archiveLogs = pArchiveLogs;
	}

	public boolean getArchiveBundles() {
		return archiveBundles;
	}

	public void setArchiveBundles(boolean archiveBundles) {
		this.archiveBundles = archiveBundles;
	}

	public boolean getArchiveDocs() {
		return archiveDocs;
	}

	public void setArchiveDocs(boolean archiveDocs) {
		this.archiveDocs = archiveDocs;
	}

	public GregorianCalendar getDocsDateTo() {
		return docsDateTo;
	}

	public void setDocsDateTo(GregorianCalendar docsDateTo) {
		this.docsDateTo = docsDateTo;
	}

	public GregorianCalendar getBundlesDateTo() {
		return bundlesDateTo;
	}

	public void setBundlesDateTo(GregorianCalendar bundlesDateTo) {
		this.bundlesDateTo = bundlesDateTo;
	}


	@JsonIgnore @BsonIgnore
	public String printParameters() {
		// Dates are printed through getTime, and a missing date prints as the text null instead of
		// throwing.
		return "buyerID='" + buyerID + '\'' +
				", exportFolder='" + exportFolder + '\'' +
				", archiveLogs=" + archiveLogs +
				", archiveBundles=" + archiveBundles +
				", archiveDocs=" + archiveDocs +
				", docsDateTo=" + (docsDateTo != null?docsDateTo.getTime():"null") +
				", bundlesDateTo=" + (bundlesDateTo != null?bundlesDateTo.getTime():"null") +
				'}';
	}
}
