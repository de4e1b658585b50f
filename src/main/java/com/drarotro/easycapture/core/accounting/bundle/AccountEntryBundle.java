/*
 * Collects account entries for a buyer together with a ledger, a financial period, creation and
 * export dates and an export state, on top of a record base type that takes the id. Entries can be
 * matched against the bundle's ledger and period, removed by id or by document, and split by their
 * export flag into entries to export and the rest. Export flags are either switched on for all
 * unblocked documents or copied from a previous selection.
 */
package com.drarotro.easycapture.core.accounting.bundle;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

public class AccountEntryBundle extends OBRecordableObject {
    
    
	
	public static enum STATE{WAITING, EXPORTED, EMPTY, EXPORT_FAILED, NOT_EXPORTED}
	
	private String buyerID;
	private Date dateExport;
	private Date dateCreation;
	
	private STATE state;
        
	private boolean alreadyExport;
	private List<AccountEntry> listAccountEntries;
	private String accountEntryBundleSourceIfModified;
	
	private FinancialPeriod financialPeriod;
        private Ledger ledger;

	public AccountEntryBundle(ObjectId id, String buyerID, Date dateExport, Date dateCreation,STATE state, List<AccountEntry> listAccountEntries,String accountEntryBundleSourceIfModified, FinancialPeriod financialPeriod, boolean alreadyExport, Ledger ledger) {
		super(id);
		this.buyerID = buyerID;
		this.dateExport = dateExport;
		this.dateCreation = dateCreation;
		this.state = state;
                this.alreadyExport = alreadyExport;
		this.listAccountEntries = listAccountEntries;
		this.accountEntryBundleSourceIfModified = accountEntryBundleSourceIfModified;
		this.financialPeriod = financialPeriod;
                this.ledger = ledger;
	}
        
        /**
         * Copies every field except the id, which is passed as null; the entry list, dates, ledger
         * and period are the same objects as in the source, so edits to one entry list show in
         * both bundles.
         */
        public AccountEntryBundle(AccountEntryBundle pBundle) {
            this(null, pBundle.getBuyerID(), 
                    pBundle.getDateExport(), 
                    pBundle.getDateCreation(), 
                    pBundle.getState(), 
                    pBundle.getListAccountEntries(), 
                    pBundle.getAccountEntryBundleSourceIfModified(), 
                    pBundle.getFinancialPeriod(), 
                    pBundle.getAlreadyExport(),
                    pBundle.getLedger());
        }

	public AccountEntryBundle() {
		super();
	}

	/**
	 * True only for a non-null entry whose ledger and financial period both match this bundle's by
	 * value; an entry with a null ledger or period never matches.
	 */
	public boolean hasSameContext(AccountEntry accountEntry) {
		return accountEntry != null && isSameLedger(accountEntry.getLedger()) && isSameFinancialPeriod(accountEntry.getFinancialPeriod());
	}

	private boolean isSameLedger(Ledger pLedger) {
		return pLedger != null && pLedger.isEqualsValues(ledger);
	}

	private boolean isSameFinancialPeriod(FinancialPeriod pFinancialPeriod) {
		return pFinancialPeriod != null && pFinancialPeriod.isEqualsValues(financialPeriod);
	}

	public String getAccountEntryBundleSourceIfModified() {
		return accountEntryBundleSourceIfModified;
	}

	public void setAccountEntryBundleSourceIfModified(String pAccountEntryBundleSourceIfModified) {
		this.accountEntryBundleSourceIfModified = pAccountEntryBundleSourceIfModified;
	}

	/**
	 * Builds a new list without entries whose id string equals the given id, keeping entries that
	 * have no id; lists fetched earlier through getListAccountEntries stop reflecting the bundle.
	 */
	public void removeByIdInList(final String idAccountEntry) {
		if(listAccountEntries != null) {
                    listAccountEntries = listAccountEntries.stream()
                        .filter(a -> a.getId() == null || !a.getIdString().equals(idAccountEntry))
                        .collect(Collectors.toList());
                }
	}
        
        /**
         * Removes entries of the given document only when their validation id differs, so the
         * given validation's entries survive. Example: for document D and validation V2, an entry
         * (D, V1) goes while (D, V2) and (E, V1) stay.
         */
        public void removeByDocumentBean(final String pIDDocumentBean, final String uniqueValidationID) {
            if(listAccountEntries != null) {
                listAccountEntries = listAccountEntries.stream()
                    .filter(a -> !Objects.equals(a.getDocumentBeanId(), pIDDocumentBean) || Objects.equals(a.getUniqueValidationID(), uniqueValidationID))
                    .collect(Collectors.toList());
            }
        }

        public Ledger getLedger() {
            return ledger;
        }

        public void setLedger(Ledger ledger) {
            this.ledger = ledger;
        }
        
	public FinancialPeriod getFinancialPeriod() {
		return financialPeriod;
	}

	public void setFinancialPeriod(FinancialPeriod financialPeriod) {
		this.financialPeriod = financialPeriod;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public Date getDateExport() {
		return dateExport;
	}

	public void setDateExport(Date dateExport) {
		this.dateExport = dateExport;
	}
	
	public STATE getState() {
		return state;
	}
	public void setState(STATE state) {
		this.state = state;
	}
	/**
	 * Stores a new empty list when none is set, so callers can add to the returned list and the
	 * bundle keeps the change.
	 */
	public List<AccountEntry> getListAccountEntries() {
		if(listAccountEntries==null) {
			listAccountEntries = new ArrayList<>();
		}
		return listAccountEntries;
	}

	/**
	 * Ignored by JSON and BSON mapping so this derived view is not stored; returns a new list of
	 * entries flagged for export, or an immutable empty list when no list exists.
	 */
	@JsonIgnore
	@BsonIgnore
	public List<AccountEntry> getListAccountEntriesToExport() {
		if(listAccountEntries==null) {
                    return Collections.emptyList();
		}
                else{
                    return listAccountEntries.stream()
                                .filter(a -> a.isExport())
                                .collect(Collectors.toList());
                }
	}
        
        /**
         * Complement of getListAccountEntriesToExport: each entry lands in exactly one of the two
         * lists.
         */
        @JsonIgnore
        @BsonIgnore
        public List<AccountEntry> getListAccountEntriesNotExported() {
                if(listAccountEntries==null) {
                    return Collections.emptyList();
                }
                else{
                    return listAccountEntries.stream()
                                .filter(a -> !a.isExport())
                                .collect(Collectors.toList());
                }
        }

	public void setListAccountEntries(List<AccountEntry> listAccountEntries) {
		this.listAccountEntries = listAccountEntries;
	}

	public void addAccountEntry(AccountEntry pAccountEntry) {
		if(listAccountEntries==null) {
			listAccountEntries = new ArrayList<>();
		}
		listAccountEntries.add(pAccountEntry);
	}
	public boolean getAlreadyExport() {
		return alreadyExport;
	}

	public void setAlreadyExport(boolean alreadyExport) {
		this.alreadyExport = alreadyExport;
	}
	
	/**
	 * An EXPORTED state or the alreadyExport flag each mark the bundle as exported; a null state
	 * counts as not EXPORTED.
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean isNotExported() {
		return state != STATE.EXPORTED && !getAlreadyExport();
	}

	/**
	 * Only switches flags on; entries of blocked documents keep their previous flag, and a null
	 * block list marks every entry. Example: entries for A and B with block list [B] leave A
	 * flagged and B unchanged.
	 */
	@JsonIgnore
	@BsonIgnore
	public void initializeAccountEntriesToExport(List<String> idDocToBlock) {
		if(listAccountEntries != null && !listAccountEntries.isEmpty()) {
			listAccountEntries.stream().filter(a -> idDocToBlock==null || !idDocToBlock.contains(a.getDocumentBeanId())).forEach(a -> a.setExport(true));
		}
	}

	/*
	 * Keeps the previous export selection for entries with the same id
	 */
	public void refreshCheckedListAccountEntries(List<AccountEntry> selectedListAe) {
		// A null or empty previous selection leaves all flags as they are instead of clearing
		// them.
		if(selectedListAe==null || selectedListAe.isEmpty()) {
			return;
		}
		if(listAccountEntries != null && !listAccountEntries.isEmpty()) {
			// The first previous entry with an equal id decides each flag; two null ids count as
			// equal under Objects.equals.
			listAccountEntries.stream()
				.filter(Objects::nonNull)
				.forEach(a -> a.setExport(
					selectedListAe.stream().filter(Objects::nonNull).filter(sa -> Objects.equals(sa.getId(), a.getId())).findFirst()
					.map(AccountEntry::isExport).orElse(false)) // an entry missing from the previous selection is not exported
				);
		}
	}
}
